/*
 * Drives the main screen's drawer screens under Robolectric, against the backend held in the
 * shared server field. Each test signs a driver in by storing a token and builds MainActivity. It
 * then taps a drawer header block or item and waits until the wanted fragment fills R.id.content.
 * Finally it checks the texts, dialogs, toasts, saved preferences or started activities that
 * follow. Network loss is simulated by clearing the active network. SharedHelper preferences and
 * the default locale outlive a single test, so the locale is put back after each one.
 */
package com.garriza.drivilldriver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garriza.drivilldriver.Fragment.AcceptanceDetailsFragment;
import com.garriza.drivilldriver.Fragment.AppSettingsFragment;
import com.garriza.drivilldriver.Fragment.CompletionDetailsFragment;
import com.garriza.drivilldriver.Fragment.DocumentFragment;
import com.garriza.drivilldriver.Fragment.Map;
import com.garriza.drivilldriver.Fragment.StatsGraphDataFragment;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Utilities.AppConstants;
import com.garriza.drivilldriver.Utilities.Utilities;
import com.garriza.drivilldriver.activity.MainActivity;
import com.garriza.drivilldriver.model.CancelData;
import com.garriza.drivilldriver.ui.activity.SplashActivity;
import com.garriza.drivilldriver.ui.activity.safetytools.SafetyToolsActivity;
import com.garriza.drivilldriver.ui.activity.signupUI.UpdatePersonalInfoActivity;
import com.garriza.drivilldriver.ui.activity.signupUI.UpdateVehicleInfoActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import server.MainApi;

/** The rate details, hours, documents and settings screens, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class RatesAndSettingsTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so this holds the default locale as each test
     * begins. Without it, a test that switches the app's language could leave the next test
     * running in that language.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The main screen of the driver with this mobile, once its drawer header shows the driver's rates. */
    private static MainActivity openMain(String mobile) {
        // The token is stored before the activity is built, so the main screen's first requests
        // already go out signed in as this driver.
        SharedHelper.putKey(RuntimeEnvironment.getApplication(), "access_token", server.signIn(mobile));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty acceptance rate means the header's rates have not arrived yet. Callers may read
        // any header figure once this returns.
        waitFor(() -> text(main, R.id.tvAcceptanceRate).length() > 0);
        return main;
    }

    /** Taps a drawer header or drawer item and waits for the screen it opens. */
    private static <T extends Fragment> T open(MainActivity main, int item, Class<T> screen) {
        main.findViewById(item).performClick();
        // The content fragment is polled rather than read once, because the replacement can finish
        // after the click returns. The cast below is only reached once the wait has seen the right
        // type.
        waitFor(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content)));
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void loseNetwork() {
        // With no active network info, the app's connectivity checks see the device as offline,
        // while the server itself keeps answering.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void waitForToast(String text) {
        // Calling equals on the expected text keeps this false, not throwing, while no toast has
        // been shown yet.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a button of the dialog on screen, once it asks this. */
    private static void answerDialog(String question, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking that the dialog is showing and that its title matches makes a stale or
        // different dialog fail here, before a button on the wrong dialog is tapped.
        assertTrue(dialog.isShowing());
        assertEquals(question, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
    }

    /** Waits for the home's request card to show or to go. */
    private static void waitForRequest(MainActivity main, int visibility) {
        waitFor(() -> main.findViewById(R.id.llRequest).getVisibility() == visibility);
    }

    @Test
    public void aRefusedRequestLowersAcceptanceAndARideCancelledAfterAcceptingCountsAsCancelled() {
        // Runs against a private server, which the finally block swaps back, so the changed counts
        // never reach other tests.
        ownServer();   // the requests change the driver's rates
        try {
            MainActivity main = openMain(DRIVER_MOBILE);
            assertEquals("100%", text(main, R.id.tvAcceptanceRate));
            assertEquals("75%", text(main, R.id.tvCompleteRate));   // 4 requests accepted: 3 rides completed, 1 cancelled
            Map home = (Map) main.getSupportFragmentManager().findFragmentById(R.id.content);
            CancelData reason = new CancelData(3, "Pickup is too far away", 1);   // as the cancel-reason sheet gives it
            main.findViewById(R.id.btnOnline).performClick();
            // The requests are only pushed once the online flag is saved, so they reach a driver
            // the app treats as online.
            waitFor(() -> SharedHelper.getBoolKey(main, "is_online"));
            push(MainApi.requestRide(server, DRIVER_MOBILE));
            // The card must be up before the reason is given: the same call counts as a refusal
            // while the request waits, and as a cancellation once it is accepted.
            waitForRequest(main, View.VISIBLE);
            home.getCancelReason(reason);   // refused while it waits
            waitForRequest(main, View.GONE);
            push(MainApi.requestRide(server, DRIVER_MOBILE));
            waitForRequest(main, View.VISIBLE);
            main.findViewById(R.id.btnAccept).performClick();
            waitFor(() -> main.findViewById(R.id.llStartRide).getVisibility() == View.VISIBLE);
            home.getCancelReason(reason);   // cancelled after accepting
            waitForRequest(main, View.GONE);
            // Worked figures: the driver starts with 4 requests sent, all accepted, and 3
            // completed. After the two pushed requests there are 6 sent and 5 accepted, so 5/6 =
            // 83.3% shows as 83%. Completed stays 3 of the 5 accepted, which is 60%, and the
            // cancelled count goes from 1 to 2.
            waitFor(() -> text(main, R.id.tvAcceptanceRate).equals("83%") && text(main, R.id.tvCompleteRate).equals("60%"));

            Fragment screen = open(main, R.id.acceptanceLayout, AcceptanceDetailsFragment.class);
            waitFor(() -> text(main, R.id.tvTripReqSentCount).length() > 0);
            assertTrue(texts(main).contains("Acceptance details"));
            // The details screen has a view with the header's id, so it is looked up in the
            // fragment's view. The activity-wide text helper could return the header's figure
            // instead.
            assertEquals("83%", ((TextView) screen.requireView().findViewById(R.id.tvAcceptanceRate)).getText().toString());
            assertEquals("5", text(main, R.id.tvTotalAccepted));
            assertEquals("6", text(main, R.id.tvTripReqSentCount));

            screen = open(main, R.id.completeLayout, CompletionDetailsFragment.class);
            waitFor(() -> text(main, R.id.tvTripsCount).length() > 0);
            assertTrue(texts(main).contains("Completion details"));
            assertEquals("60%", ((TextView) screen.requireView().findViewById(R.id.tvCompletionRateD)).getText().toString());
            assertEquals("3", text(main, R.id.tvTripsCount));
            assertEquals("2", text(main, R.id.tvCancelTripsCount));

            main.findViewById(R.id.llMyTrips).performClick();   // My trips lists the cancelled ride, not the refused one
            waitFor(() -> main.findViewById(R.id.tvCancelledTrips) != null);
            main.findViewById(R.id.tvCancelledTrips).performClick();
            // The cancelled ride's booking must show together with its reason. The refused request
            // never became a trip, so its booking is absent.
            waitFor(() -> texts(main).contains("BK1002"));
            assertTrue(texts(main).contains("Pickup is too far away"));
            assertFalse(texts(main).contains("BK1001"));
        } finally {
            backToSharedServer();
        }
    }

    @Test
    public void acceptanceOfADriverWhoWasSentNoRequestsSaysSo() {
        // This driver has been sent no requests this week, so the screen only raises a toast and
        // leaves the counts blank.
        MainActivity main = openMain("01711111111");
        open(main, R.id.acceptanceLayout, AcceptanceDetailsFragment.class);
        waitForToast("No trip requests have been sent to you this week");
        assertEquals("", text(main, R.id.tvTripReqSentCount));
    }

    @Test
    public void acceptanceAnsweredAfterTheScreenIsClosedIsDropped() {
        signIn();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> text(app.get(), R.id.tvAcceptanceRate).length() > 0);
        app.get().findViewById(R.id.acceptanceLayout).performClick();
        // Running the pending transaction starts the fragment at once, so its request and loader
        // go out before the activity is torn down below.
        app.get().getSupportFragmentManager().executePendingTransactions();  // the counts are asked for
        app.pause().stop().destroy();  // the system closes the app's screen before the answer
        // The answer that arrives after the screen is destroyed must still leave the loader
        // hidden. The test passes only if that happens without a crash.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void completionDetailsWithoutNetworkSayThereIsNoConnection() {
        MainActivity main = openMain(DRIVER_MOBILE);
        loseNetwork();
        open(main, R.id.completeLayout, CompletionDetailsFragment.class);
        // Read from resources, so the check holds whatever the message's wording is.
        String message = main.getString(R.string.something_went_wrong_net);
        waitFor(() -> texts(main).contains(message));
        // Nothing is written into the counts when the request never reaches the server.
        assertEquals("", text(main, R.id.tvTripsCount));
    }

    @Test
    public void hoursChartPlotsEachDayOfThisWeekInHours() throws Exception {
        MainActivity main = openMain(DRIVER_MOBILE);
        // The header's total hours, read before the chart opens, is what the chart's points must
        // add up to.
        String total = text(main, R.id.tvHoursRate);
        StatsGraphDataFragment screen = open(main, R.id.hoursLayout, StatsGraphDataFragment.class);
        LineChart chart = screen.requireView().findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null);
        assertTrue(texts(main).contains("Hours this week"));
        assertEquals(total, ((TextView) screen.requireView().findViewById(R.id.tvTotalHoursStats)).getText().toString());

        // Asks the server the same question the chart asked, with the same token. The chart is
        // then compared against the raw answer rather than fixed numbers.
        HttpURLConnection answer = (HttpURLConnection) new URL(server.url() + "/api/provider/get_current_week_hours").openConnection();
        answer.setRequestProperty("Authorization", "Bearer " + SharedHelper.getKey(main, "access_token"));
        JSONArray days = new JSONObject(new String(answer.getInputStream().readAllBytes(), UTF_8)).getJSONArray("data");
        List<Entry> points = chart.getData().getDataSetByIndex(0).getValues();
        String[] labels = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        assertEquals(7, points.size());
        float sum = 0;
        for (int i = 0; i < 7; i++) {
            String[] hm = days.getJSONObject(i).getString("hours").split(":");   // "H:MM"
            assertEquals(labels[i], chart.getXAxis().getValueFormatter().getFormattedValue(i));
            assertEquals(i, points.get(i).getX(), 0);
            // Each "H:MM" becomes decimal hours: "2:30" gives 2 + 30/60 = 2.5, which must equal
            // the point's y within 0.001.
            assertEquals(Integer.parseInt(hm[0]) + Integer.parseInt(hm[1]) / 60f, points.get(i).getY(), 0.001);
            // DayOfWeek ordinals run from Monday = 0 to Sunday = 6, matching the labels, so every
            // day after today must plot zero hours.
            if (i > LocalDate.now().getDayOfWeek().ordinal()) assertEquals(0, points.get(i).getY(), 0);
            sum += points.get(i).getY();
        }
        assertTrue(sum > 0);
        // The margin is just over 0.05, so a header total rounded to one decimal place still
        // matches the exact sum of minutes. For example, 7.25 hours shown as 7.3 differs by 0.05.
        assertEquals("the total is the graph's hours", Float.parseFloat(total), sum, 0.051);
    }

    @Test
    public void hoursWithoutNetworkSayTheAppCouldNotConnect() {
        MainActivity main = openMain(DRIVER_MOBILE);
        loseNetwork();
        StatsGraphDataFragment screen = open(main, R.id.hoursLayout, StatsGraphDataFragment.class);
        String message = main.getString(R.string.err_internet_conn);
        waitFor(() -> texts(main).contains(message));
        // The chart's data stays null when the hours request never succeeds.
        assertEquals(null, ((LineChart) screen.requireView().findViewById(R.id.chart)).getData());
    }

    @Test
    public void documentsOpenThePersonalAndVehicleInfoScreens() {
        MainActivity main = openMain(DRIVER_MOBILE);
        open(main, R.id.llDocument, DocumentFragment.class);
        assertTrue(texts(main).containsAll(List.of("Documents", "Personal info", "Vehicle info")));
        main.findViewById(R.id.constraintPersonal).performClick();
        // getNextStartedActivity consumes the intent it returns, so the second check sees only the
        // vehicle screen's start.
        assertEquals(UpdatePersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.constraintVehicle).performClick();
        assertEquals(UpdateVehicleInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningLocationSharingOffAsksFirstThenTurnsItOff() {
        MainActivity main = openMain(DRIVER_MOBILE);
        SharedHelper.putKey(main, "is_loc_settings_on", "1");   // as sign-up leaves it
        open(main, R.id.llSettings, AppSettingsFragment.class);
        CompoundButton location = main.findViewById(R.id.swOnOffLoc);
        assertTrue(location.isChecked());
        // The tap raises a confirmation first. The switch state and the saved "0" are checked only
        // after that confirmation is accepted.
        location.performClick();
        answerDialog("Stop sharing your location?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("Location sharing is off");
        assertFalse(location.isChecked());
        assertEquals("0", SharedHelper.getKey(main, "is_loc_settings_on"));
    }

    @Test
    public void turningAppNotificationsOnSavesIt() {
        MainActivity main = openMain(DRIVER_MOBILE);
        open(main, R.id.llSettings, AppSettingsFragment.class);
        CompoundButton notifications = main.findViewById(R.id.swOnOffAppNotif);
        // A fresh preference store holds no notification setting, so the switch starts off.
        assertFalse(notifications.isChecked());
        notifications.performClick();
        waitForToast("App notifications are on");
        assertTrue(notifications.isChecked());
        assertEquals("1", SharedHelper.getKey(main, "alert_notification"));
    }

    @Test
    public void aSettingTurnedWithoutNetworkSwitchesBack() {
        MainActivity main = openMain(DRIVER_MOBILE);
        loseNetwork();
        open(main, R.id.llSettings, AppSettingsFragment.class);
        CompoundButton notifications = main.findViewById(R.id.swOnOffAppNotif);
        notifications.performClick();
        String message = main.getString(R.string.something_went_wrong_net);
        waitFor(() -> texts(main).contains(message));
        // When saving fails, the switch is put back and the preference stays unset, which
        // SharedHelper reads as an empty string.
        assertFalse(notifications.isChecked());
        assertEquals("", SharedHelper.getKey(main, "alert_notification"));
    }

    @Test
    public void nightModeDarkensTheHeader() {
        MainActivity main = openMain(DRIVER_MOBILE);
        Fragment screen = open(main, R.id.llSettings, AppSettingsFragment.class);
        ((CompoundButton) main.findViewById(R.id.swOnOffNightMode)).performClick();
        // No server answer is waited for: the flag is saved and the header recoloured right after
        // the click.
        assertTrue(SharedHelper.getBoolKey(main, "is_dark_theme"));
        int header = ((ColorDrawable) screen.requireView().findViewById(R.id.headerLayout).getBackground()).getColor();
        assertEquals(ContextCompat.getColor(main, R.color.theme), header);
    }

    @Test
    public void choosingBengaliRestartsTheAppInBengaliAndKeepsItAtTheNextStart() {
        MainActivity main = openMain(DRIVER_MOBILE);
        open(main, R.id.llSettings, AppSettingsFragment.class);
        main.findViewById(R.id.radio_btn_bengali).performClick();
        // Choosing a language ends the main screen so the app can start again in it. The next line
        // takes the activity that this start opens.
        assertTrue(main.isFinishing());
        MainActivity restarted = (MainActivity) follow(main);
        open(restarted, R.id.llSettings, AppSettingsFragment.class);
        assertTrue(texts(restarted).contains("সেটিংস"));
        assertTrue(((CompoundButton) restarted.findViewById(R.id.radio_btn_bengali)).isChecked());
        ((BottomNavigationView) restarted.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_earning);
        waitFor(() -> text(restarted, R.id.tv_digital_earnings_today).length() > 0);   // Earn & Pay's daily report loads

        Utilities.changeLanguageTo(AppConstants.ENGLISH_CODE, restarted);  // the next start begins in the device's language
        // Running the application's onCreate again replays a cold start. That start must read the
        // saved choice and bring Bengali back, which the settings title below shows.
        restarted.getApplication().onCreate();
        MainActivity next = openMain(DRIVER_MOBILE);
        open(next, R.id.llSettings, AppSettingsFragment.class);
        assertTrue(texts(next).contains("সেটিংস"));
    }

    @Test
    public void deletingTheAccountSignsOutToTheSplash() {
        // A separate number is used because the account is really removed on the server, and the
        // sign-in attempt at the end then returns null.
        MainActivity main = openMain("01733333333");
        open(main, R.id.llSettings, AppSettingsFragment.class);
        main.findViewById(R.id.tvDeleteAccount).performClick();
        answerDialog("Delete your account?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your account has been deleted");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Deletion also ends the main screen and clears the stored token, so nothing signed in
        // survives the return to the splash.
        assertTrue(main.isFinishing());
        assertEquals("", SharedHelper.getKey(main, "access_token"));
        assertEquals(null, server.signIn("01733333333"));
    }

    @Test
    public void safetyToolsRowOpensSafetyTools() {
        MainActivity main = openMain(DRIVER_MOBILE);
        open(main, R.id.llSettings, AppSettingsFragment.class);
        main.findViewById(R.id.constraint_safety_tools).performClick();
        assertEquals(SafetyToolsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromEachScreenReturnsToTheHomeTab() {
        MainActivity main = openMain(DRIVER_MOBILE);
        // The two arrays are parallel: each drawer item sits at the same index as the fragment
        // type it opens.
        int[] items = {R.id.acceptanceLayout, R.id.completeLayout, R.id.hoursLayout, R.id.llDocument, R.id.llSettings};
        Class<?>[] screens = {AcceptanceDetailsFragment.class, CompletionDetailsFragment.class, StatsGraphDataFragment.class,
                DocumentFragment.class, AppSettingsFragment.class};
        for (int i = 0; i < items.length; i++) {
            // asSubclass checks the type at run time and yields the Class<? extends Fragment> that
            // open requires.
            Fragment screen = open(main, items[i], screens[i].asSubclass(Fragment.class));
            // the loader can't be dismissed: back is tapped once the screen's answer is in
            waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            screen.requireView().findViewById(R.id.imgBackIcon).performClick();
            // Back must restore the home fragment, with the bottom navigation present and the home
            // tab selected, whichever screen was open.
            waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Map);
            assertNotNull(main.findViewById(R.id.navigation_bottom));
            assertEquals(R.id.navigation_home, ((BottomNavigationView) main.findViewById(R.id.navigation_bottom)).getSelectedItemId());
        }
    }
}
