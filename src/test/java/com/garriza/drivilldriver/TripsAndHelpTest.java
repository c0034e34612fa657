/*
 * Robolectric tests that drive the signed-in driver's main screen to the trip lists, a trip's
 * receipt, the offers, the notifications inbox and the help form. Each test builds MainActivity
 * through setup() and reaches a screen by tapping a drawer header view, a bottom navigation item
 * or a drawer menu item. It then waits with waitFor until the expected rows or texts show.
 * Activities that a screen starts are checked through the intent Robolectric recorded and through
 * follow, which hands back the started activity. The trip codes, places and offers asserted here
 * are what the tests' server answers; one test switches to its own server and stops it to see late
 * answers and failures.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.Fragment.Map;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.activity.ActivityHelp;
import com.garriza.drivilldriver.activity.MainActivity;
import com.garriza.drivilldriver.activity.RideDetails;
import com.garriza.drivilldriver.ui.activity.notifications.NotificationsActivity;
import com.garriza.drivilldriver.ui.activity.support.SupportInboxActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My trips, offers and news, the inbox and help, from the main screen's drawer and bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class TripsAndHelpTest extends AppTest {

    /**
     * Runs before every test, so each screen opens as a signed-in driver; the test that switches
     * servers signs in a second time after switching.
     */
    @Before
    public void signedIn() {
        signIn();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and first fragment
     * exist before a test taps anything.
     */
    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The drawer's entries here are views inside header view 0, not menu items, so they are
     * clicked directly and the drawer never has to be opened.
     */
    private static void tapDrawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id).performClick();
    }

    /**
     * Returns whatever fragment sits in R.id.content, or null if there is none; the inbox and
     * contact tests expect Map to stay there while another activity opens.
     */
    private static Fragment shown(MainActivity main) {
        waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits for the list to show rows and returns it. */
    private static RecyclerView rowsOf(Activity activity, int id) {
        // All three checks are needed: the list view may not exist yet, its adapter may not be set
        // yet, and an empty adapter still means the answer has not arrived.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        // Looked up again because the list found inside the wait's lambda cannot leave it.
        return activity.findViewById(id);
    }

    @Test
    public void myTripsListsPastUpcomingAndCancelledTripsAndOpensAPastTripsReceipt() throws Exception {
        MainActivity main = openMain();
        tapDrawerItem(main, R.id.llMyTrips);
        RecyclerView trips = rowsOf(main, R.id.rvTrips);
        List<String> past = texts(main);
        // indexOf gives -1 for a missing code, so without the second check a missing BK103 (-1)
        // would still count as coming before BK101.
        assertTrue(past.toString(), past.indexOf("BK103") < past.indexOf("BK101") && past.indexOf("BK103") >= 0);
        assertTrue(past.toString(), past.contains("Mirpur 10 Circle, Dhaka to Motijheel Commercial Area, Dhaka"));

        // Each tab reloads the same list; waiting for a code only that tab shows (BK201 upcoming,
        // BK202 cancelled) proves the switch happened.
        main.findViewById(R.id.tvUpcomingTrips).performClick();
        waitFor(() -> texts(main).contains("BK201"));
        main.findViewById(R.id.tvCancelledTrips).performClick();
        waitFor(() -> texts(main).contains("BK202"));
        assertTrue(texts(main).contains("Rider is not reachable"));

        // Waiting for BK102 makes sure the past list is back before a row is clicked.
        main.findViewById(R.id.tvPastTrips).performClick();
        waitFor(() -> texts(main).contains("BK102"));
        // Child 1 is the second laid-out row; the extras checked below require it to be trip 102.
        trips.getChildAt(1).performClick();
        // peek leaves the intent queued, so follow(main) can still start the receipt from it.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals("past_trips", next.getStringExtra("tag"));
        // post_value is a JSON string, so it is parsed to read the trip id.
        assertEquals(102, new JSONObject(next.getStringExtra("post_value")).getInt("id"));
        Activity receipt = follow(main);
        assertTrue(receipt instanceof RideDetails);
        waitFor(() -> texts(receipt).contains("Road 11, Banani, Dhaka"));
    }

    @Test
    public void aTripsReceiptShowsWhenTheRiderHasNotRatedTheTrip() {
        // BK101 is rated by the driver alone, BK103 by no one yet
        for (int id : new int[]{101, 103}) {
            // Builds the receipt directly with the same extras a row click sends, with only the id
            // in post_value.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RideDetails.class)
                    .putExtra("tag", "past_trips").putExtra("post_value", "{\"id\":" + id + "}");
            Activity receipt = Robolectric.buildActivity(RideDetails.class, intent).setup().get();
            // Relies on the screen having shown a dialog, as getLatestDialog gives null when none
            // was shown; the wait ends once that dialog is dismissed.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Trip 101 must show Gulshan 2 Circle and trip 103 Motijheel Commercial Area; the
            // texts are the failure message so a miss shows what was on screen.
            assertTrue(texts(receipt).toString(), texts(receipt).contains(id == 101 ? "Gulshan 2 Circle, Dhaka" : "Motijheel Commercial Area, Dhaka"));
        }
    }

    @Test
    public void offersListTheValidOffersClearsTheBadgeAndOpenAnOffersLink() {
        // Both keys are written before the activity is built, so MainActivity reads a pending
        // count of 2 when it creates its badge.
        SharedHelper.putBoolKey(RuntimeEnvironment.getApplication(), "offer_news_push", true);
        SharedHelper.putKey(RuntimeEnvironment.getApplication(), "offer_news_push_count", 2);
        MainActivity main = openMain();
        assertEquals("2", ((TextView) main.findViewById(R.id.badge_text_number)).getText().toString());

        ((BottomNavigationView) main.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_email);
        RecyclerView offers = rowsOf(main, R.id.rvCouponList);
        texts(main);
        assertEquals(2, offers.getAdapter().getItemCount());
        // Opening the offers removes the badge view and resets the stored count, so the badge
        // would not show again on the next start.
        assertNull(main.findViewById(R.id.badge_text_number));
        assertEquals(0, SharedHelper.getIntKey(main, "offer_news_push_count"));

        // The first of the two offers opens its link as an ACTION_VIEW intent; getNext removes
        // that intent from the queue.
        offers.getChildAt(0).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.app-host.example/offers/eid20", browser.getDataString());
    }

    @Test
    public void offersThatAnswerOrFailAfterTheScreenIsClosedAreDropped() {
        ownServer();
        signIn();
        try {
            // The first pass has the server answer after the screen is gone, the second stops the
            // server so the request fails after it is gone.
            for (boolean serverUp : new boolean[] {true, false}) {
                ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
                waitFor(() -> true);
                // Stopped before the tap, so the offers request made by the tap is the one that
                // fails.
                if (!serverUp) server.stop();
                tapDrawerItem(app.get(), R.id.llNewOffer);
                app.get().getSupportFragmentManager().executePendingTransactions();  // the offers are asked for
                app.pause().stop().destroy();  // the system closes the app's screen before the answer
                // The test has no assertion of its own: it passes when neither the late answer nor
                // the failure throws once the activity is destroyed.
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // In finally so the later tests get the shared server back even when a pass throws.
            backToSharedServer();
        }
    }

    @Test
    public void inboxOpensTheNotificationsListAndLeavesTheHomeScreen() {
        MainActivity main = openMain();
        tapDrawerItem(main, R.id.llInbox);
        // The inbox opens another activity and leaves Map in the content frame rather than
        // swapping fragments.
        assertTrue(shown(main) instanceof Map);
        Activity notifications = follow(main);
        assertTrue(notifications instanceof NotificationsActivity);
        waitFor(() -> texts(notifications).contains("Please keep your driving licence and vehicle papers up to date."));
    }

    @Test
    public void helpSendsARequestOnAChosenSubjectThatTheSupportInboxLists() {
        MainActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        waitFor(() -> texts(main).contains("support@company.example"));
        main.findViewById(R.id.btnGetHelp).performClick();
        Activity help = follow(main);

        pickSubject(help, "Lost and found");
        ((EditText) help.findViewById(R.id.etDescription)).setText("A rider left a bag in my car on trip BK103.");
        help.findViewById(R.id.btnSubmit).performClick();
        // A successful submit finishes the help activity, so its finishing marks the request as
        // sent.
        waitFor(help::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thanks, we got your request"));

        // The help activity is opened a second time from main to reach the support inbox, which
        // must list the subject just sent.
        main.findViewById(R.id.btnGetHelp).performClick();
        Activity again = follow(main);
        again.findViewById(R.id.ll_support_index).performClick();
        Activity inbox = follow(again);
        assertTrue(inbox instanceof SupportInboxActivity);
        waitFor(() -> texts(inbox).contains("Lost and found"));
    }

    @Test
    public void helpRequestWithoutASubjectIsRefused() {
        MainActivity main = openMain();
        tapDrawerItem(main, R.id.llContactUs);
        assertTrue(shown(main) instanceof Map);
        Activity help = follow(main);
        assertTrue(help instanceof ActivityHelp);
        ((EditText) help.findViewById(R.id.etDescription)).setText("My fare is wrong.");
        help.findViewById(R.id.btnSubmit).performClick();
        // Checked right after the click with no wait, so the refusal is expected to happen within
        // the click, with the activity left open.
        assertEquals("Please choose a subject", ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());
    }

    /** Opens the subject popup once the subjects have loaded, and taps the one with this text. */
    private static void pickSubject(Activity help, String subject) {
        // The subjects are loaded behind a dialog; the popup is only opened once that dialog is
        // gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        help.findViewById(R.id.etSubject).performClick();
        // Robolectric's window manager lists every window added to it; the last one is the subject
        // popup the click just opened.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(help.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View popup = windows.get(windows.size() - 1);
        // The popup's window is not laid out here on its own, and its RecyclerView only creates
        // rows during layout, so it is measured 1080 wide and at most 1920 high and laid out by
        // hand.
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, 1080, popup.getMeasuredHeight());
        ViewGroup rows = popup.findViewById(R.id.rvPropertiesList);
        // Only rows laid out within that height are children, so the subject must be among them;
        // every matching row is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.tv_list_name);
            if (row.getText().toString().equals(subject)) row.performClick();
        }
        // Choosing a row writes its text into etSubject, which is what the submit reads.
        assertEquals(subject, ((TextView) help.findViewById(R.id.etSubject)).getText().toString());
    }
}
