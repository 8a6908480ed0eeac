package com.garvovan.easy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListUtils_New {

    public static final int TYPE_INCREASE = 0;
    public static final int TYPE_DECREASE = 1;

    /**
     * Filtering {@link Application_New} list by search query.
     * @param applicationList list of applications.
     * @param searchQuery search query to filter by.
     * @return {@link Application_New} fulfilling search query list.
     */
    public static List<Application_New> searchApplication(final List<Application_New> applicationList, String searchQuery) {
        // The default locale is used on both sides; an empty query matches every app. The input
        // list is never changed.
        final String query = searchQuery.toLowerCase();
        final List<Application_New> applications = new ArrayList<>();
        for (final Application_New application : applicationList) {
            final String text = application.getName().toLowerCase();
            if (text.contains(query)) {
                applications.add(application);
            }
        }
        return applications;
    }

    /**
     * Sorting {@link Application_New} list by name.
     * @param applicationList list of applications.
     * @param type sorting type.
     * @return sorted {@link Application_New} list.
     */
    public static List<Application_New> sortApplicationListByAlphabet(List<Application_New> applicationList, final int type) {
        // Sorts in place and returns the same list. compareTo is case sensitive, so with
        // TYPE_INCREASE all uppercase-initial names come before lowercase ones.
        Collections.sort(applicationList, new Comparator<Application_New>() {
            @Override
            public int compare(Application_New o1, Application_New o2) {
                // Any type other than TYPE_INCREASE sorts descending.
                return (type == TYPE_INCREASE) ? o1.getName().compareTo(o2.getName()) : o2.getName().compareTo(o1.getName());
            }
        });
        return applicationList;
    }

    /**
     * Sorting {@link Application_New} list by size.
     * @param applicationList list of applications.
     * @param type sorting type.
     * @return sorted {@link Application_New} list.
     */
    public static List<Application_New> sortApplicationListBySize(List<Application_New> applicationList, final int type) {
        Collections.sort(applicationList, new Comparator<Application_New>() {
            @Override
            public int compare(Application_New o1, Application_New o2) {
                // Parsed again on every comparison. "#.00" output like ".50" still parses to 0.5.
                final float size1 = Float.parseFloat(o1.getSize());
                final float size2 = Float.parseFloat(o2.getSize());
                return (type == TYPE_INCREASE) ? Float.compare(size1, size2) : Float.compare(size2, size1);
            }
        });
        return applicationList;
    }

    /**
     * Sorting {@link Application_New} list by installation date.
     * @param applicationList list of applications.
     * @param type sorting type.
     * @return sorted {@link Application_New} list.
     */
    public static List<Application_New> sortApplicationListByInstalledDate(List<Application_New> applicationList, final int type) {
        Collections.sort(applicationList, new Comparator<Application_New>() {
            @Override
            public int compare(Application_New o1, Application_New o2) {
                // Uses firstInstallTime in milliseconds.
                return (type == TYPE_INCREASE) ? Long.compare(o1.getInstallDate(), o2.getInstallDate()) : Long.compare(o2.getInstallDate(), o1.getInstallDate());
            }
        });
        return applicationList;
    }
}
