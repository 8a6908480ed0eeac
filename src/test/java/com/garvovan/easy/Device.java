/*
 * Builds the device state that the Robolectric tests here rely on. install writes a temporary APK
 * of an exact byte size, registers a PackageInfo for it with the shadow package manager and wraps
 * the result in an Application_New. start launches MainActivity_New and pumps the main looper
 * until its list has an adapter, so apps must be installed before start for the load to see them.
 * onlyBrowserFor changes how every later activity start resolves for the rest of the test.
 */
package com.garvovan.easy;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.GregorianCalendar;

/** Test helper: apps on the Robolectric device, and the app started as the device starts it. */
final class Device {

    private Device() {
    }

    /** Installs an app whose APK has the given size and first-install day; returns its entry. */
    static Application_New install(String label, String packageName, long apkBytes, int year, int month, int day,
                                   int flags, boolean launchable) throws IOException, PackageManager.NameNotFoundException {
        // The APK's file length is what the rows show as its size: setLength fixes it without
        // writing content, so 3,000,000 bytes later reads as "2.86 Mb". deleteOnExit removes the
        // file when the JVM ends.
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(apkBytes);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        // Calendar months count from 0, hence month - 1, so (2021, 3, 14) is midnight on 14 March
        // 2021 in the default time zone.
        packageInfo.firstInstallTime = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        packageInfo.applicationInfo.flags = flags;
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).installPackage(packageInfo);
        // Only packages with this MAIN/LAUNCHER activity reach the app's lists; with launchable
        // false the package is installed but listed nowhere.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(packageManager).addActivityIfNotPresent(main);
            shadowOf(packageManager).addIntentFilterForActivity(main, filter);
        }
        return new Application_New(packageManager.getApplicationInfo(packageName, 0),
                packageManager.getPackageInfo(packageName, 0), packageManager);
    }

    /** Starts MainActivity_New and runs the main looper until LoadApplications has attached the list. */
    static MainActivity_New start() throws InterruptedException {
        MainActivity_New activity = Robolectric.buildActivity(MainActivity_New.class).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Each pass sleeps 10 ms to give the loading work time, then runs what it posted to the
        // main looper. There is no time limit, so a load that never attaches an adapter hangs the
        // test.
        while (list.getAdapter() == null) {
            Thread.sleep(10);
            idle();
        }
        idle();
        return activity;
    }

    /** The text of the view with the given id inside a row. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes starts of unknown intents throw, with only a browser for the given web address. */
    static void onlyBrowserFor(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        // From here on, a started intent with no registered resolve info throws
        // ActivityNotFoundException. Only the VIEW intent for exactly this url resolves, which
        // forces code that tries a market: intent first onto the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }
}
