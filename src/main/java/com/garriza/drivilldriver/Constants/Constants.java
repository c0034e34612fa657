/*
 * Process-wide mutable flags that screens share.
 */
package com.garriza.drivilldriver.Constants;

public class Constants {

    public static boolean IS_CALL_ON_RESUME = false;
    public static String PROFILE_STATUS = "";
}
