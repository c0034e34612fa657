// Stands in for the SSLCommerz payment SDK (com.sslwireless.sdk:sslcommerz), which isn't served: how a checkout ends.
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;

public interface SSLCTransactionResponseListener {
    void transactionSuccess(SSLCTransactionInfoModel transactionInfoModel);

    void transactionFail(String fail);

    void merchantValidationError(String validError);
}
