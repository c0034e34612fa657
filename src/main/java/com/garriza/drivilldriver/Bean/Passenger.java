/*
 * Holds a rider's names, contact details, picture and rating, all as strings that stay null until
 * they are set.
 */
package com.garriza.drivilldriver.Bean;

/**
 * The rider of a trip.
 */
public class Passenger {

    private String fname, lname, mobile, email, img, rating;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
