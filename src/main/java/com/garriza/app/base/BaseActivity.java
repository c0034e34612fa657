package com.garriza.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.garriza.drivilldriver.Helper.CustomDialog;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.R;
import com.garriza.kindredapp.Network.ApiService;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's screens: sets the layout the screen names, then lets it bind its views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public BaseActivity mActivity;
    public String TAG = getClass().getSimpleName();
    private ApiService repository;
    private CompositeDisposable compositeDrawable;
    private CustomDialog progressDialog;

    public abstract int getLayoutId();

    public abstract void onLayoutCreated();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        repository = ApiService.Factory.create();
        compositeDrawable = new CompositeDisposable();
        progressDialog = new CustomDialog(this);
        setContentView(getLayoutId());
        onLayoutCreated();
    }

    @Override
    protected void onDestroy() {
        compositeDrawable.dispose();
        hideProgress();
        super.onDestroy();
    }

    public BaseActivity getMActivity() {
        return mActivity;
    }

    public String getTAG() {
        return TAG;
    }

    public ApiService getRepository() {
        return repository;
    }

    public CompositeDisposable getCompositeDrawable() {
        return compositeDrawable;
    }

    public void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showSnackBar(String msg, View view) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setLog(String msg) {
        Log.d(TAG, msg);
    }

    public String getDeviceToken() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isThemeDark() {
        return SharedHelper.getBoolKey(this, "is_dark_theme");
    }

    public void setThemeDark(boolean dark) {
        SharedHelper.putBoolKey(this, "is_dark_theme", dark);
    }

    public int getThemeColor() {
        return isThemeDark() ? R.color.theme : R.color.colorPrimary;
    }

    public void setStatusBarColor() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, getThemeColor()));
    }
}
