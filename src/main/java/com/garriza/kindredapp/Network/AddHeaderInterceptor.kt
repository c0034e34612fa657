/*
 * Adds headers to every request passing through an OkHttp client: a bearer Authorization header
 * built from the stored access token, when one exists, and always an X-Requested-With header.
 */
package com.garriza.kindredapp.Network

import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication

import java.io.IOException
import java.util.TimeZone

import okhttp3.Interceptor
import okhttp3.Response

class AddHeaderInterceptor () : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = SharedHelper.getKey(XuberApplication.context, "access_token")
        SharedHelper.getKey(XuberApplication.context, "token_type")
        val builder = chain.request().newBuilder()
        // A null or empty stored token means no Authorization header is added, so the request goes
        // out without credentials.
        if (token != null && token != "") {
            builder.addHeader("Authorization", "Bearer " + token)
        }
        builder.addHeader("X-Requested-With", "XMLHttpRequest")

        return chain.proceed(builder.build())
    }

    /**
     * Formats the default zone's raw offset as sign, hours and minutes; for example 19800000 ms
     * gives 5 hours and 330 mod 60 = 30 minutes, so "+05:30".
     */
    private val timeZone: String
        get() {
            val tz = TimeZone.getDefault()
            val offset = tz.rawOffset
            return String.format(
                    "%s%02d:%02d",
                    if (offset >= 0) "+" else "-",
                    offset / 3600000,
                    offset / 60000 % 60)
        }
}
