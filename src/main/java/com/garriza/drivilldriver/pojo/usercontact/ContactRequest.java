/*
 * The name and mobile of one contact sent to the server. SharedContactResponse adds the server id,
 * and AllContactAdapter keys its selection by this mobile.
 */
package com.garriza.drivilldriver.pojo.usercontact;

/**
 * A picked contact as sent to the server: one element of createContact's "contact" array.
 */
public class ContactRequest {

    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
