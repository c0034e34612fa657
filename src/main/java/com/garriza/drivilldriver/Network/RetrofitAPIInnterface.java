/*
 * Declares one Retrofit call that posts a notification record as form-encoded fields.
 */
package com.garriza.drivilldriver.Network;

import com.garriza.drivilldriver.model.ResponsePojo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitAPIInnterface {

    /**
     * The relative path is resolved against whichever base URL built the Retrofit instance;
     * nothing is sent until the Call is executed or enqueued.
     */
    @FormUrlEncoded
    @POST("add_notification")
    Call<ResponsePojo> add_notification
            (@Field("access_token") String access_token,
             @Field("notification_type") String notification_type,
             @Field("time") String time);

}
