/*
 * Keeps process-wide mutable flags and strings in a single shared instance.
 */
package com.garriza.drivilldriver.Helper;

public class MyCommon {

    /**
     * Created when the class loads, so getInstance never returns null; the fields are public and
     * not synchronized.
     */
    private static MyCommon ourInstance = new MyCommon();

    public String gcmKey = "";
    public Boolean mapFrag = false;
    public String hidePassKey = "";
    public Boolean active = false;
    public Boolean mainActivity = false;
    public int requestCancel;

    public static MyCommon getInstance() {
        return ourInstance;
    }

    private MyCommon() {
    }

}
