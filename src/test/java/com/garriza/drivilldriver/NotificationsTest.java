/*
 * Robolectric tests for the driver's notifications list and the ride details screen it opens. Each
 * test starts signed in, opens NotificationsActivity and waits for its list to be filled, then
 * reads the on-screen texts. The tests check that the general notice sits above the ride
 * notification, that tapping the ride row starts RideDetails with that ride's receipt, and that
 * details for an unknown request show the retry message while the content stays hidden.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.activity.RideDetails;
import com.garriza.drivilldriver.ui.activity.notifications.NotificationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTest {

    @Before
    public void signedIn() {
        // Runs before every test, so each screen is built after the driver is signed in.
        signIn();
    }

    private Activity openNotifications() {
        Activity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvNotifications);
        // Returning only once the adapter is set lets callers read or click rows without racing
        // the load.
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void notificationsListShowsTheDriversNotificationsNewestFirst() {
        List<String> texts = texts(openNotifications());
        assertTrue(texts.toString(), texts.contains("Notifications"));
        int notice = texts.indexOf("Please keep your driving licence and vehicle papers up to date.");
        int ride = -1;
        // Keeps the last index whose text starts with the trip label, so ride ends as the lowest
        // matching row, or -1 if none. With the notice at 1 and the trip at 3 the assertion
        // passes; a missing trip or a trip above the notice fails it.
        for (int i = 0; i < texts.size(); i++) if (texts.get(i).startsWith("Trip BK102")) ride = i;
        assertTrue(texts.toString(), notice >= 0 && ride > notice);
    }

    @Test
    public void tappingARideNotificationOpensItsReceipt() {
        Activity notifications = openNotifications();
        RecyclerView list = notifications.findViewById(R.id.rvNotifications);
        // Reading the texts draws the screen, so the list has child views before getChildAt(1)
        // picks the second row, which the ordering test shows is the ride.
        texts(notifications);
        list.getChildAt(1).findViewById(R.id.rlNotifClick).performClick();

        Activity receipt = follow(notifications);
        assertTrue(receipt instanceof RideDetails);
        // The details container only turns visible once the receipt has loaded, so the texts are
        // read after that.
        waitFor(() -> receipt.findViewById(R.id.llParent).getVisibility() == View.VISIBLE);
        List<String> texts = texts(receipt);
        assertTrue(texts.toString(), texts.contains("BK102"));
        assertTrue(texts.toString(), texts.contains("Rahim Uddin"));
        assertTrue(texts.toString(), texts.contains("Total Amt Received \u09F3 260"));
        assertTrue(texts.toString(), texts.contains("Card"));
    }

    @Test
    public void receiptOfAnUnknownRideSaysPleaseTryAgain() {
        // Request id 999 matches no ride on the backend, so loading the details fails.
        Intent intent = new Intent().putExtra("post_value", "{\"request_id\": 999}").putExtra("tag", "notifications");
        Activity receipt = Robolectric.buildActivity(RideDetails.class, intent).setup().get();
        String message = receipt.getString(R.string.please_try_again);
        waitFor(() -> texts(receipt).contains(message));
        // Waiting for the retry message first means the container check runs after the failed
        // load, which must leave it GONE.
        assertEquals(View.GONE, receipt.findViewById(R.id.llParent).getVisibility());
    }
}
