/*
 * Wraps a support ticket's conversation, mapping the reply's "data" object onto Data.
 */
package com.garriza.drivilldriver.pojo.chatresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A support ticket's conversation, as the help index details response wraps it.
 */
public class ChatResponse {

    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Null when the reply carries no "data" key.
     */
    public Data getData() {
        return data;
    }

}
