/*
 * Checks ListUtils_New and Application_New directly on three installed, non-launchable apps. Their
 * sizes, install days and labels each give a different order, so every sort direction has exactly
 * one expected result.
 */
package com.garvovan.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: ListUtils_New's search and sorts, Application_New's values. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Application_New big, half, small;

    @Before
    public void setUp() throws Exception {
        // big is 3 MB; half is 524,288 bytes (0.5 MB) and a system app; small is 104,858 bytes,
        // about 0.10 MB. By install day the order is small (2018), big (2020), then half (2022).
        big = Device.install("big", "big.app", 3 * 1_048_576, 2020, 6, 1, 0, false);
        half = Device.install("Half", "half.app", 524_288, 2022, 1, 1, ApplicationInfo.FLAG_SYSTEM, false);
        small = Device.install("Small", "small.app", 104_858, 2018, 1, 1, 0, false);
    }

    @Test
    public void sortsInBothDirections() {
        List<Application_New> apps = new ArrayList<>(List.of(big, half, small));
        assertEquals(List.of(small, half, big), ListUtils_New.sortApplicationListBySize(apps, ListUtils_New.TYPE_INCREASE));
        assertEquals(List.of(big, half, small), ListUtils_New.sortApplicationListBySize(apps, ListUtils_New.TYPE_DECREASE));
        assertEquals(List.of(small, big, half), ListUtils_New.sortApplicationListByInstalledDate(apps, ListUtils_New.TYPE_INCREASE));
        assertEquals(List.of(half, big, small), ListUtils_New.sortApplicationListByInstalledDate(apps, ListUtils_New.TYPE_DECREASE));
        // Labels compare with case, so "Half" and "Small" come before "big", as uppercase letters
        // precede lowercase ones.
        assertEquals(List.of(half, small, big), ListUtils_New.sortApplicationListByAlphabet(apps, ListUtils_New.TYPE_INCREASE));
        assertEquals(List.of(big, small, half), ListUtils_New.sortApplicationListByAlphabet(apps, ListUtils_New.TYPE_DECREASE));
    }

    @Test
    public void searchLeavesItsInputAlone() {
        // List.of is immutable, so any in-place change by the search would throw. "sMa" matches
        // only "Small", ignoring case.
        List<Application_New> apps = List.of(big, half, small);
        assertEquals(List.of(small), ListUtils_New.searchApplication(apps, "sMa"));
        assertEquals(List.of(big, half, small), apps);
    }

    @Test
    public void applicationValues() {
        assertEquals("3.00", big.getSize());
        // getSize prints no leading zero: 524,288 / 1,048,576 = 0.5 becomes ".50".
        assertEquals(".50", half.getSize());
        assertEquals("06.01.2020", big.getInstallDateString());
        assertTrue(half.isSystemPackage());
        assertFalse(big.isSystemPackage());

        // Counts the process's open descriptors through /proc/self/fd. Building 50 entries may add
        // fewer than 10, so construction cannot keep a file open for each entry.
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            new Application_New(big.getApplicationInfo(), new PackageInfo(), RuntimeEnvironment.getApplication().getPackageManager());
        }
        assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
    }
}
