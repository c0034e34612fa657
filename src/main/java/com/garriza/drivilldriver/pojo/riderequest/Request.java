/*
 * Gson model of one ride request inside the driver's status reply: its id, its status text, two
 * addresses with their coordinates, and the nested User. Gson fills every field from the
 * snake_case key in its @SerializedName and leaves absent keys as null. The fields are read only
 * through their getters.
 */
package com.garriza.drivilldriver.pojo.riderequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A ride request of the driver's status: waiting (SEARCHING), ACCEPTED or STARTED, with the rider, the addresses
 * and their coordinates.
 */
public class Request {

    /**
     * A boxed Integer, so a reply without "id" leaves it null rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Kept as plain text, such as SEARCHING, ACCEPTED or STARTED; no enum limits it to those
     * values.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("s_address")
    @Expose
    private String sAddress;
    @SerializedName("d_address")
    @Expose
    private String dAddress;
    /**
     * Coordinates arrive as strings, so callers must parse them into numbers, and a missing
     * coordinate is null.
     */
    @SerializedName("s_latitude")
    @Expose
    private String sLatitude;
    @SerializedName("s_longitude")
    @Expose
    private String sLongitude;
    @SerializedName("d_latitude")
    @Expose
    private String dLatitude;
    @SerializedName("d_longitude")
    @Expose
    private String dLongitude;
    /**
     * The rider's details; null when the reply has no "user" object.
     */
    @SerializedName("user")
    @Expose
    private User user;

    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getSAddress() {
        return sAddress;
    }

    public String getDAddress() {
        return dAddress;
    }

    public String getSLatitude() {
        return sLatitude;
    }

    public String getSLongitude() {
        return sLongitude;
    }

    public String getDLatitude() {
        return dLatitude;
    }

    public String getDLongitude() {
        return dLongitude;
    }

    public User getUser() {
        return user;
    }

    /** The rider who asked for the ride. */
    public static class User {

        @SerializedName("mobile")
        @Expose
        private String mobile;
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("picture")
        @Expose
        private String picture;
        /**
         * Kept as a string like the coordinates: it can be shown as it is, but any arithmetic
         * needs parsing first.
         */
        @SerializedName("rating")
        @Expose
        private String rating;

        public String getMobile() {
            return mobile;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPicture() {
            return picture;
        }

        public String getRating() {
            return rating;
        }
    }
}
