/*
 * Keeps a reference to itself in XuberApplication while it exists, so other code can reach the
 * running service. newNotification holds a partial wake lock so the CPU keeps running for a fixed
 * time.
 */
package com.garriza.drivilldriver.Utilities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.garriza.drivilldriver.Helper.XuberApplication;

/**
 * The driver's background service, started with the main screen and stopped at sign-out: while it runs, each push
 * keeps the device awake for a while so that the app can handle it.
 */
public class AppService extends Service {

    private static final long PUSH_WAKE_MILLIS = 10_000;

    @Override
    public void onCreate() {
        super.onCreate();
        XuberApplication.Companion.setNAppService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it. The service does no work
        // for each start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        XuberApplication.Companion.setNAppService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void newNotification() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The timed acquire releases the lock by itself after PUSH_WAKE_MILLIS (ten seconds). A
        // partial lock keeps the CPU on while the screen may stay off.
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "drivill:push").acquire(PUSH_WAKE_MILLIS);
    }
}
