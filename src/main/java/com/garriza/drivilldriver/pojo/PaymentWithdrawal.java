/*
 * Pairs a payment string with an int result code; the constructor sets both, and setters can
 * change them later.
 */
package com.garriza.drivilldriver.pojo;

public class PaymentWithdrawal {

    private String payment;
    private int paymentRes;

    /**
     * The only constructor, so every instance starts with both values supplied.
     */
    public PaymentWithdrawal(String payment, int paymentRes) {
        this.payment = payment;
        this.paymentRes = paymentRes;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public int getPaymentRes() {
        return paymentRes;
    }

    public void setPaymentRes(int paymentRes) {
        this.paymentRes = paymentRes;
    }
}
