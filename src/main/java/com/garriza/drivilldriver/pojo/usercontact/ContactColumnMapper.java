/*
 * Static helpers that copy one cursor column into a UserContact. The display name replaces the
 * current one, while phone numbers accumulate.
 */
package com.garriza.drivilldriver.pojo.usercontact;

import android.database.Cursor;

/**
 * Copies a phone-book cursor's columns into a UserContact.
 */
public class ContactColumnMapper {

    public static void mapContactDisplayName(Cursor cursor, UserContact contact, int columnIndex) {
        contact.setDisplayName(cursor.getString(columnIndex));
    }

    public static void mapContactPhoneNumber(Cursor cursor, UserContact contact, int columnIndex) {
        String number = cursor.getString(columnIndex);
        // A null column value is skipped, and a number already present is dropped by the contact's
        // LinkedHashSet.
        if (number != null) {
            contact.getPhoneNumbers().add(number);
        }
    }
}
