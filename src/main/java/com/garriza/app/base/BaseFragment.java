/*
 * Base for fragments. onCreateView only inflates the layout. The subclass's no-argument
 * onCreateView is called from onViewCreated, after the view exists, so view lookups, including
 * synthetic view accessors, work there.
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
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates the layout the fragment names, then lets it bind its views.
 */
public abstract class BaseFragment extends Fragment {

    public BaseActivity mActivity;

    public abstract int getLayoutID();

    /**
     * An overload with no parameters, separate from Fragment's own onCreateView. Subclasses bind
     * their views here.
     */
    public abstract void onCreateView();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Unlike the bottom-sheet base, a host that is not a BaseActivity leaves mActivity null
        // instead of throwing.
        if (context instanceof BaseActivity) mActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCreateView();
    }

    public BaseActivity getMActivity() {
        return mActivity;
    }

    public void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
