/*
 * A single shared holder for at most one push listener. Setting a new one replaces the old one,
 * and the getter returns null while none is set.
 */
package com.garriza.drivilldriver.Utilities;

/**
 * Holds the listener that the push service tells of each push (the open main screen).
 */
public class PushManager {

    private static final PushManager instance = new PushManager();
    private volatile PushListner pushListner;

    public static PushManager getInstance() {
        return instance;
    }

    public PushListner getPushListner() {
        return pushListner;
    }

    public void setPushListner(PushListner pushListner) {
        this.pushListner = pushListner;
    }
}
