/*
 * Gives a help-index ticket its creation time, read from the JSON field created_at, and returns
 * its inherited status as a String, or null when that status is null.
 */
package com.garriza.drivilldriver.ui.activity.support.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garriza.drivilldriver.pojo.helpindex.Datum;

import java.io.Serializable;

/**
 * One support ticket of the inbox: the help index {@link Datum} with its time, and its status read as text
 * ("close" once support has closed it). Serializable, as it is passed to the chat room as an extra.
 */
public class SupportIndexResponse extends Datum implements Serializable {

    @SerializedName("created_at")
    @Expose
    private String time;

    @Override
    public String getStatus() {
        return super.getStatus() == null ? null : super.getStatus().toString();
    }

    public String getTime() {
        return time;
    }

}
