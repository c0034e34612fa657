/*
 * Extension helpers for UI code: inflating layouts, lazy values, HTML text, alert-dialog buttons,
 * logging, snackbar styling, image loading and text-change callbacks. The two EditText helpers
 * adapt TextWatcher to the single-method listener interfaces, one firing after each edit and one
 * during it.
 */
package com.garriza.drivilldriver.Utilities

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.garriza.drivilldriver.R
import kotlin.LazyThreadSafetyMode

/**
 * Passing this group as parent lets the inflated root take its layout params; with the default
 * false the view is not added, so the caller must add it.
 */
fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

/**
 * Skips synchronization, so the value must be read from one thread, such as the main thread, or
 * the initializer may run twice.
 */
fun <T> androidLazy(initializer: () -> T) =
    lazy(LazyThreadSafetyMode.NONE, initializer)

fun String.toSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Flag 0 is FROM_HTML_MODE_LEGACY, matching the single-argument call used below API 24.
        Html.fromHtml(this, 0)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}

fun Context.getAppContext() : Application {
    return applicationContext as Application
}


/**
 * crossinline is required because the lambda runs inside the anonymous listener rather than in
 * this function; it receives the clicked button's id and its result is ignored.
 */
inline fun AlertDialog.Builder.positiveButton(name:String = "Okay",crossinline clickListener:(Int)->Any = {}) {
    setPositiveButton(name,object:DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface?, i: Int) {
            clickListener(i)
        }
    })
}

inline fun AlertDialog.Builder.negativeButton(name:String = "Cancel",crossinline clickListener:(Int)->Any = {}) {
    setNegativeButton(name,object:DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface?, i: Int) {
            clickListener(i)
        }
    })
}

fun Any.error(message:String) {
    Log.e(javaClass.simpleName,message)
}

fun Snackbar.config(context:Context) {
    // Throws ClassCastException if the snackbar's parent does not supply margin layout params; the
    // margins are raw pixels, not dp.
    val params = view.layoutParams as (ViewGroup.MarginLayoutParams)
    params.setMargins(12,12,12,12)
    view.layoutParams = params
    view.background = context.getDrawable(R.drawable.bg_snackbar)
    ViewCompat.setElevation(view,6f)
}

fun EditText.onTextChange(onAfterTextChanged: OnAfterTextChangedListener) {
    addTextChangedListener(object:TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A null Editable arrives as the text "null", since toString on a null reference
            // returns that.
            onAfterTextChanged.complete(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

fun ImageView.loadImg(url:String,activity: Context) {
    // The logo shows while the image loads and also when the URL fails to load.
    Glide.with(activity).load(url).apply(
        RequestOptions()
            .placeholder(R.drawable.ic_drivill_logo)
            .error(R.drawable.ic_drivill_logo)
            .centerCrop()
            .fitCenter()).into(this)
}

fun EditText.onChangedText(onTextChanged: OnTextChangedListener) {
    addTextChangedListener(object:TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on each change to the text, before afterTextChanged is called.
            onTextChanged.complete(s.toString())
        }

    })
}
