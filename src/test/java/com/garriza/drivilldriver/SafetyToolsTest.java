/*
 * Tests the safety tools screen and the contact picker it starts, against a server started afresh
 * for each test. Trusted contacts, the auto-share switch and deletions all go through that server.
 * The picker reads contacts from PhoneBook, a content provider registered under the contacts
 * authority so the app's queries reach it. Helpers open safety tools, open the picker from it with
 * read-contacts granted, and tap list rows by name. The picker's result is handed to safety tools
 * by hand, and tests that change PhoneBook's static list restore it.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.activity.FollowMyRideFragment;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.ui.activity.contacts.AllContactsActivity;
import com.garriza.drivilldriver.ui.activity.safetytools.SafetyToolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SafetyToolsTest extends AppTest {

    /** The device's phone book as the picker queries it (Phone.CONTENT_URI): one phone row per contact. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static and writable, so a test can swap in another book before the provider is queried.
         * The numbers here carry brackets, dashes and spaces.
         */
        static String[][] contacts = {{"Zara Khan", "(017) 333-33333"}, {"Bilal Ahmed", "01744444444"},
                {"Mina Das", "01755 555555"}};

        @Override
        public boolean onCreate() {
            // Returning true tells the system the provider has loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built on the caller's projection. RowBuilder.add by column name skips
            // columns not in it, so each query gets only the columns it asked for. The uri,
            // selection and order are ignored, so every query sees all rows in array order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < contacts.length; i++) {
                // Contact ids start at 1, one per array row, so each row is a separate contact.
                cursor.newRow().add(Phone.CONTACT_ID, (long) i + 1).add(Phone.DISPLAY_NAME, contacts[i][0])
                        .add(Phone.NUMBER, contacts[i][1]).add(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A fresh stand-in per test: the seeded driver has two trusted contacts and auto-share off. */
    @Before
    public void freshServerSignedIn() {
        // Restarting gives every test the seeded data free of changes made by earlier tests. Port
        // 0 lets the system pick a free port.
        server.stop();
        server = BackendServer.start(0);
        // The app takes the server's address from this property, so it is set before signIn and
        // before any screen is built.
        System.setProperty("drivill.server", server.url());
        signIn();
    }

    /** Safety tools as the settings' "safety tools" row starts it (no extras), once its contacts are shown. */
    private Activity openSafetyTools() {
        Activity safety = Robolectric.buildActivity(SafetyToolsActivity.class).setup().get();
        // Seeing a saved contact and the live-location row means the contacts answer has arrived
        // and the screen is fully set up.
        waitFor(() -> texts(safety).contains("Rafiq Hossain")
                && safety.findViewById(R.id.tv_share_live_location).getVisibility() == View.VISIBLE);
        return safety;
    }

    /** Taps the row of a list that shows the given name (in the row's view nameId). */
    private void tap(Activity activity, int list, int nameId, String name) {
        // The returned list is unused; the call lays the activity out so the RecyclerView has
        // created its row views.
        texts(activity);
        RecyclerView rows = activity.findViewById(list);
        // Only rows currently laid out are children, and every row whose name matches is tapped,
        // not just the first one.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) row.performClick();
        }
    }

    /** "Add trusted contacts" opens the phone book, with READ_CONTACTS granted. */
    private Activity openPicker(Activity safety) {
        // Granting before the tap lets the picker list the book at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under ContactsContract.AUTHORITY makes queries for Phone.CONTENT_URI land in
        // PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        safety.findViewById(R.id.tv_add_contacts).performClick();
        Activity picker = follow(safety);
        assertTrue(picker instanceof AllContactsActivity);
        waitFor(() -> texts(picker).contains("Zara Khan"));
        return picker;
    }

    @Test
    public void safetyToolsShowsContactsSavesTheShareSettingAndDeletesAContact() {
        Activity safety = openSafetyTools();
        assertTrue(texts(safety).contains("Ayesha Hossain"));
        Checkable autoShare = safety.findViewById(R.id.switch_auto_share);
        assertFalse(autoShare.isChecked());
        safety.findViewById(R.id.switch_auto_share).performClick();
        waitFor(() -> texts(safety).contains("Share settings saved"));
        // A second, newly built screen shows the switch on, so the setting was kept by the server
        // and not only by the first screen.
        Activity reopened = openSafetyTools();
        assertTrue(((Checkable) reopened.findViewById(R.id.switch_auto_share)).isChecked());

        tap(reopened, R.id.recycler_saved_contacts, R.id.tv_contact_share_name, "Rafiq Hossain");
        // Tapping a saved contact asks for confirmation rather than deleting at once.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Rafiq Hossain from your trusted contacts?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(reopened).contains("Contact deleted") && !texts(reopened).contains("Rafiq Hossain"));
        assertTrue(texts(reopened).contains("Ayesha Hossain"));
    }

    @Test
    public void pickedPhoneBookContactsAreSavedAndShownOnReturn() {
        Activity safety = openSafetyTools();
        Activity picker = openPicker(safety);
        List<String> book = texts(picker);
        // The provider serves the book in one order, but the picker lists it alphabetically by
        // name.
        assertTrue(book.toString(), book.indexOf("Bilal Ahmed") < book.indexOf("Mina Das")
                && book.indexOf("Mina Das") < book.indexOf("Zara Khan"));
        tap(picker, R.id.recycler_all_contacts, R.id.tv_contact_name, "Zara Khan");
        waitFor(() -> texts(picker).stream().filter("Zara Khan"::equals).count() == 2);  // row and picked strip

        picker.findViewById(R.id.ll_save_shared_contacts).performClick();
        waitFor(picker::isFinishing);
        assertEquals(1002, shadowOf(picker).getResultCode());
        // The picker's own intent, result code and data are passed to safety tools, as the system
        // would deliver them to the activity that started the picker.
        shadowOf(safety).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> texts(safety).contains("Zara Khan"));
        // The picked number shows on return as digits only, with the book's brackets, dash and
        // spaces dropped.
        assertTrue(texts(safety).contains("01733333333"));
    }

    @Test
    public void aDeniedPhoneBookIsAskedOnceAndListedWhenAllowedNamelessContactsLast() {
        String[][] book = PhoneBook.contacts;
        // The nameless contact is placed second in the book, so the listing below shows it is
        // moved to the end.
        PhoneBook.contacts = new String[][] {{"Zara Khan", "01733333333"}, {null, "01766666666"},
                {"Bilal Ahmed", "01744444444"}, {"Mina Das", "01755555555"}};
        try {
            Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
            ActivityController<AllContactsActivity> picker = Robolectric.buildActivity(AllContactsActivity.class).setup();
            ShadowActivity.PermissionsRequest asked = shadowOf(picker.get()).getLastRequestedPermission();
            // Both results are -1, PERMISSION_DENIED.
            picker.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
            picker.pause().resume();  // the permission dialog closes
            // Returning from the denial must not ask again: the last request is still the very
            // same object.
            assertSame(asked, shadowOf(picker.get()).getLastRequestedPermission());
            waitFor(() -> texts(picker.get()).contains("Permission is not granted!!"));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            picker.pause().resume();  // back from the app's settings
            waitFor(() -> texts(picker.get()).contains("Zara Khan"));
            RecyclerView rows = picker.get().findViewById(R.id.recycler_all_contacts);
            String[] names = new String[rows.getChildCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString();
            }
            // Named contacts come in alphabetical order, and the nameless one comes last with an
            // empty name.
            assertEquals(List.of("Bilal Ahmed", "Mina Das", "Zara Khan", ""), List.of(names));
        } finally {
            // Restored in finally, because the array is static and later tests read it.
            PhoneBook.contacts = book;
        }
    }

    @Test
    public void contactsRefusedByTheServerAreReportedNotSaved() {
        Activity picker = openPicker(openSafetyTools());
        tap(picker, R.id.recycler_all_contacts, R.id.tv_contact_name, "Zara Khan");
        // With a token the server refuses, saving fails; the picker must show the generic error
        // and stay open.
        SharedHelper.putKey(picker, "access_token", "expired");
        picker.findViewById(R.id.ll_save_shared_contacts).performClick();
        String message = picker.getString(R.string.err_unknown_exception);
        waitFor(() -> texts(picker).contains(message));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickingMoreThanFourWithTheSavedOnesIsRefused() {
        Activity picker = openPicker(openSafetyTools());
        tap(picker, R.id.recycler_all_contacts, R.id.tv_contact_name, "Zara Khan");
        tap(picker, R.id.recycler_all_contacts, R.id.tv_contact_name, "Bilal Ahmed");
        tap(picker, R.id.recycler_all_contacts, R.id.tv_contact_name, "Mina Das");
        // The two seeded saved contacts count toward the limit: two picked make four, and the
        // third pick would make five, so it is refused.
        waitFor(() -> texts(picker).contains("You can only add 4 contacts"));
        // The refused contact appears only as its list row, never in the picked strip.
        assertEquals(1, texts(picker).stream().filter("Mina Das"::equals).count());
    }

    @Test
    public void shareMyLiveLocationSharesTheDriversLiveLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.7808);
        here.setLongitude(90.4074);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Permission is granted and a fix simulated before the screen opens, so the live-location
        // row has a position to share.
        shadowOf(locations).simulateLocation(here);
        Activity safety = openSafetyTools();
        safety.findViewById(R.id.tv_share_live_location).performClick();
        Activity follow = follow(safety);
        assertTrue(follow instanceof FollowMyRideFragment);
        // The simulated latitude reaches the next screen as the key_latitude extra.
        assertEquals(23.7808, follow.getIntent().getDoubleExtra("key_latitude", 0), 0);
        assertTrue(texts(follow).contains("Follow my ride"));

        follow.findViewById(R.id.rlLearnMore).performClick();
        Intent chooser = shadowOf(follow).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the chooser's wrapped intent under EXTRA_TEXT.
        String link = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The link must end in the live path followed by a token of 16 lowercase hex digits.
        assertTrue(link, link.matches("https://203\\.0\\.113\\.10/live/[0-9a-f]{16}"));
    }
}
