/*
 * Gson target for one help request item, holding ids for provider, request and user, a subject,
 * and a loosely typed callback number, comments and status. Being Serializable, an instance can be
 * passed whole through Java serialization.
 */
package com.garriza.drivilldriver.pojo.helpindex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Java serialization of this object succeeds only if the runtime values held in its Object fields
 * are themselves Serializable.
 */
public class Datum implements java.io.Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("provider_id")
    @Expose
    private Integer providerId;
    @SerializedName("request_id")
    @Expose
    private Integer requestId;
    /**
     * Typed Object, like comment, admincomment and status, so Gson fills it with whatever JSON
     * type arrives: a String, a Double for any number, a Boolean, a map, a list, or null.
     */
    @SerializedName("callbackno")
    @Expose
    private Object callbackno;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("comment")
    @Expose
    private Object comment;
    @SerializedName("admincomment")
    @Expose
    private Object admincomment;
    @SerializedName("status")
    @Expose
    private Object status;
    /**
     * Integer ids stay null when the key is missing, so unboxing them needs a check first.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public Object getCallbackno() {
        return callbackno;
    }

    public void setCallbackno(Object callbackno) {
        this.callbackno = callbackno;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Object getComment() {
        return comment;
    }

    public void setComment(Object comment) {
        this.comment = comment;
    }

    public Object getAdmincomment() {
        return admincomment;
    }

    public void setAdmincomment(Object admincomment) {
        this.admincomment = admincomment;
    }

    public Object getStatus() {
        return status;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

}
