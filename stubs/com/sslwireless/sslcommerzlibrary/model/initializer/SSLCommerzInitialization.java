// Stands in for the SSLCommerz payment SDK (com.sslwireless.sdk:sslcommerz), which isn't served: what a checkout
// charges, for which merchant store and under which transaction id.
package com.sslwireless.sslcommerzlibrary.model.initializer;

public class SSLCommerzInitialization {
    private final String storeId, storePassword, currency, transactionId, productCategory, sdkType;
    private final double totalAmount;

    public SSLCommerzInitialization(String storeId, String storePassword, double totalAmount, String currency,
                                    String transactionId, String productCategory, String sdkType) {
        this.storeId = storeId;
        this.storePassword = storePassword;
        this.totalAmount = totalAmount;
        this.currency = currency;
        this.transactionId = transactionId;
        this.productCategory = productCategory;
        this.sdkType = sdkType;
    }

    public String getStoreId() { return storeId; }

    public String getStorePassword() { return storePassword; }

    public double getTotalAmount() { return totalAmount; }

    public String getCurrency() { return currency; }

    public String getTransactionId() { return transactionId; }

    public String getProductCategory() { return productCategory; }

    public String getSdkType() { return sdkType; }
}
