// Stands in for the Sinch Android SDK's client builder (com.sinch.android.rtc.SinchClientBuilder).
package com.sinch.android.rtc;

import android.content.Context;

/**
 * Collects what a client needs. The stand-in connects clients inside this process, so it needs no
 * account: the application key, secret and environment host are taken and not checked.
 */
public final class SinchClientBuilder {
    private Context context;
    private String userId;

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        return this;
    }

    public SinchClient build() {
        if (context == null || userId == null || userId.isEmpty()) {
            throw new IllegalStateException("A SinchClient needs a context and a user id");
        }
        return new SinchClient(context.getApplicationContext(), userId);
    }
}
