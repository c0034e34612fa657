// Stands in for the SSLCommerz payment SDK (com.sslwireless.sdk:sslcommerz), which isn't served: the gateway's
// record of a paid checkout.
package com.sslwireless.sslcommerzlibrary.model.response;

public class SSLCTransactionInfoModel {
    private final String cardNo, bankTranId, cardBrand, cardType, tranId, amount, tranDate, status;

    public SSLCTransactionInfoModel(String cardNo, String bankTranId, String cardBrand, String cardType, String tranId,
                                    String amount, String tranDate, String status) {
        this.cardNo = cardNo;
        this.bankTranId = bankTranId;
        this.cardBrand = cardBrand;
        this.cardType = cardType;
        this.tranId = tranId;
        this.amount = amount;
        this.tranDate = tranDate;
        this.status = status;
    }

    public String getCardNo() { return cardNo; }

    public String getBankTranId() { return bankTranId; }

    public String getCardBrand() { return cardBrand; }

    public String getCardType() { return cardType; }

    public String getTranId() { return tranId; }

    public String getAmount() { return amount; }

    public String getTranDate() { return tranDate; }

    public String getStatus() { return status; }
}
