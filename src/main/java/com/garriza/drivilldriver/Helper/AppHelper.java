/*
 * Turns a drawable, typically the one an ImageView shows, into JPEG bytes at quality 80 for use as
 * a multipart file part.
 */
package com.garriza.drivilldriver.Helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers for uploads.
 */
public class AppHelper {

    /** The drawable as JPEG bytes (what an ImageView shows, to be sent as a file part). */
    public static byte[] getFileDataFromDrawable(Drawable drawable) {
        Bitmap bitmap;
        // A bitmap drawable is compressed as it is, at its bitmap's own size.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are drawn onto a new bitmap at their intrinsic size. That size is -1
            // for drawables that have none, and a null drawable has no size at all, so both fall
            // back to one pixel per side, which createBitmap accepts.
            int width = drawable == null ? 1 : Math.max(drawable.getIntrinsicWidth(), 1);
            int height = drawable == null ? 1 : Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
