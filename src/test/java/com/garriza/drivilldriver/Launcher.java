/*
 * Boots the app from its splash screen under Robolectric, follows each activity the app starts,
 * then prints the texts of the screen it reaches. It also saves a screenshot of that screen when
 * native graphics are available. The runner switches Robolectric to native graphics before it
 * starts. start() brings up its own backend only when no server URL is given by system property.
 */
package com.garriza.drivilldriver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garriza.drivilldriver.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.BackendServer;

/**
 * The host's part of starting the app: builds its first screen under Robolectric, runs the main looper,
 * follows each activity it starts, waits for the network, then prints the texts on the screen it
 * reaches and writes a screenshot of it to target/screen.png. The app starts as on a fresh install: signed out.
 */
@RunWith(Launcher.Runner.class)
public class Launcher {

    /** Draws real pixels where Robolectric's native graphics library exists for this machine. */
    public static class Runner extends RobolectricTestRunner {
        /**
         * Looks on the classpath for the Linux native runtime built for this processor. The JVM
         * reports 64-bit Intel as "amd64", while the library folder is named "x86_64". Only the
         * Linux path is checked, so other systems keep Robolectric's default graphics mode.
         */
        static final boolean NATIVE = Runner.class.getResource("/native/linux/"
                + System.getProperty("os.arch").replace("amd64", "x86_64") + "/librobolectric-nativeruntime.so") != null;

        static {
            // Set in the static initializer, which runs when the runner class loads and so before
            // Robolectric reads its configuration.
            if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws IOException {
        if (System.getProperty("drivill.server") == null) {
            // Port 0 lets the system pick a free port when server.port is not set. The URL is then
            // published both as the system property checked above and as AppTest's shared server.
            BackendServer server = BackendServer.start(Integer.getInteger("server.port", 0));
            System.setProperty("drivill.server", server.url());
            AppTest.server = server;
        }
        System.out.println("Backend: " + System.getProperty("drivill.server"));
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // follow() returns the activity the current one started, or null. Each screen gets three
        // seconds of looper time, so screens that move on by timer or network response are
        // followed until one starts nothing more.
        for (Activity next = activity; next != null; next = AppTest.follow(activity)) {
            activity = next;
            long settled = System.currentTimeMillis() + 3000;
            AppTest.waitFor(() -> System.currentTimeMillis() > settled);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppTest.texts(activity)) System.out.println("  " + text);
        if (!Runner.NATIVE) {
            System.out.println("No screenshot: Robolectric's native graphics library is not made for this machine.");
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; createBitmap throws if either dimension is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
