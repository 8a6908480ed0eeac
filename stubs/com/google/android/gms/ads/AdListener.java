// Stand-in for the ad SDK (not rebuilt here): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
