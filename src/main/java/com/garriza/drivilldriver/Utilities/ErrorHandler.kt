/*
 * Maps a thrown error to a user-facing message from the app's string resources, so callers can
 * show one line of text for any failure. Checks run top to bottom and the first matching type
 * wins. That order is why the narrower network exceptions come before the broad IOException
 * branch. Retrofit HTTP failures are further split by status code.
 */
package com.garriza.drivilldriver.Utilities

import android.accounts.NetworkErrorException
import android.content.Context
import android.os.NetworkOnMainThreadException
import com.garriza.drivilldriver.R
import java.io.FileNotFoundException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import retrofit2.HttpException

class ErrorHandler {
    companion object {
        /**
         * Uses the Context only to read string resources and keeps no state between calls.
         */
        fun getMessage(error: Throwable, context: Context): String {

            // Socket timeouts and refused connections are both shown as a connectivity problem,
            // while a java.util.concurrent timeout gets its own message.
            if (error is SocketTimeoutException) {
                return context.resources.getString(R.string.err_internet_conn)
            } else if (error is ConnectException) {
                return context.resources.getString(R.string.err_internet_conn)
            } else if (error is TimeoutException) {
                return context.resources.getString(R.string.err_timeout)
            } else if (error is UnknownHostException) {
                return context.resources.getString(R.string.err_ip_address)
            } else if (error is NetworkErrorException) {
                return context.resources.getString(R.string.err_internet_conn)
            } else if (error is NetworkOnMainThreadException) {
                return context.resources.getString(R.string.err_internet_conn)
            } else if (error is IllegalStateException) {
                // Every IllegalStateException is reported as a view-attachment problem, whatever
                // its real cause.
                return context.resources.getString(R.string.err_view_must_attach)
            } else if (error is IllegalArgumentException) {
                return context.resources.getString(R.string.err_illegal_arguement)
            } else if (error is FileNotFoundException) {
                return context.resources.getString(R.string.err_file_not_found)
            } else if (error is NullPointerException) {
                return context.resources.getString(R.string.err_null_pointer)
            } else if (error is NoRouteToHostException) {
                return context.resources.getString(R.string.err_no_route)
            } else if (error is HttpException) {
                // The status code picks the message. For example, 401 gives the unauthorized text,
                // while an unlisted code such as 502 falls back to the unknown-error text.
                return when (error.code()) {
                    304 -> context.resources.getString(R.string.not_modified_error)
                    400 -> context.resources.getString(R.string.bad_request_error)
                    401 -> context.resources.getString(R.string.unauthorized_error)
                    403 -> context.resources.getString(R.string.forbidden_error)
                    404 -> context.resources.getString(R.string.not_found_error)
                    405 -> context.resources.getString(R.string.method_not_allowed_error)
                    409 -> context.resources.getString(R.string.conflict_error)
                    422 -> context.resources.getString(R.string.unprocessable_error)
                    500 -> context.resources.getString(R.string.server_error_error)
                    else -> context.resources.getString(R.string.err_unknown_exception)
                }
            } else if (error is IOException) {
                // Must stay after the FileNotFoundException, UnknownHostException,
                // SocketTimeoutException, ConnectException and NoRouteToHostException checks: all
                // are IOException subtypes and would otherwise get this generic connectivity
                // message.
                return context.resources.getString(R.string.err_internet_conn)
            } else {
                context.resources.getString(R.string.err_unknown_exception)
            }

            // Reached by anything not matched above, giving the unknown-error text.
            return context.resources.getString(R.string.err_unknown_exception)
        }
    }
}
