/*
 * Displays a list of Application_New rows in a RecyclerView, each with a checkbox, name, package,
 * icon, install date and size, and starts the system uninstall or app-details screens for them.
 * Checkbox changes write the selected flag back into the shared data list, and
 * multipleApplicationUninstall later reads that flag to decide which packages get an uninstall
 * prompt. Each ViewHolder also creates an interstitial ad into one adapter-wide field, which a
 * long-press shows before opening the app's settings page. The list is held by reference, so the
 * selection lives in the Application_New objects, not in the views.
 */
package com.garvovan.easy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class ApplicationAdapter_New extends RecyclerView.Adapter<ApplicationAdapter_New.ViewHolder> {

    private List<Application_New> mDataSet;
    private Context mContext;
    /**
     * Set to true by multipleApplicationUninstall as soon as any selected item is seen, including
     * one with the adapter's own package; nothing here sets it back to false.
     */
    boolean uninstallRequested = false;
    private boolean multipleChoiceMode = false;
    /**
     * Shared by all holders: each ViewHolder constructor replaces it with a new ad, so
     * long-presses use whichever ad the most recently created holder is loading.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Static, so the count of recorded checkbox changes is shared by all adapter instances and is
     * never reset here.
     */
    static int selectionChangeCount = 0;

    public ApplicationAdapter_New(List<Application_New> applicationList, Context context) {
        this.mDataSet = applicationList;
        this.mContext = context;
    }

    /**
     *
     * @param dataSet list of {@link Application_New}s to display.
     */
    public void setDataSet(List<Application_New> dataSet) {
        this.mDataSet = dataSet;
        // Rebinds every visible row so the new list's texts and checkbox states replace the old
        // ones.
        notifyDataSetChanged();
    }

    /**
     * Change selection mode.
     * @param multipleChoiceMode flag to set multiple choice mode.
     */
    public void setMultipleChoiceMode(boolean multipleChoiceMode) {
        // Only stores the flag; no rebind is requested, so rows already on screen change only when
        // they are next bound.
        this.multipleChoiceMode = multipleChoiceMode;
    }

    public boolean isMultipleChoiceMode() {
        return multipleChoiceMode;
    }

    /**
     * Clear previously selected objects.
     */
    public void clearItemsSelection() {
        // Clears the flag in the model only and needs a non-null data set; checkboxes already on
        // screen keep their tick until they are rebound.
        for (int i = 0; i < mDataSet.size(); i++) {
            mDataSet.get(i).setSelected(false);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an item's id changes whenever the list is sorted or
        // filtered.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return (mDataSet != null) ? mDataSet.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.application_list_new, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.checkBox.setVisibility(multipleChoiceMode ? View.VISIBLE : View.VISIBLE);
        // setChecked fires the holder's listener only when the state actually changes; the model
        // is then written back with the same value and selectionChangeCount grows.
        holder.checkBox.setChecked(mDataSet.get(position).isSelected());
        holder.appName.setText(mDataSet.get(position).getName());
        holder.appPackageName.setText(mDataSet.get(position).getPackageName());
        holder.appIcon.setImageDrawable(mDataSet.get(position).getIcon());
        holder.appInstallDate.setText(mDataSet.get(position).getInstallDateString());
        // Size is stored as text. With "#.00" a value below 1 is formatted with no leading zero
        // (0.5 -> ".50"), so "0" is added to show "0.50 Mb".
        if (Float.parseFloat(mDataSet.get(position).getSize()) < Constants_New.SIZE_ONE_MB) {
            holder.appSize.setText("0" + mDataSet.get(position).getSize() + Constants_New.MB);
        } else {
            // For a size of "12.34" this branch shows "12.34 Mb"; "1.00" parses to 1, which is not
            // below SIZE_ONE_MB, so no zero is added.
            holder.appSize.setText(mDataSet.get(position).getSize() + Constants_New.MB);
        }
    }

    /*This Method to Uninstall a Single Application*/
    public void singleApplicationUninstall(Application_New application) {
        // A package equal to APP_PACKAGE never reaches the uninstall screen; a long toast is shown
        // instead.
        if (application.getApplicationInfo().packageName.equals(Constants_New.APP_PACKAGE)) {
            Toast.makeText(mContext, R.string.cant_uninstall_app, Toast.LENGTH_LONG).show();
        } else {
            // ACTION_DELETE with a "package:<name>" URI opens the system uninstall prompt, where
            // the user still has to confirm.
            Intent uninstallApplicationIntent = new Intent(Intent.ACTION_DELETE,
                    Uri.parse(new StringBuilder(32).append(Constants_New.PACKAGE)
                            .append(application.getApplicationInfo().packageName).toString()));
            // Needed because starting an activity from a Context that is not an Activity requires
            // a new task.
            uninstallApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (uninstallApplicationIntent != null) {
                mContext.startActivity(uninstallApplicationIntent);
            }
        }
    }

    /*This Method to Uninstall a Multiple Applications*/
    public void multipleApplicationUninstall(List<Application_New> applicationList){
        // Starts one uninstall prompt per selected item in list order, so several prompts stack up
        // and are answered one after another; unselected items are skipped.
        for (Application_New app : applicationList) {
            if (app.isSelected()) {
                uninstallRequested = true;
                if (app.getApplicationInfo().packageName.equals(Constants_New.APP_PACKAGE)) {
                    Toast.makeText(mContext, R.string.cant_uninstall_app, Toast.LENGTH_LONG).show();
                } else {
                    uninstallRequested = true;
                    Intent uninstallApplicationIntent = new Intent(Intent.ACTION_DELETE,
                            Uri.parse(new StringBuilder(32).append(Constants_New.PACKAGE).append(app.getApplicationInfo().packageName).toString()));
                    uninstallApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (uninstallApplicationIntent != null) {
                        mContext.startActivity(uninstallApplicationIntent);
                    }
                }
            }
        }
        // Shown after the loop even when no item was selected.
        Toast.makeText(mContext, "Selected App Will be Uninstall", Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches the row's child views and handles the row's long-press and checkbox changes against
     * the adapter's current list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        private TextView appName, appPackageName, appSize, appInstallDate;
        private ImageView appIcon;

        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.app_name_new);
            appPackageName = itemView.findViewById(R.id.app_package_new);
            appSize = itemView.findViewById(R.id.app_installed_size_new);
            appInstallDate = itemView.findViewById(R.id.app_installed_date_new);
            appIcon = itemView.findViewById(R.id.app_icon_new);
            checkBox = itemView.findViewById(R.id.chkSelected_new);
            itemView.setLongClickable(true);

            // Interstitial ad shown before opening the application details
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            requestNewInterstitial();
            // After a shown ad is dismissed a new one is requested, so a later long-press can show
            // an ad again.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });

            itemView.setOnLongClickListener(this);

            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getAdapterPosition() is NO_POSITION (-1) while a row is being removed or
                    // laid out again; such a change is not kept, and the next bind resets the box.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mDataSet.get(getAdapterPosition()).setSelected(isChecked);
                    selectionChangeCount++;
                }
            });
        }

        @Override
        public boolean onLongClick(View v) {
            Intent appDetailsIntent = null;
            try {
                // Opens the system details screen for this row's package, addressed with the same
                // "package:<name>" URI form used for uninstalling.
                appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appDetailsIntent.setData(Uri.parse(Constants_New.PACKAGE + mDataSet.get(getAdapterPosition()).getApplicationInfo().packageName));
                if (appDetailsIntent != null) {
                    // A loaded ad is shown first; the details screen opens either way.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    mContext.startActivity(appDetailsIntent);

                }
            } catch (ActivityNotFoundException e) {
                // If no activity handles the details action, the general list of installed apps
                // opens instead, with no ad.
                appDetailsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                if (appDetailsIntent != null) {
                    mContext.startActivity(appDetailsIntent);
                }
            }
            // Returning true consumes the long-press, so no click is delivered as well.
            return true;
        }

        private void requestNewInterstitial() {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Loading runs asynchronously; until it finishes, isLoaded() in onLongClick is false
            // and no ad is shown.
            mInterstitialAd.loadAd(adRequest);
        }

    }
}
