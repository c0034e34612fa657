/*
 * Sets up the process-wide pieces when the app starts: the static instance and context, the saved
 * display language, and one Volley queue for every screen's requests. When the system property
 * named by SERVER is set, serverUrl rewrites backend URLs to that server. Requests are rewritten
 * by the queue's HurlStack and image URL strings by a prepended Glide loader. trimMessage pulls
 * one readable line out of an error body.
 */
package com.garriza.drivilldriver.Helper

import android.app.Application
import android.content.Context
import android.content.Intent
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.garriza.drivilldriver.Utilities.AppService
import com.garriza.drivilldriver.Utilities.Utilities
import org.json.JSONObject
import java.io.InputStream

/**
 * The app: holds the Volley queue every screen sends its requests through.
 */
class XuberApplication : Application() {

    /**
     * Built on first use, so the first request added creates it. The HurlStack passes every URL
     * through serverUrl before connecting.
     */
    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(this, HurlStack { url -> serverUrl(url) })
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run later in onCreate and helpers such as CommonUtils.getDeviceId can
        // reach the app through these statics.
        instance = this
        context = this
        // The language chosen in the settings ("SYS_LNG") holds from the next start on too.
        SharedHelper.getKey(this, "SYS_LNG").let { if (it.isNotEmpty()) Utilities.changeLanguageTo(it, this) }
        // The Glide loader is added only if the property is already set at start. Setting it later
        // changes request URLs but not image URLs.
        if (System.getProperty(SERVER) != null) {
            Glide.get(this).registry.prepend(String::class.java, InputStream::class.java, ServerUrlLoader.Factory())
        }
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        requestQueue.add(request)
    }

    /** Starts the driver's background service (the main screen does, on every resume). */
    fun startMyService() {
        startService(Intent(this, AppService::class.java))
    }

    fun retryPolicy(request: JsonObjectRequest) {
        request.retryPolicy = DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
    }

    /** Loads images of the app's backend from the server the setting names. */
    private class ServerUrlLoader(private val urlLoader: ModelLoader<GlideUrl, InputStream>) : ModelLoader<String, InputStream> {
        override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
                urlLoader.buildLoadData(GlideUrl(serverUrl(model)), width, height, options)

        /**
         * This loader only takes strings that the rewrite changes; all other strings go to Glide's
         * usual loaders.
         */
        override fun handles(model: String) = model != serverUrl(model)

        class Factory : ModelLoaderFactory<String, InputStream> {
            override fun build(factory: MultiModelLoaderFactory): ModelLoader<String, InputStream> =
                    ServerUrlLoader(factory.build(GlideUrl::class.java, InputStream::class.java))

            override fun teardown() {}
        }
    }

    companion object {
        private const val TAG = "XuberApplication"

        /** The setting that points the app's backend requests at a given server, e.g. http://127.0.0.1:8080. */
        private const val SERVER = "drivill.server"

        @JvmField
        var instance: XuberApplication? = null
        var context: Context? = null

        /** The running background service, while it runs. */
        var nAppService: AppService? = null

        fun getInstance(): XuberApplication? = instance

        /** The address a backend URL is sent to: the app's own host, or the server the setting names. */
        fun serverUrl(url: String): String {
            val server = System.getProperty(SERVER) ?: return url
            // Only a leading scheme and host of the app's own backend is replaced, for http and
            // https alike, and the path and query stay: with the setting at S, such a URL ending
            // in /api/x becomes S/api/x. Any other URL is returned unchanged.
            return url.replaceFirst(Regex("^https?://(203\\.0\\.113\\.(10|24)|www\\.app-host\\.example/app/public)"), server)
        }

        /** The first message of a 422 body: {"field": ["message"]} or {"message": "..."}. */
        fun trimMessage(json: String): String? {
            return try {
                val body = JSONObject(json)
                // Examples: {"message": "bad"} gives "bad"; {"email": ["taken"]} gives "taken",
                // the first element of the first key's array; {"code": 5} gives "5". An empty
                // object or non-JSON text gives null, because next() or the parser throws.
                body.optString("message").ifEmpty {
                    val key = body.keys().next()
                    body.optJSONArray(key)?.optString(0) ?: body.optString(key)
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
