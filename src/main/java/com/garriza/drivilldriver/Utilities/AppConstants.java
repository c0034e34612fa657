/*
 * Shared static flags and language codes. The trips and notification fragments reset POS to 0 when
 * they detach.
 */
package com.garriza.drivilldriver.Utilities;

public class AppConstants {

    /** The main screen's current drawer tab. */
    public static int POS = 0;
    public static boolean IS_ON_ANOTHER_SCREEN = false;
    public static final String ENGLISH_CODE = "en";
    public static final String BENGALI_CODE = "bn";
}
