/*
 * Holds one response body that Gson maps from JSON: account and service status strings, three
 * lists (requests, current service types, service types), ride counts and collected amounts as
 * integers, and percentages, ratings and hours as strings. Each field's SerializedName gives the
 * exact JSON key, so a Java field can be renamed freely but changing the key string breaks the
 * mapping. Every field is marked Expose, so it is still read when the Gson instance skips fields
 * without that mark. The getters and setters only read and assign the fields, with no checks; a
 * setter stores the list reference it is given.
 */
package com.garriza.drivilldriver.pojo.riderequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewRequestResponse {

    @SerializedName("account_status")
    @Expose
    private String accountStatus;
    @SerializedName("service_status")
    @Expose
    private String serviceStatus;
    @SerializedName("requests")
    @Expose
    private List<Request> requests = null;
    @SerializedName("current_service_type")
    @Expose
    private List<CurrentServiceType> currentServiceType = null;

    /**
     * The counts and amounts are boxed Integer, so an absent or null JSON value stays null;
     * unboxing one in arithmetic throws NullPointerException.
     */
    @SerializedName("total_ride")
    @Expose
    private Integer totalRide;

    @SerializedName("current_day_total_ride")
    @Expose

    private Integer currentDayTotalRide;

    @SerializedName("cash_collected")
    @Expose

    private Integer cashCollected;

    /**
     * The key is matched exactly as written, and the Java name mirrors it.
     */
    @SerializedName("digtal_amt_collected")
    @Expose

    private Integer digtalAmtCollected;


    @SerializedName("total_fair")
    @Expose

    private Integer totalFair;

    /**
     * Percentages, completion, acceptance, hours and stars arrive as strings, so they must be
     * parsed before any arithmetic.
     */
    @SerializedName("commission_percentage")
    @Expose

    private String commissionPercentage;

    @SerializedName("tax_percentage")
    @Expose

    private String taxPercentage;

    @SerializedName("completion")
    @Expose

    private String completion;

    @SerializedName("acceptance")
    @Expose

    private String acceptance;

    @SerializedName("hours")
    @Expose

    private String hours;


    @SerializedName("provider_stars")
    @Expose

    private String providerStars;


    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public List<Request> getRequests() {
        return requests;
    }

    public void setRequests(List<Request> requests) {
        this.requests = requests;
    }

    public List<CurrentServiceType> getCurrentServiceType() {
        return currentServiceType;
    }

    public void setCurrentServiceType(List<CurrentServiceType> currentServiceType) {
        this.currentServiceType = currentServiceType;
    }

    public List<ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    public void setServiceTypes(List<ServiceType> serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    /**
     * Declared after its accessors; Gson matches fields by key, so their position in the class
     * does not change the mapping.
     */
    @SerializedName("service_types")
    @Expose
    private List<ServiceType> serviceTypes = null;

    public Integer getTotalRide() {
        return totalRide;
    }

    public void setTotalRide(Integer totalRide) {
        this.totalRide = totalRide;
    }

    public Integer getCurrentDayTotalRide() {
        return currentDayTotalRide;
    }

    public void setCurrentDayTotalRide(Integer currentDayTotalRide) {
        this.currentDayTotalRide = currentDayTotalRide;
    }

    public Integer getCashCollected() {
        return cashCollected;
    }

    public void setCashCollected(Integer cashCollected) {
        this.cashCollected = cashCollected;
    }

    public Integer getDigtalAmtCollected() {
        return digtalAmtCollected;
    }

    public void setDigtalAmtCollected(Integer digtalAmtCollected) {
        this.digtalAmtCollected = digtalAmtCollected;
    }

    public Integer getTotalFair() {
        return totalFair;
    }

    public void setTotalFair(Integer totalFair) {
        this.totalFair = totalFair;
    }

    public String getCommissionPercentage() {
        return commissionPercentage;
    }

    public void setCommissionPercentage(String commissionPercentage) {
        this.commissionPercentage = commissionPercentage;
    }

    public String getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(String taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public String getCompletion() {
        return completion;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public String getAcceptance() {
        return acceptance;
    }

    public void setAcceptance(String acceptance) {
        this.acceptance = acceptance;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getProviderStars() {
        return providerStars;
    }

    public void setProviderStars(String providerStars) {
        this.providerStars = providerStars;
    }
}
