package com.garvovan.easy;

import static com.garvovan.easy.Device.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the device's part under Robolectric (not one of the tests, see README).
 * Starts MainActivity_New, lets the main looper run until the apps are loaded and prints the
 * screen's title and rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        // Returns only after the apps are loaded and the rows are laid out.
        MainActivity_New activity = Device.start();
        RecyclerView list = activity.findViewById(android.R.id.list);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        // Prints only laid-out rows, so apps below the screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.app_name_new) + " | " + text(row, R.id.app_package_new) + " | "
                    + text(row, R.id.app_installed_size_new) + " | " + text(row, R.id.app_installed_date_new));
        }
    }
}
