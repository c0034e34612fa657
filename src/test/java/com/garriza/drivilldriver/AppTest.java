/*
 * Shared base for Robolectric tests. One BackendServer, started with port 0, serves every test
 * class, and its URL is published through the system property drivill.server. Tests sign in by
 * storing the server's token, deliver pushes straight to the messaging service, pump the main
 * looper while waiting for answers, and read what a screen shows as a list of texts. ownServer and
 * backToSharedServer must be called as a pair, because the second stops the current server and
 * restores the one the first saved.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garriza.drivilldriver.FCM.MyFirebaseMessagingService;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** What every test of the app shares: the backend stand-in on this machine, sign-in, waiting and reading the screen. */
public abstract class AppTest {

    /** The seeded driver of the backend stand-in. */
    public static final String DRIVER_MOBILE = "01700000000";
    public static BackendServer server;
    private static BackendServer shared;

    @BeforeClass
    public static void startServer() {
        // The null check keeps one server for all test classes in the JVM, since server is static
        // and startServer runs before each class.
        if (server == null) server = BackendServer.start(0);
        System.setProperty("drivill.server", server.url());
    }

    /** For a test that changes the seeded data: a stand-in of its own until backToSharedServer(). */
    public static void ownServer() {
        shared = server;
        server = BackendServer.start(0);
        System.setProperty("drivill.server", server.url());
    }

    public static void backToSharedServer() {
        server.stop();
        server = shared;
        System.setProperty("drivill.server", server.url());
    }

    /** Signs the seeded driver in, as the sign-in screen leaves the app. */
    public static void signIn() {
        SharedHelper.putKey(RuntimeEnvironment.getApplication(), "access_token", server.signIn(DRIVER_MOBILE));
    }

    /** The push the app gets from Firebase with this data. */
    public static void push(java.util.Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "drivill");
        data.forEach(bundle::putString);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    /** Runs the main looper until the condition holds, while Volley and the stand-in answer. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling the main looper runs callbacks posted to the main thread, such as network
            // responses, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is 15 seconds from the call. The 20 ms sleep between checks gives
            // background threads time to answer.
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the given one started, with the intent it gave. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns null when the activity started nothing, so callers must check before using the
        // result.
        if (next == null) return null;
        try {
            // The class is looked up by the name in the intent's component and built with that
            // same intent, so its extras reach onCreate.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts a user sees on the screen, top to bottom, snackbars included. */
    public static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 by 1920 measure and layout gives every view a size, so the texts come from
        // a laid-out screen even without a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, and TextViews with empty text are
        // skipped. The order is depth-first, with children in index order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
