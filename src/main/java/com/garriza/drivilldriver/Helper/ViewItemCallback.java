/*
 * A callback that receives the View that was clicked.
 */
package com.garriza.drivilldriver.Helper;

import android.view.View;

public interface ViewItemCallback {

    void onViewItemClicked(View view);
}
