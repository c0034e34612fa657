/*
 * Keeps one process-wide boolean in static state and notifies every registered listener only when
 * the value actually changes.
 */
package com.garriza.drivilldriver.Bean;

import com.garriza.drivilldriver.Listeners.ConnectionBooleanChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A boolean the app can watch: registered listeners hear when it changes.
 */
public class Connect {

    private static boolean myBoolean;
    private static final List<ConnectionBooleanChangedListener> listeners = new ArrayList<>();

    public static void setMyBoolean(boolean value) {
        if (myBoolean == value) return;
        myBoolean = value;
        // Loops over a copy of the list, so a listener can add listeners during its callback.
        for (ConnectionBooleanChangedListener listener : new ArrayList<>(listeners)) listener.OnMyBooleanChanged();
    }

    public static void addMyBooleanListener(ConnectionBooleanChangedListener listener) {
        // Duplicates are kept, so a listener added twice is called twice.
        listeners.add(listener);
    }
}
