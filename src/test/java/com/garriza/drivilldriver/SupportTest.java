/*
 * Checks the support inbox and chat room against the tickets the signed-in driver already has: one
 * open and one closed, each identified by its subject. Tests find inbox rows by subject text,
 * follow a click into the chat screen, and read chat bubbles by child position in the
 * RecyclerView. Each bubble's on-screen x position tells the driver's own messages, which reach
 * the right edge, from support's, which start at the left.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.ui.activity.support.SupportInboxActivity;
import com.garriza.drivilldriver.ui.activity.support.chatroom.SupportChatRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTest {

    /**
     * Subjects of the two tickets the inbox must show; the open one is expected to be listed above
     * the closed one.
     */
    private static final String OPEN = "Fare of trip BK101 missing from my earnings";
    private static final String CLOSED = "Rider left a phone charger in my car";

    @Before
    public void signedIn() {
        signIn();
    }

    /** The inbox as the help screen's "support inbox" opens it (no extras), once its tickets are shown. */
    private Activity openInbox() {
        Activity inbox = Robolectric.buildActivity(SupportInboxActivity.class).setup().get();
        waitFor(() -> texts(inbox).contains(OPEN));
        return inbox;
    }

    /**
     * Only the rows currently attached are scanned, so a subject that is scrolled out of view is
     * never tapped; the subject is read from tv_passenger_email, and the click goes to ll_chat.
     */
    private void tap(Activity inbox, String subject) {
        RecyclerView list = inbox.findViewById(R.id.rv_support_inbox);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_passenger_email)).getText().toString().equals(subject)) {
                row.findViewById(R.id.ll_chat).performClick();
            }
        }
    }

    private Activity openTicket() {
        Activity inbox = openInbox();
        tap(inbox, OPEN);
        Activity chat = follow(inbox);
        assertTrue(chat instanceof SupportChatRoomActivity);
        RecyclerView lines = chat.findViewById(R.id.rv_support_chat);
        // Waits until at least two bubbles are attached, since the tests read positions 0 and 1.
        waitFor(() -> texts(chat).size() > 0 && lines.getChildCount() >= 2);
        return chat;
    }

    private static TextView bubble(Activity chat, int position) {
        RecyclerView lines = chat.findViewById(R.id.rv_support_chat);
        // The position is a child index, which matches the adapter position only while the list
        // shows its rows from the top.
        return lines.getChildAt(position).findViewById(R.id.tv_incoming_msg);
    }

    @Test
    public void inboxShowsTheTicketsWithSubjectAndTime() {
        List<String> texts = texts(openInbox());
        int open = texts.indexOf(OPEN), closed = texts.indexOf(CLOSED);
        assertTrue(texts.toString(), open >= 0 && closed > open);
        // The text right after each subject is its time in yyyy-MM-dd HH:mm:ss form.
        assertTrue(texts.toString(), texts.get(open + 1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Because that format is fixed-width, comparing the strings orders the times, so the
        // closed ticket, listed lower, must have the earlier time.
        assertTrue(texts.toString(), texts.get(closed + 1).compareTo(texts.get(open + 1)) < 0);
    }

    @Test
    public void aClosedTicketIsRefused() {
        Activity inbox = openInbox();
        tap(inbox, CLOSED);
        waitFor(() -> texts(inbox).contains("Ridely Support has closed this issue!"));
        assertNull(shadowOf(inbox).getNextStartedActivity());
    }

    @Test
    public void anOpenTicketShowsSupportsAndOwnMessagesOnTwoSides() {
        Activity chat = openTicket();
        TextView own = bubble(chat, 0), support = bubble(chat, 1);
        assertEquals("The fare of trip BK101 is not in my earnings yet.", own.getText().toString());
        assertEquals("Thanks, we are checking trip BK101 and will add its fare.", support.getText().toString());
        int[] ownAt = new int[2], supportAt = new int[2];
        own.getLocationInWindow(ownAt);
        support.getLocationInWindow(supportAt);
        // Support's bubble must start within 100 px of the left edge, and the driver's bubble must
        // end beyond x = 980.
        assertTrue(supportAt[0] < 100 && ownAt[0] + own.getWidth() > 980);
    }

    @Test
    public void aReplyIsSentAndAppearsInTheConversation() {
        Activity chat = openTicket();
        RecyclerView lines = chat.findViewById(R.id.rv_support_chat);
        int before = lines.getAdapter().getItemCount();
        // Sending with an empty field brings up the "Enter msg" prompt instead of adding a line.
        chat.findViewById(R.id.iv_send).performClick();
        waitFor(() -> texts(chat).contains("Enter msg"));

        ((EditText) chat.findViewById(R.id.et_support_chat)).setText("I have sent the trip receipt.");
        chat.findViewById(R.id.iv_send).performClick();
        waitFor(() -> lines.getAdapter().getItemCount() == before + 1);
        texts(chat);
        // The reply is appended last, so it sits at the old item count.
        TextView reply = bubble(chat, before);
        assertEquals("I have sent the trip receipt.", reply.getText().toString());
        int[] at = new int[2];
        reply.getLocationInWindow(at);
        assertTrue(at[0] + reply.getWidth() > 980);
    }
}
