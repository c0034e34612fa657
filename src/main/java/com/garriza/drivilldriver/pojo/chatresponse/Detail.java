/*
 * Gson target for one help conversation entry, mapping snake_case JSON keys to fields through
 * SerializedName; values are only stored and returned, with no checks.
 */
package com.garriza.drivilldriver.pojo.chatresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Detail {

    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Integer ids stay null when the key is missing or null in the JSON, so unboxing them needs a
     * check first.
     */
    @SerializedName("user_help_id")
    @Expose
    private Integer userHelpId;
    @SerializedName("provider_help_id")
    @Expose
    private Integer providerHelpId;
    @SerializedName("admin_name")
    @Expose
    private String adminName;
    @SerializedName("admin_date")
    @Expose
    private String adminDate;
    @SerializedName("admin_comment")
    @Expose
    private String adminComment;
    /**
     * Bound to the literal JSON key staus, so a key spelled status is not read into this field.
     */
    @SerializedName("staus")
    @Expose
    private Integer staus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserHelpId() {
        return userHelpId;
    }

    public void setUserHelpId(Integer userHelpId) {
        this.userHelpId = userHelpId;
    }

    public Integer getProviderHelpId() {
        return providerHelpId;
    }

    public void setProviderHelpId(Integer providerHelpId) {
        this.providerHelpId = providerHelpId;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getAdminDate() {
        return adminDate;
    }

    public void setAdminDate(String adminDate) {
        this.adminDate = adminDate;
    }

    public String getAdminComment() {
        return adminComment;
    }

    public void setAdminComment(String adminComment) {
        this.adminComment = adminComment;
    }

    public Integer getStaus() {
        return staus;
    }

    public void setStaus(Integer staus) {
        this.staus = staus;
    }

}
