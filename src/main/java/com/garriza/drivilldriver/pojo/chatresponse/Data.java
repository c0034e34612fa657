/*
 * Gson target for a chat response body: a status of any JSON type and a list of chat messages
 * under the details key.
 */
package com.garriza.drivilldriver.pojo.chatresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garriza.drivilldriver.ui.activity.support.chatroom.adapter.ChatMessage;

import java.util.List;

public class Data {

    @SerializedName("status")
    @Expose
    private Object status;
    @SerializedName("details")
    @Expose
    private List<ChatMessage> details = null;

    public Object getStatus() {
        return status;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public List<ChatMessage> getDetails() {
        return details;
    }

    public void setDetails(List<ChatMessage> details) {
        this.details = details;
    }

}
