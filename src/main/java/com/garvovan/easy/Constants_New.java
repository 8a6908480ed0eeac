/*
 * Collects shared constants: the byte-to-megabyte conversion and number format, the install date
 * pattern, URI prefixes for package and store links, and text for a feedback email.
 */
package com.garvovan.easy;

public class Constants_New {
    public static final String APP_PACKAGE = "com.easyuninstaller.uninstaller.fast";
    /**
     * 1,048,576 bytes per megabyte, so 2,097,152 bytes become 2.0.
     */
    public static final int CONVERT_BYTES_TO_MB = 1024 * 1024;
    /**
     * Always two decimals; a zero integer part is dropped, so 0.25 becomes ".25" and 0 becomes
     * ".00".
     */
    public static final String NUMBER_FORMAT = "#.00";
    public static final String DATE_FORMAT = "MM.dd.yyyy";
    public static final String MB = " Mb";
    /**
     * Prefix of the package URIs passed to the uninstall and app-details intents.
     */
    public static final String PACKAGE = "package:";
    public static final String MAIL_TO = "mailto:";
    public static final String PACKAGE_FOR_SCHEME = "package";
    public static final String SINGLE_MODE = "Single Mode";
    public static final String MULTIPLE_MODE = "Multiple Mode";
    public static final String ACTION = "Action";
    public static final String DEVELOPER_EMAIL = "developer@mail.example";
    public static final String EMAIL_TEXT = "Hello, dear developer. I want to tell you something:";
    public static final String EMAIL_SUBJECT = "Application_New: Easy Uninstaller";
    /**
     * Sizes that parse to less than this get a leading "0" in the adapter.
     */
    public static final int SIZE_ONE_MB = 1;
    public static final int END_OF_PACKAGE_APP_NAME = 8;
    public static final String SEARCH_APP = "market://details?id=";
    public static final String SEARCH_APP_WEB = "http://play.google.com/store/apps/details?id=";
    public static final String SEARCH_DEVELOPER_APPS = "market://search?q=pub:ExamplePublisher";
    public static final String SEARCH_DEVELOPER_APPS_WEB = "http://play.google.com/store/search?q=pub:ExamplePublisher";
}
