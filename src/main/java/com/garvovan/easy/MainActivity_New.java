/*
 * Lists the device's launchable apps in three categories (user, system and all), with search,
 * sorting and uninstalling. onCreate starts a background task that asks the package manager for
 * installed apps, fills three shared lists and attaches an adapter that shows the user apps. The
 * spinner, the search view and the sort dialog then give the adapter either the current category's
 * list or a filtered or sorted result built from it. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, drops a removed package from all three lists and refreshes the
 * count shown as the toolbar title. Interstitial ads are preloaded and shown after some dialog
 * buttons, and a new one is requested each time one closes.
 */
package com.garvovan.easy;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the query listener so the search view built in onCreateOptionsMenu can call back into
 * this activity as the user types.
 */
public class MainActivity_New extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private PackageManager mPackageManager;
    /**
     * Holds every launchable app found by the load task; the two lists below split these same
     * objects into system and user apps, so each object sits in this list and in exactly one of
     * the others.
     */
    private List<Application_New> applicationList = new ArrayList<>();
    private List<Application_New> userApplicationList = new ArrayList<>();
    private List<Application_New> systemApplicationList = new ArrayList<>();
    private ApplicationAdapter_New mApplicationAdapter;
    private RecyclerView mRecyclerViewList;
    /**
     * Created with the activity; it must be registered in onCreate and unregistered in onDestroy,
     * and it edits all three lists in place.
     */
    private UninstallIntentReceiver mUninstallIntentReceiver = new UninstallIntentReceiver();
    /**
     * An AsyncTask runs only once, so this single instance is executed once from onCreate and is
     * also what onDestroy cancels.
     */
    private LoadApplications mLoadApplications = new LoadApplications();
    private Spinner mSpinner;
    InterstitialAd mInterstitialAd;
    /**
     * Stays 0 until the user picks the don't-show button on the root notice; any positive value
     * stops that notice for the life of this activity instance.
     */
    int dontShowDialogCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSpinner = findViewById(R.id.spinner_new);
        mSpinner.setAdapter(new SpinnerAdapter_New(this));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Loads one ad up front so that a loaded ad may be ready when a dialog button first tries
        // to show it.
        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Requests a fresh ad right after one closes, because the next isLoaded check
                // needs a newly loaded ad.
                requestNewInterstitial();
            }
        });


        // Positions 0, 1 and 2 match user, system and all apps, the same mapping getCurrentList
        // uses; the callback relies on mApplicationAdapter being assigned below before any
        // selection is delivered.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, final View v, int position, long id) {
                // Adapter selection state is cleared before each swap, so no selection carries
                // over from one category to another.
                mApplicationAdapter.clearItemsSelection();

                switch (position) {
                    case 0:
                        mApplicationAdapter.setDataSet(userApplicationList);
                        // The title is just the item count turned into text: with 42 user apps it
                        // reads "42".
                        getSupportActionBar().setTitle("" + userApplicationList.size());
                        break;
                    case 1:
                        mApplicationAdapter.setDataSet(systemApplicationList);
                        getSupportActionBar().setTitle("" + systemApplicationList.size());
                        // Choosing the system category also shows the root notice, unless the user
                        // has already turned it off.
                        callRootMaterialAlertDialog();
                        break;
                    case 2:
                        mApplicationAdapter.setDataSet(applicationList);
                        getSupportActionBar().setTitle("" + applicationList.size());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });


        mRecyclerViewList = findViewById(android.R.id.list);
        // This adapter over the full list is never attached to the RecyclerView; the load task
        // replaces the field and attaches its own adapter in onPostExecute.
        mApplicationAdapter = new ApplicationAdapter_New(applicationList, this);
        mRecyclerViewList.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout uninstallButton = findViewById(R.id.lin);
        ImageView sort = findViewById(R.id.sorti);
        ImageView about = findViewById(R.id.allapp);

        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uninstalling is handed to the adapter with the full list; the lists themselves
                // shrink only when UninstallIntentReceiver gets the removal broadcast.
                mApplicationAdapter.multipleApplicationUninstall(applicationList);
                mApplicationAdapter.notifyDataSetChanged();
            }
        });


        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAboutMaterialDialog();
            }
        });

        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSortingMaterialDialog();
            }
        });

        // mPackageManager must be set before execute, because doInBackground reads it on the
        // worker thread.
        mPackageManager = getPackageManager();
        mLoadApplications.execute();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package-scheme data URI, and a filter with no data scheme
        // would not match them, so the scheme is required here.
        intentFilter.addDataScheme(Constants_New.PACKAGE_FOR_SCHEME);
        registerReceiver(mUninstallIntentReceiver, intentFilter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        // The support SearchView is fetched through MenuItemCompat, and its text changes go to
        // onQueryTextChange.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Rating opens this app's own store page, built from the store prefix plus the package
        // name.
        if (id == R.id.menu_rate) {

            Uri appUri = Uri.parse(Constants_New.SEARCH_APP + this.getPackageName());
            Intent goToGooglePlayStoreIntent = new Intent(Intent.ACTION_VIEW, appUri);
            // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as its own task.
            goToGooglePlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToGooglePlayStoreIntent);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the store URI, the same page is opened through the web
                // prefix instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Constants_New.SEARCH_APP_WEB + this.getPackageName())));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A load still running ends without touching this screen, and its dialog goes with it.
        mLoadApplications.cancel(false);
        mLoadApplications.progressMaterialDialog.dismiss();
        // Pairs with the registration in onCreate so the receiver no longer holds this activity
        // after it is destroyed.
        unregisterReceiver(mUninstallIntentReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchQuery) {
        // Filters only the category chosen in the spinner; an edited query starts again from the
        // full category list, not from the previous result.
        mApplicationAdapter.setDataSet(ListUtils_New.searchApplication(getCurrentList(), searchQuery));
        return true;
    }

    /**
     * Sorts as soon as an item is picked, using the current category's list; the positive button
     * only shows an ad if one is loaded.
     */
    private void callSortingMaterialDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.sort)
                .iconRes(R.mipmap.ic_launcher)
                .items(R.array.sort_actions)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Indexes follow the order of the sort_actions array, in pairs of
                        // increasing then decreasing for size, install date and name; any other
                        // index leaves the list as it is.
                        switch (which) {
                            case 0:
                                // The second argument picks the direction for each of size,
                                // install date and name.
                                mApplicationAdapter.setDataSet(ListUtils_New.sortApplicationListBySize(getCurrentList(), ListUtils_New.TYPE_INCREASE));
                                break;
                            case 1:
                                mApplicationAdapter.setDataSet(ListUtils_New.sortApplicationListBySize(getCurrentList(), ListUtils_New.TYPE_DECREASE));
                                break;
                            case 2:
                                mApplicationAdapter.setDataSet(ListUtils_New.sortApplicationListByInstalledDate(getCurrentList(), ListUtils_New.TYPE_INCREASE));
                                break;
                            case 3:
                                mApplicationAdapter.setDataSet(ListUtils_New.sortApplicationListByInstalledDate(getCurrentList(), ListUtils_New.TYPE_DECREASE));
                                break;
                            case 4:
                                mApplicationAdapter.setDataSet(ListUtils_New.sortApplicationListByAlphabet(getCurrentList(), ListUtils_New.TYPE_INCREASE));
                                break;
                            case 5:
                                mApplicationAdapter.setDataSet(ListUtils_New.sortApplicationListByAlphabet(getCurrentList(), ListUtils_New.TYPE_DECREASE));
                                break;
                            default:
                                break;
                        }

                        return false;
                    }
                })
                .positiveText(R.string.sort)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Every ad display is guarded by isLoaded, so a press made while no ad is
                        // ready does nothing.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                })
                .show();
    }

    /**
     * The negative button writes feedback by email, the positive button only offers an ad, and the
     * neutral button opens the developer's store listing, with a web fallback.
     */
    public void callAboutMaterialDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.about_app)
                .iconRes(R.mipmap.ic_launcher)
                .content(R.string.about_developer)
                .contentColor(Color.BLACK)
                .contentGravity(GravityEnum.CENTER)
                .negativeText(R.string.send_email)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO);
                        // Uri.encode escapes the address before it is appended to the mail-to
                        // prefix, so the parsed URI keeps it as one piece.
                        String uriText = Constants_New.MAIL_TO + Uri.encode("feedback@mail.example");
                        Uri uri = Uri.parse(uriText);
                        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, Constants_New.EMAIL_SUBJECT);
                        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, Constants_New.EMAIL_TEXT);
                        sendEmailIntent.setData(uri);

                        try {
                            // A chooser lets the user pick among mail apps; if none can be
                            // started, a short toast explains it.
                            startActivity(Intent.createChooser(sendEmailIntent, "Send email..."));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity_New.this, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .positiveText(R.string.exit)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                })
                .neutralText(R.string.more_apps)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Uri appUri = Uri.parse("market://search?q=pub:sampledev");
                        Intent goToGooglePlayStoreIntent = new Intent(Intent.ACTION_VIEW, appUri);
                        goToGooglePlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToGooglePlayStoreIntent);
                        } catch (ActivityNotFoundException e) {
                            // Same fallback as the rate item: a web search page when no app
                            // handles the store URI.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/search?q=pub:sampledev")));
                        }
                    }
                })
                .show();
    }

    public void callRootMaterialAlertDialog() {
        // Shown while the counter is still zero, so one press of the don't-show button silences it
        // until the activity is recreated.
        if (dontShowDialogCount <= 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.attention)
                    .iconRes(R.mipmap.ic_launcher)
                    .content(R.string.root_info_alert)
                    .contentColor(Color.BLACK)
                    .negativeText(R.string.dont_show_dialog)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Incremented before the ad check, so the notice is turned off even
                            // when no ad is ready.
                            dontShowDialogCount++;
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    })
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground fills the lists on a
     * worker thread, and onPostExecute attaches the adapter and count back on the UI thread.
     */
    public class LoadApplications extends AsyncTask<Void, Void, Void> {

        private MaterialDialog progressMaterialDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // The whole installed list is scanned; findApplication keeps only entries with a
            // launch intent.
            findApplication(mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            // The adapter starts on the user list, matching spinner position 0, and replaces the
            // unattached one made in onCreate.
            mApplicationAdapter = new ApplicationAdapter_New(userApplicationList, MainActivity_New.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The RecyclerView gets its first adapter here, so the list stays empty until loading
            // is done.
            mRecyclerViewList.setAdapter(mApplicationAdapter);
            getSupportActionBar().setTitle("" + userApplicationList.size());
            // The dialog created in onPreExecute is dismissed here, after the list is attached,
            // or in onDestroy when the activity goes first.
            progressMaterialDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate spinner, since the app count is not known in advance.
            progressMaterialDialog = new MaterialDialog.Builder(MainActivity_New.this)
                    .title(R.string.title_progress_dialog)
                    .content(R.string.load_apps_info)
                    .progress(true, 0)
                    .show();
            super.onPreExecute();
        }

        // Only launchable packages are listed, split into system and user apps
        private void findApplication(List<ApplicationInfo> packageList) {
            Application_New application;
            for (ApplicationInfo applicationInfo : packageList) {
                // An app with no launch intent is skipped entirely and appears in none of the
                // three lists.
                if (mPackageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null) {

                    try {
                        // Permissions are fetched per package and passed with the ApplicationInfo
                        // and the manager to Application_New.
                        application = new Application_New(applicationInfo, mPackageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS), mPackageManager);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // A package that can no longer be found is logged and skipped, so one
                        // failure does not stop the scan.
                        continue;
                    }

                    // Every kept app goes into the full list first, then into exactly one of the
                    // system or user lists.
                    MainActivity_New.this.applicationList.add(application);

                    if (application.isSystemPackage()) {
                        systemApplicationList.add(application);
                    } else {
                        userApplicationList.add(application);
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread and edits the same lists the adapter shows, then asks the adapter to
     * redraw.
     */
    public class UninstallIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Strip the "package:" scheme prefix
            String packageName = intent.getDataString().substring(Constants_New.END_OF_PACKAGE_APP_NAME);

            // Only the first match is removed, and break ends the loop at once, since carrying on
            // through a for-each after remove would throw ConcurrentModificationException.
            for (Application_New application : applicationList) {
                if (application.getPackageName().equals(packageName)) {
                    applicationList.remove(application);
                    break;
                }
            }

            for (Application_New application : systemApplicationList) {
                if (application.getPackageName().equals(packageName)) {
                    systemApplicationList.remove(application);
                    break;
                }
            }

            for (Application_New application : userApplicationList) {
                if (application.getPackageName().equals(packageName)) {
                    userApplicationList.remove(application);
                    break;
                }
            }

            // The title is recomputed from the spinner's current category, so it always matches
            // what is on screen.
            mApplicationAdapter.notifyDataSetChanged();
            getSupportActionBar().setTitle("" + getCurrentList().size());
        }
    }

    /**
     * Turns the spinner position into the list behind it; search, sort and the receiver all use
     * this to stay within the chosen category.
     */
    private List<Application_New> getCurrentList() {
        List<Application_New> appsList;
        switch (mSpinner.getSelectedItemPosition()) {
            case 1:
                appsList = systemApplicationList;
                break;
            case 2:
                appsList = applicationList;
                break;
            // Position 0 and anything unexpected, including no selection, fall back to the user
            // list.
            default:
                appsList = userApplicationList;
                break;
        }

        return appsList;
    }

    /**
     * A new request replaces whatever ad the single InterstitialAd held, so call this only once
     * the previous ad has been shown or has closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
