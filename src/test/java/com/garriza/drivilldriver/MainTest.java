/*
 * Exercises the main screen's drawer, home card, ride flow, sign-out, pushes and sharing, each
 * test against a backend server of its own. Setup signs in and fills the rest of the session keys
 * the screen reads. openMain waits for the current-ride load to finish, and acceptedRide chains
 * going online, a pushed request and its acceptance, so later steps start from the OTP card.
 * Server-side changes go through MainApi and reach the app by push(). Assertions read views,
 * shared preferences, toasts and the intents Robolectric records.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.FCM.MyFirebaseMessagingService;
import com.garriza.drivilldriver.Fragment.DocumentFragment;
import com.garriza.drivilldriver.Fragment.Map;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.activity.MainActivity;
import com.garriza.drivilldriver.ui.activity.SigninUI.SignInPhoneActivity;
import com.garriza.drivilldriver.ui.activity.notifications.NotificationsActivity;
import com.garriza.drivilldriver.ui.fragment.offernews.NewOffer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.zoho.livechat.android.ZohoLiveChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import server.MainApi;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Each test gets a stand-in of its own, since rides and the online state change it; the shared one is kept. */
    @Before
    public void signedInOnAFreshServer() {
        // The fresh server must be in place before signIn, so that the session is made on the
        // server this test uses.
        ownServer();
        signIn();
        SharedHelper.putKey(app, "user_id", "1");   // the rest of what sign-in leaves
        SharedHelper.putKey(app, "first_name", "Karim");
        SharedHelper.putKey(app, "last_name", "Hossain");
        SharedHelper.putKey(app, "rating", "4.5");
        SharedHelper.putKey(app, "avatar", server.url() + "/storage/provider/1.png");
        // Reports the draw-over-other-apps permission as granted for every test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void backToTheSharedServer() {
        // Restores the shared server after each test, so later tests do not run against this
        // test's server.
        backToSharedServer();
    }

    private MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The current-ride progress bar is hidden once that load is done, so the screen is settled
        // before a test acts on it.
        waitFor(() -> main.findViewById(R.id.progress_current_ride_info).getVisibility() == View.GONE);
        return main;
    }

    private static void goOnline(MainActivity main) {
        main.findViewById(R.id.btnOnline).performClick();
        // The online bottom sheet appears only after the change has gone through.
        waitFor(() -> main.findViewById(R.id.llDriverOnlineBottomSheet).getVisibility() == View.VISIBLE);
    }

    /** Online, a request pushed and accepted: the card asks for the rider's OTP. */
    private MainActivity acceptedRide() {
        MainActivity main = openMain();
        goOnline(main);
        // The ride request created on the server is delivered to the app by push(); the card then
        // shows the request.
        push(MainApi.requestRide(server, DRIVER_MOBILE));
        waitFor(() -> main.findViewById(R.id.llRequest).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> main.findViewById(R.id.llStartRide).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void mainScreenShowsTheDriversHeaderAndBadgeAndItsItemsOpenTheirScreens() {
        // With offer-news pushes flagged and a stored count of 3, the badge must show "3".
        SharedHelper.putKey(app, "offer_news_push", true);
        SharedHelper.putKey(app, "offer_news_push_count", 3);
        MainActivity main = openMain();
        main.findViewById(R.id.btnMenu).performClick();
        // the drawer slides in as frames are drawn, which Robolectric doesn't do: settle it where the slide ends
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(main.getMainLooper()).idle();
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Karim Hossain"));
        assertTrue(texts.toString(), texts.contains("Approved"));
        assertTrue(texts.toString(), texts.contains("(4.5)"));
        assertEquals("100%", ((TextView) main.findViewById(R.id.tvAcceptanceRate)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.badge_text_number)).getText().toString());

        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.llInbox).performClick();
        shadowOf(main.getMainLooper()).idle();
        // The inbox item starts an activity rather than swapping a fragment, so the recorded next
        // intent is checked instead.
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        header.findViewById(R.id.llDocument).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DocumentFragment);
        // The chosen drawer item is marked in the lite-blue color.
        assertEquals(ContextCompat.getColor(main, R.color.lite_blue_color), ((TextView) header.findViewById(R.id.tvDocument)).getCurrentTextColor());

        header.findViewById(R.id.llHome).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Map);
        main.findViewById(R.id.navigation_email).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewOffer);
        assertEquals(R.id.navigation_email, ((BottomNavigationView) main.findViewById(R.id.navigation_bottom)).getSelectedItemId());
    }

    @Test
    public void backFromMyTripsReturnsToTheHome() {
        MainActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.llMyTrips).performClick();
        shadowOf(main.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Map);
        // Going back lands on the home map with the offline bottom sheet showing, which is the
        // state of a driver who has not gone online.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llDriverOfflineBottomSheet).getVisibility());
    }

    @Test
    public void theDriverGoesOnlineAndOfflineFromTheHome() {
        // A finished card ride at 00:01 on this week's Monday adds one ride to the weekly count
        // checked below.
        MainApi.rideFinished(server, DRIVER_MOBILE, LocalDate.now().with(DayOfWeek.MONDAY).atTime(0, 1), "CARD");
        MainActivity main = openMain();
        assertTrue(texts(main).contains("You are offline"));
        goOnline(main);
        // Going online is also stored in shared preferences under "is_online".
        assertTrue(SharedHelper.getBoolKey(app, "is_online"));
        // the week's rides: the seeded ones of today and the one at the week's start
        assertEquals("4 Rides", ((TextView) main.findViewById(R.id.tv_weekly_status_online)).getText().toString());
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Online") && texts.contains("Go offline"));

        main.findViewById(R.id.btnOnline).performClick();
        waitFor(() -> main.findViewById(R.id.llDriverOfflineBottomSheet).getVisibility() == View.VISIBLE);
        assertFalse(SharedHelper.getBoolKey(app, "is_online"));
        assertTrue(texts(main).contains("Go online"));
    }

    @Test
    public void aRideRequestPushShowsTheRequestWhichTheDriverAcceptsAndStartsWithTheRidersOtp() {
        MainActivity main = acceptedRide();
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Rahim Uddin") && texts.contains("From: Farmgate, Dhaka"));
        assertEquals("ACCEPTED", SharedHelper.getKey(app, "CURRENT_STATUS"));
        assertTrue(((TextView) main.findViewById(R.id.tvTotalEarn)).getText().toString().startsWith("\u09F3 "));

        ((EditText) main.findViewById(R.id.etRiderOtp)).setText(String.valueOf(MainApi.riderOtp(server, DRIVER_MOBILE)));
        main.findViewById(R.id.btnStartRide).performClick();
        waitFor(() -> texts(main).contains("Ride in progress"));
        // CURRENT_STATUS moves from ACCEPTED to STARTED once the server accepts the OTP.
        assertEquals("STARTED", SharedHelper.getKey(app, "CURRENT_STATUS"));
    }

    @Test
    public void theDriverCancelsARequestWithAReason() {
        MainActivity main = openMain();
        goOnline(main);
        push(MainApi.requestRide(server, DRIVER_MOBILE));
        waitFor(() -> main.findViewById(R.id.llRequest).getVisibility() == View.VISIBLE);
        assertEquals("100%", ((TextView) main.findViewById(R.id.tvAcceptanceRate)).getText().toString());
        main.findViewById(R.id.btnCancelRide).performClick();
        shadowOf(main.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
        Dialog sheet = ((DialogFragment) home.getChildFragmentManager().findFragmentByTag("cancel_reason")).getDialog();
        RecyclerView reasons = sheet.findViewById(R.id.rvCancels);
        waitFor(() -> reasons.getAdapter() != null);
        View root = sheet.getWindow().getDecorView();
        // RecyclerView creates its rows only during layout, which Robolectric does not run for the
        // sheet on its own. Measuring the root at 1080 wide and at most 1920 tall, then laying it
        // out, makes getChildAt return rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        assertEquals("Rider is not reachable", ((TextView) reasons.getChildAt(0).findViewById(R.id.tvCancels)).getText().toString());
        // Picks the second reason in the list; confirming then sends the cancellation.
        reasons.getChildAt(1).performClick();
        sheet.findViewById(R.id.btnConfirmCancel).performClick();

        waitFor(() -> main.findViewById(R.id.llRequest).getVisibility() == View.GONE);
        assertFalse(sheet.isShowing());
        // Cancelling clears the stored ride status to the empty string.
        assertEquals("", SharedHelper.getKey(app, "CURRENT_STATUS"));
        // a refused offer lowers the acceptance rate
        waitFor(() -> !((TextView) main.findViewById(R.id.tvAcceptanceRate)).getText().toString().equals("100%"));
    }

    @Test
    public void aWrongStartOtpIsRefused() {
        MainActivity main = acceptedRide();
        // Picks a wrong code that stays four digits: 1000 becomes 1001, and any other code becomes
        // one less, as 4821 becomes 4820.
        int otp = MainApi.riderOtp(server, DRIVER_MOBILE);
        ((EditText) main.findViewById(R.id.etRiderOtp)).setText(String.valueOf(otp == 1000 ? 1001 : otp - 1));
        main.findViewById(R.id.btnStartRide).performClick();
        waitFor(() -> texts(main).contains("The OTP is not correct"));
        // A refused OTP leaves the ride in ACCEPTED.
        assertEquals("ACCEPTED", SharedHelper.getKey(app, "CURRENT_STATUS"));
    }

    @Test
    public void theWeeklyGoalShowsAtStartAndAfterANewGoalPush() {
        MainActivity main = openMain();
        waitFor(() -> main.findViewById(R.id.ll_goal_weekly_offline).getVisibility() == View.VISIBLE);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("5% Cashback") && texts.contains("15% Cashback") && texts.contains("20"));

        // A new goal pushed from the server must update the card without the screen being
        // reopened.
        push(MainApi.addGoal(server, DRIVER_MOBILE, 30, 20));
        waitFor(() -> texts(main).contains("20% Cashback"));
    }

    @Test
    public void signingOutConfirmedEndsTheSessionAndOpensSignIn() {
        MainActivity main = openMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.llSignOut).performClick();
        // Signing out asks for confirmation first; the latest dialog is that confirmation.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity, starts sign-in and clears the access token.
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedHelper.getKey(app, "access_token"));
    }

    @Test
    public void signingOutIsRefusedDuringARide() {
        MainActivity main = acceptedRide();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.llSignOut).performClick();
        // During an accepted ride the sign-out item only shows this toast, and the activity stays
        // open.
        assertEquals("Unable to perform this action", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushesRaiseTheBadgePostANotificationWakeTheMainScreenAndStoreTheToken() throws Exception {
        MainActivity main = openMain();
        // An offer-news push raises the badge from nothing to 1.
        push(java.util.Map.of("type", "new_offer_news", "message", "Eid bonus: 10% off the service fee"));
        shadowOf(main.getMainLooper()).idle();
        assertEquals("1", ((TextView) main.findViewById(R.id.badge_text_number)).getText().toString());

        push(java.util.Map.of("type", "drivill_paid_to_driver", "message", "Drivill paid you 500"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification paid = null, offer = null;
        // Notifications are told apart by their big text; both the offer and the payment
        // notification must have been posted.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
            if ("Drivill paid you 500".equals(text)) paid = n;
            if (text.startsWith("Eid bonus")) offer = n;
        }
        assertNotNull(paid);
        Intent opens = shadowOf(paid.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The payment notification opens the main screen with the push extra set to true.
        assertTrue(opens.getBooleanExtra("push", false));

        push(java.util.Map.of("sinch", "{\"call\":\"incoming\"}"));   // a call's push wakes the main screen
        Intent woken = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), woken.getComponent().getClassName());
        // Starting an activity from outside an activity, as a messaging service does, needs
        // FLAG_ACTIVITY_NEW_TASK, which is checked here.
        assertTrue((woken.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        offer.contentIntent.send();   // a tap on one notification leaves the other one working
        // send() throws PendingIntent.CanceledException for a cancelled intent. Both sends
        // completing shows that posting one notification left the other's intent usable.
        paid.contentIntent.send();

        // setupService creates the messaging service so the token callback can be called directly;
        // the new token must then be stored as device_token.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-from-fcm");
        assertEquals("token-from-fcm", SharedHelper.getKey(app, "device_token"));
    }

    @Test
    public void theDriverSharesTheAppAndOpensLiveChat() {
        MainActivity main = openMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        // Sharing goes out as ACTION_SEND, whose text must end with the fixed suffix checked next.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" -via Drivill Driver"));

        drawer.getHeaderView(0).findViewById(R.id.llLiveHelp).performClick();
        // Live help shows the chat library's unavailable message as a toast.
        assertEquals(ZohoLiveChat.UNAVAILABLE, ShadowToast.getTextOfLatestToast());
    }
}
