/*
 * One phone-book contact built from cursor rows. The id is fixed at construction;
 * ContactColumnMapper fills in the name and the numbers afterwards.
 */
package com.garriza.drivilldriver.pojo.usercontact;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One phone-book contact: its display name and phone numbers, in the order read.
 */
public class UserContact {

    private final long contactId;
    private String displayName;
    /**
     * Keeps insertion order and holds no duplicates. getPhoneNumbers returns this live set, and
     * the mapper adds to it directly.
     */
    private final Set<String> phoneNumbers = new LinkedHashSet<>();

    public UserContact(long contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Set<String> getPhoneNumbers() {
        return phoneNumbers;
    }
}
