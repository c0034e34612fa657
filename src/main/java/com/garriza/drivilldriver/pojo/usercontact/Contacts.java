/*
 * Reads the phone's contacts as an RxJava Observable that emits one UserContact per contact and
 * then completes. The static getContacts defers the work until subscription, then builds a private
 * instance that queries every data row, one row per contact detail. It groups the rows by contact
 * id: the first row of each contact gives its name, and every phone-type row adds a number. The
 * contacts are emitted only after the cursor is closed, in HashMap iteration order rather than
 * cursor order.
 */
package com.garriza.drivilldriver.pojo.usercontact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;

public class Contacts {

    private final ContentResolver contentResolver;

    /**
     * The loop looks up each column by name with getColumnIndex, so the order of this array does
     * not matter.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Data.MIMETYPE
    };

    /**
     * Reached only through the static getContacts, so each subscription gets its own instance and
     * resolver.
     */
    private Contacts(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    public static Observable<UserContact> getContacts(Context context) {
        // Nothing is queried until subscription, and each subscriber starts a fresh query on the
        // thread it subscribes on.
        return Observable.create(new ObservableOnSubscribe<UserContact>() {
            @Override
            public void subscribe(ObservableEmitter<UserContact> emitter) throws Exception {
                new Contacts(context).getContacts(emitter);
            }
        });
    }

    /**
     * Get contacts from user phone
     *
     * @param emitter ObservableEmitter<UserContact>
     */
    private void getContacts(ObservableEmitter<UserContact> emitter) {
        // With no selection, rows of every MIME type for every contact come back; only the loop
        // filters for phone rows.
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION, null, null, null);

        // Keyed by contact id, this merges the many data rows of one contact into a single
        // UserContact.
        HashMap<Long, UserContact> userContactHashMap = new HashMap<>();
        // A null cursor or a cursor with no rows skips straight to onComplete, so the subscriber
        // gets completion with no items.
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            int contactIdIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
            int contactDisplayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int mimeTypeIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
            int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (!cursor.isAfterLast()) {

                long mContactId = cursor.getLong(contactIdIndex);

                // The first row seen for a contact maps its name; each of its phone rows, first or
                // later, adds its number.
                if (!userContactHashMap.containsKey(mContactId)) {
                    UserContact userContact = new UserContact(mContactId);

                    ContactColumnMapper.mapContactDisplayName(cursor, userContact, contactDisplayNameIndex);

                    String mimeType = cursor.getString(mimeTypeIndex);
                    if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                        ContactColumnMapper.mapContactPhoneNumber(cursor, userContact, phoneNumberIndex);
                    }
                    userContactHashMap.put(mContactId, userContact);
                } else if (cursor.getString(mimeTypeIndex).equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    ContactColumnMapper.mapContactPhoneNumber(cursor, userContactHashMap.get(mContactId), phoneNumberIndex);
                }

                cursor.moveToNext();
            }

            // The cursor is closed before any item is emitted, so downstream handlers run without
            // it open.
            cursor.close();

            // Emission order is the HashMap's key order, not the order of the query's rows.
            for (Long contactId : userContactHashMap.keySet()) {
                emitter.onNext(userContactHashMap.get(contactId));
            }
        } else if (cursor != null) {
            cursor.close();
        }

        // Reached on every path that returns normally, including the null and empty cursor cases.
        emitter.onComplete();
    }
}
