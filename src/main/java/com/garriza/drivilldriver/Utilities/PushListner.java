/*
 * Callback for incoming pushes, given each push's type and message text.
 */
package com.garriza.drivilldriver.Utilities;

/**
 * Hears the type and message of each push the app gets.
 */
public interface PushListner {
    void onPushType(String type, String message);
}
