/*
 * Shows a full-screen translucent dialog that holds the loader_half_layout view.
 */
package com.garriza.drivilldriver.Helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.garriza.drivilldriver.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loader_half_layout);
    }
}
