/*
 * Holds one history entry as status, request id, total pay, finish time and earn-by text, set and
 * read through plain getters and setters with no checks; being Serializable, instances can pass
 * through Java serialization.
 */
package com.garriza.drivilldriver.model;

import java.io.Serializable;

public class HistoryData implements Serializable {

    private String status;
    private String requestId;
    /**
     * Boxed Double, so it is null until set, and unboxing it into a double then throws.
     */
    private Double totalPay;
    private String finishedAt;
    private String earnBy;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Double getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(Double totalPay) {
        this.totalPay = totalPay;
    }

    public String getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    public String getEarnBy() {
        return earnBy;
    }

    public void setEarnBy(String earnBy) {
        this.earnBy = earnBy;
    }
}
