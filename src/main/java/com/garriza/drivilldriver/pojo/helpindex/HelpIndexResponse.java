/*
 * Maps the help index reply's "data" array onto a list of SupportIndexResponse, one entry per
 * support ticket.
 */
package com.garriza.drivilldriver.pojo.helpindex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garriza.drivilldriver.ui.activity.support.adapter.SupportIndexResponse;

import java.util.List;

/**
 * The help index response: the driver's support tickets, each a {@link Datum} as SupportIndexResponse.
 */
public class HelpIndexResponse {

    @SerializedName("data")
    @Expose
    private List<SupportIndexResponse> data = null;

    public List<SupportIndexResponse> getData() {
        return data;
    }

}
