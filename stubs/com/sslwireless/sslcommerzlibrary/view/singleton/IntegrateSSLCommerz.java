// Stands in for the SSLCommerz payment SDK (com.sslwireless.sdk:sslcommerz), which isn't served: a billing stand-in.
// The gateway can't be reached from here, so a checkout ends unpaid (transactionFail), unless the customer has paid
// it at the gateway, which only a test's own call can say (payNextCheckout); the app never calls it.
package com.sslwireless.sslcommerzlibrary.view.singleton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IntegrateSSLCommerz {
    /** The card number the customer pays the next checkout with; null: the next checkout ends unpaid. */
    private static String nextCard;

    private SSLCommerzInitialization checkout;

    private IntegrateSSLCommerz() {
    }

    public static IntegrateSSLCommerz getInstance(Context context) {
        // The context is ignored here, though the SDK opens its payment screen with it.
        return new IntegrateSSLCommerz();
    }

    /** A test's own call: the customer pays the next checkout at the gateway with this card. */
    public static synchronized void payNextCheckout(String cardNo) {
        nextCard = cardNo;
    }

    private static synchronized String takeNextCard() {
        String card = nextCard;
        nextCard = null;
        return card;
    }

    public IntegrateSSLCommerz addSSLCommerzInitialization(SSLCommerzInitialization initialization) {
        checkout = initialization;
        return this;
    }

    /** Runs the checkout; its end is reported on the main thread, as the gateway's screen would close. */
    public void buildApiCall(SSLCTransactionResponseListener listener) {
        SSLCommerzInitialization c = checkout;
        String card = takeNextCard();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (c == null || empty(c.getStoreId()) || empty(c.getStorePassword()) || c.getTotalAmount() <= 0
                    || empty(c.getTransactionId())) {
                listener.merchantValidationError("Store, amount and transaction id are required");
            } else if (card == null) {
                listener.transactionFail("Transaction " + c.getTransactionId() + " was not paid");
            } else {
                // The record is made up here, not the gateway's: the brand comes from the first
                // digit, the bank id from the clock, and ten or more digits are masked to the
                // first six and last four (4111111111111111 gives 411111XXXXXX1111).
                String digits = card.replaceAll("\\D", "");
                String brand = digits.startsWith("4") ? "VISA" : digits.startsWith("5") ? "MASTER" : "OTHER";
                String masked = digits.length() < 10 ? digits
                        : digits.substring(0, 6) + "X".repeat(digits.length() - 10) + digits.substring(digits.length() - 4);
                long now = System.currentTimeMillis();
                listener.transactionSuccess(new SSLCTransactionInfoModel(masked, "B" + now, brand, brand + "-CARD",
                        c.getTransactionId(), String.format(Locale.ROOT, "%.2f", c.getTotalAmount()),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(now)), "VALID"));
            }
        });
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
