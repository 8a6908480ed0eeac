/*
 * Holds a snapshot of one installed app built from ApplicationInfo and PackageInfo: label, package
 * name, icon, first install time and its formatted date, and the APK size in megabytes as text.
 * Every value except the selection flag is computed once in the constructor. The adapter reads
 * them for display and uninstalling, and the sort helpers compare the size text and the install
 * time.
 */
package com.garvovan.easy;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Application_New {

    /**
     * Toggled by the adapter's row checkbox and read when several apps are uninstalled at once.
     */
    private boolean selected;
    private String name;
    private String packageName;
    /**
     * Kept as formatted text, so readers parse it back with Float.parseFloat.
     */
    private String size;
    private Drawable icon;
    private long installDate;
    private String installDateString;

    private ApplicationInfo applicationInfo;

    public Application_New(ApplicationInfo applicationInfo, PackageInfo packageInfo, PackageManager packageManager) {
        this.applicationInfo = applicationInfo;
        name = applicationInfo.loadLabel(packageManager).toString();
        packageName = applicationInfo.packageName;
        icon = applicationInfo.loadIcon(packageManager);
        installDate = packageInfo.firstInstallTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants_New.DATE_FORMAT);
        // SimpleDateFormat uses the device's default locale and time zone, giving month, day and
        // year separated by dots.
        installDateString = dateFormat.format(new Date(installDate));
        // Dot separator, as the size is parsed back with Float.parseFloat
        DecimalFormat numberFormat = new DecimalFormat(Constants_New.NUMBER_FORMAT, new DecimalFormatSymbols(Locale.US));
        try (FileInputStream apkStream = new FileInputStream(applicationInfo.sourceDir)) {
            // Only the file at sourceDir is measured; for example 5,242,880 bytes / 1,048,576
            // gives 5.0, formatted as "5.00".
            long appInstallSize = apkStream.getChannel().size();
            double appInstallSizeInMB = appInstallSize / (double) Constants_New.CONVERT_BYTES_TO_MB;
            size = numberFormat.format(appInstallSizeInMB);
        } catch (IOException e) {
            e.printStackTrace();
            // When reading the file fails, the size shows as 0.
            size = numberFormat.format(0);
        }
    }

    /**
     * Check if it's system application.
     *
     * @return true - if system.
     */
    public boolean isSystemPackage() {
        // True when the FLAG_SYSTEM bit is set in the app's flags.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSize() {
        return size;
    }

    public long getInstallDate() {
        return installDate;
    }

    public String getInstallDateString() {
        return installDateString;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }
}
