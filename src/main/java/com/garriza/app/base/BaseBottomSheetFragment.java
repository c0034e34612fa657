/*
 * Base for bottom sheets. onCreateView inflates the layout from getLayoutID without attaching it
 * to the container, then passes the view to getContentView before returning it. onAttach stores
 * the host as a BaseActivity, so sheets can use its helpers.
 */
package com.garriza.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheets: inflates the layout the sheet names and hands the view to it.
 */
public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    public BaseActivity mActivity;
    public String TAG = getClass().getSimpleName();

    public abstract int getLayoutID();

    public abstract void getContentView(View view);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is unconditional, so a sheet can only be shown from a BaseActivity. Any other
        // host throws ClassCastException on attach.
        mActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(getLayoutID(), container, false);
        getContentView(view);
        return view;
    }

    public BaseActivity getMActivity() {
        return mActivity;
    }

    public void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
