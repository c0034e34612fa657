/*
 * A saved trusted contact: the name and mobile inherited from ContactRequest, plus the server id
 * that deletion sends.
 */
package com.garriza.drivilldriver.pojo;

import com.garriza.drivilldriver.pojo.usercontact.ContactRequest;

/**
 * A trusted contact saved on the server, as getContact lists it: a sent contact with its id.
 */
public class SharedContactResponse extends ContactRequest {

    private int id;

    public int getId() {
        return id;
    }
}
