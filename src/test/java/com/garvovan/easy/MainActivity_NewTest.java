/*
 * Drives MainActivity_New end to end. setUp installs four apps through Device and starts the
 * activity. Each test then acts through views, dialogs, menu items or broadcasts and checks the
 * rows, the toolbar title, the started intents and the toasts. The helpers at the end read only
 * rows currently attached to the RecyclerView, so list changes are checked after Device.idle has
 * run the posted work.
 */
package com.garvovan.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garvovan.easy.Device.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** One test a job of MainActivity_New, through the app as the device starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity_NewTest {

    private MainActivity_New activity;
    private Application_New beta;

    @Before
    public void setUp() throws Exception {
        // Beta and alpha are launchable user apps, Gamma is a launchable system app, and Hidden
        // has no launcher activity. The user list therefore shows beta, alpha and the app itself,
        // and Hidden appears on no list.
        beta = Device.install("Beta", "beta.app", 3_000_000, 2021, 3, 14, 0, true);
        Device.install("alpha", "alpha.app", 700_000, 2019, 5, 1, 0, true);
        Device.install("Gamma", "gamma.app", 1_048_576, 2020, 1, 2, ApplicationInfo.FLAG_SYSTEM, true);
        Device.install("Hidden", "hidden.app", 1_048_576, 2020, 1, 2, 0, false);
        activity = Device.start();
    }

    @Test
    public void startListsLaunchableUserApps() throws Exception {
        // The title is the row count of the shown list.
        assertEquals("3", title());
        assertEquals(List.of(Constants_New.APP_PACKAGE, "beta.app", "alpha.app"), shownPackages());
        // The size is bytes over 1,048,576, to two decimals: 3,000,000 gives 2.861 and prints
        // "2.86 Mb", while 700,000 gives 0.668 and prints "0.67 Mb". Dates print as
        // month.day.year.
        assertEquals("2.86 Mb", text(row("beta.app"), R.id.app_installed_size_new));
        assertEquals("03.14.2021", text(row("beta.app"), R.id.app_installed_date_new));
        assertEquals("0.67 Mb", text(row("alpha.app"), R.id.app_installed_size_new));

        // Deleting the APK leaves the package registered. The size drops to 0.00 because a missing
        // file has length 0, while the date comes from firstInstallTime and stays.
        new File(beta.getApplicationInfo().sourceDir).delete();
        activity = Device.start();
        assertEquals("0.00 Mb", text(row("beta.app"), R.id.app_installed_size_new));
        assertEquals("03.14.2021", text(row("beta.app"), R.id.app_installed_date_new));

        // Left while the apps are still loading.
        ActivityController<MainActivity_New> controller = Robolectric.buildActivity(MainActivity_New.class).create();
        // create() alone starts the load and shows a progress dialog. Destroying the activity must
        // dismiss that dialog, and after the wait and idle the destroyed activity's list must
        // still have no adapter.
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.destroy();
        assertFalse(progress.isShowing());
        Thread.sleep(200);
        Device.idle();
        assertNull(((RecyclerView) controller.get().findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    public void spinnerSwitchesListsAndRootNoticeHidesAfterDontShow() {
        // Spinner position 1 is the system list, which shows only Gamma. Opening it also shows a
        // notice, and its negative button is the one that stops the notice from coming back.
        select(1);
        assertEquals("1", title());
        assertEquals(List.of("gamma.app"), shownPackages());
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getActionButton(DialogAction.NEGATIVE).performClick();
        select(2);
        // The all-apps list shows the three user rows plus Gamma; Hidden stays out for lack of a
        // launcher activity.
        assertEquals("4", title());
        // Counting the shown dialogs before going back to position 1 proves that no second notice
        // opens.
        int shownDialogs = ShadowDialog.getShownDialogs().size();
        select(1);
        assertEquals(shownDialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void searchFiltersIgnoringCase() {
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        // Passing false changes the query without submitting it, so the filter follows the text
        // alone.
        search.setQuery("ALP", false);
        // A box ticked before the list is laid out again has no known position.
        ((CheckBox) row("beta.app").findViewById(R.id.chkSelected_new)).setChecked(true);
        Device.idle();
        // "ALP" still matches alpha although the case differs.
        assertEquals(List.of("alpha.app"), shownPackages());
        search.setQuery("", false);
        Device.idle();
        // An empty query brings back all three user rows.
        assertEquals(3, shownPackages().size());
    }

    @Test
    public void sortDialogReordersShownList() {
        activity.findViewById(R.id.sorti).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choice index 1, confirmed with the positive button, orders the rows as beta, alpha, then
        // the app itself.
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Device.idle();
        assertEquals(List.of("beta.app", "alpha.app", Constants_New.APP_PACKAGE), shownPackages());
    }

    @Test
    public void uninstallButtonAsksForEachCheckedAppButItself() {
        ((CheckBox) row("beta.app").findViewById(R.id.chkSelected_new)).setChecked(true);
        ((CheckBox) row(Constants_New.APP_PACKAGE).findViewById(R.id.chkSelected_new)).setChecked(true);
        // Both boxes are ticked, but only beta gets an ACTION_DELETE intent. The app itself gets
        // the refusal toast, and the summary toast comes last, so it is the latest.
        activity.findViewById(R.id.lin).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:beta.app"), delete.getData());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.cant_uninstall_app)));
        assertEquals("Selected App Will be Uninstall", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOpensAppDetails() {
        // A long press starts the system details screen with a package: uri for that row.
        row("alpha.app").performLongClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:alpha.app"), details.getData());

        ((ApplicationAdapter_New) list().getAdapter()).mInterstitialAd = new InterstitialAd(activity);
        // A fresh InterstitialAd never had loadAd called, so isLoaded is false, and the long press
        // must still open the details for beta.
        row("beta.app").performLongClick();
        assertEquals(Uri.parse("package:beta.app"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aboutDialogSendsEmailAndFallsBackToWebForMoreApps() {
        activity.findViewById(R.id.allapp).performClick();
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative action builds an ACTION_SENDTO mailto intent and starts it wrapped in a
        // chooser. The test reads it back through EXTRA_INTENT.
        about.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        // Now only this web address resolves and other starts throw, so the neutral action has to
        // end on the browser url.
        Device.onlyBrowserFor("http://play.google.com/store/search?q=pub:sampledev");
        activity.findViewById(R.id.allapp).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(Uri.parse("http://play.google.com/store/search?q=pub:sampledev"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void rateOpensStoreOrWebPage() {
        // With activity checks still off, the first start is the market: uri for the app's own
        // package.
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals(Uri.parse("market://details?id=" + Constants_New.APP_PACKAGE),
                shadowOf(activity).getNextStartedActivity().getData());

        String web = "http://play.google.com/store/apps/details?id=" + Constants_New.APP_PACKAGE;
        // Once a market: intent cannot resolve, rate falls back to the web page for the same
        // package.
        Device.onlyBrowserFor(web);
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void removedPackageLeavesTheLists() {
        // beta.app stays installed in the package manager, so its removal from the lists comes
        // from this broadcast alone.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:beta.app")));
        Device.idle();
        assertEquals("2", title());
        assertEquals(List.of(Constants_New.APP_PACKAGE, "alpha.app"), shownPackages());
        select(2);
        // The all-apps list drops beta too, leaving the app itself, alpha and Gamma.
        assertEquals("3", title());
    }

    @Test
    public void singleUninstallAsksForOtherAppsOnly() throws Exception {
        ApplicationAdapter_New adapter = (ApplicationAdapter_New) list().getAdapter();
        adapter.singleApplicationUninstall(beta);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:beta.app"), delete.getData());

        // This entry is built from the activity's own package, and asking to uninstall it starts
        // nothing and shows the refusal toast.
        adapter.singleApplicationUninstall(new Application_New(activity.getApplicationInfo(),
                activity.getPackageManager().getPackageInfo(Constants_New.APP_PACKAGE, 0), activity.getPackageManager()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.cant_uninstall_app), ShadowToast.getTextOfLatestToast());
    }

    private void select(int position) {
        ((Spinner) activity.findViewById(R.id.spinner_new)).setSelection(position);
        // Idling lets the selection listener run and the new list reach the RecyclerView before
        // the caller reads it.
        Device.idle();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private RecyclerView list() {
        return activity.findViewById(android.R.id.list);
    }

    private List<String> shownPackages() {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            packages.add(text(list().getChildAt(i), R.id.app_package_new));
        }
        return packages;
    }

    private View row(String packageName) {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (text(list().getChildAt(i), R.id.app_package_new).equals(packageName)) {
                return list().getChildAt(i);
            }
        }
        // Fails the test when no attached row shows that package name.
        throw new AssertionError("no row for " + packageName);
    }
}
