/*
 * Holds a ride id, a payment option string and an int wallet value, set and read through plain
 * accessors.
 */
package com.garriza.drivilldriver.pojo.ridepayload;

public class RidePayload {

    private String rideId;
    private String paymentOption;
    /**
     * A primitive int, so it reads 0 until set rather than null.
     */
    private int wallet;

    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(final String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public int getWallet() {
        return wallet;
    }

    public void setWallet(int wallet) {
        this.wallet = wallet;
    }
}
