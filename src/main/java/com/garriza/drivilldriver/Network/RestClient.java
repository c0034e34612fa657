/*
 * Builds a new OkHttp logging interceptor on every call, to be attached to an HTTP client.
 */
package com.garriza.drivilldriver.Network;

import okhttp3.logging.HttpLoggingInterceptor;

public class RestClient {

    public static HttpLoggingInterceptor getClient() {

        // only request lines and status codes; bodies carry tokens and passwords
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC leaves out headers as well as bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return logging;
    }
}
