/*
 * Gives every screen the same setup. onCreate builds the API service, a CompositeDisposable and a
 * progress dialog, sets the subclass's layout, calls onLayoutCreated, and then binds SinchService
 * through the application context. The ServiceConnection keeps the bound interface in a field,
 * starts the client for the stored user id, and passes connect and disconnect on to hooks that
 * subclasses can override. onDestroy undoes this setup: it unbinds the service, disposes pending
 * subscriptions and dismisses the dialog. The other members are small helpers for messages, the
 * keyboard, logging and the stored dark-theme flag.
 */
package com.garriza.app.base;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garriza.drivilldriver.Helper.CustomDialog;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.sinch.setup.SinchService;
import com.garriza.kindredapp.Network.ApiService;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: sets the layout the screen names, then lets it bind its views. Every
 * screen binds SinchService, which keeps the signed-in driver reachable for in-app calls.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so it is null before onCreate runs.
     */
    public BaseActivity mActivity;
    /**
     * getClass() gives the runtime subclass, so each screen logs under its own simple name.
     */
    public String TAG = getClass().getSimpleName();
    private ApiService repository;
    /**
     * Collects the subscriptions a screen adds. onDestroy disposes them together, so none outlives
     * the screen.
     */
    private CompositeDisposable compositeDrawable;
    private CustomDialog progressDialog;
    /**
     * Null until the service connects, and null again after it disconnects. Callers of
     * getSinchServiceInterface must be ready for null.
     */
    private SinchService.SinchServiceInterface sinchServiceInterface;

    /** The request code SinchCallActivity waits for in onRequestPermissionsResult. */
    protected static final int CALL_PERMISSIONS_REQUEST = 10098;

    private final ServiceConnection sinchConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored: the field stays as it was and neither hook
            // runs.
            if (!(service instanceof SinchService.SinchServiceInterface)) return;
            sinchServiceInterface = (SinchService.SinchServiceInterface) service;
            // The driver's Sinch user id is the id the sign-in stored ("user_id").
            String userId = SharedHelper.getKey(BaseActivity.this, "user_id");
            // The client is started only when it is not running yet and a non-empty id is stored.
            // onServiceConnected is called in every case, even when nothing was started.
            if (!sinchServiceInterface.isStarted() && !userId.isEmpty()) {
                sinchServiceInterface.startClient(userId);
            }
            BaseActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The interface is cleared before the hook runs, so subclasses see null in
            // onServiceDisconnected.
            sinchServiceInterface = null;
            BaseActivity.this.onServiceDisconnected();
        }
    };

    /**
     * The layout resource that onCreate passes to setContentView.
     */
    public abstract int getLayoutId();

    /**
     * Runs right after setContentView, so views can be looked up here. The service is bound only
     * after this call, so getSinchServiceInterface is still null here.
     */
    public abstract void onLayoutCreated();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The repository, disposables and dialog are built before the layout and onLayoutCreated
        // run, so subclasses can use them from there.
        repository = ApiService.Factory.create();
        compositeDrawable = new CompositeDisposable();
        progressDialog = new CustomDialog(this);
        setContentView(getLayoutId());
        onLayoutCreated();
        // Bound through the application: the service and its client last while any screen is bound.
        getApplicationContext().bindService(new Intent(this, SinchService.class), sinchConnection, BIND_AUTO_CREATE);
    }

    /** Called once SinchService is bound and its client started for the signed-in driver. */
    protected void onServiceConnected() {
    }

    /**
     * Hook for subclasses. It runs after the interface field has been cleared.
     */
    protected void onServiceDisconnected() {
    }

    /**
     * Null before the first connection and after a disconnect.
     */
    public SinchService.SinchServiceInterface getSinchServiceInterface() {
        return sinchServiceInterface;
    }

    /** Asks for the microphone and camera a call needs; true while they are being asked for. */
    protected boolean askCallPermissions() {
        // Collects only the permissions that are not granted yet. Example: the microphone is
        // granted and the camera is not, so only CAMERA is requested.
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Both are already granted, so nothing is asked, and false tells the caller it can go
        // ahead at once.
        if (missing.isEmpty()) return false;
        // The answer comes back in onRequestPermissionsResult with CALL_PERMISSIONS_REQUEST.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), CALL_PERMISSIONS_REQUEST);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Each instance binds in onCreate and unbinds here with its own connection object. The
        // service stays up while another screen still holds a binding.
        getApplicationContext().unbindService(sinchConnection);
        compositeDrawable.dispose();
        // Dismisses a dialog that is still showing, so it does not stay attached to the finishing
        // screen's window.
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

    /**
     * Shows the dialog once. Further calls while it is visible do nothing.
     */
    public void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public void hideProgress() {
        // The null check covers calls made before onCreate has built the dialog.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showSnackBar(String msg, View view) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to hide against, so the keyboard is left
        // as it is.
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
        // Reads the "is_dark_theme" flag that setThemeDark writes.
        return SharedHelper.getBoolKey(this, "is_dark_theme");
    }

    public void setThemeDark(boolean dark) {
        SharedHelper.putBoolKey(this, "is_dark_theme", dark);
    }

    public int getThemeColor() {
        // Returns a color resource id, not a color value, so it has to be resolved with
        // ContextCompat.getColor, as setStatusBarColor does.
        return isThemeDark() ? R.color.theme : R.color.colorPrimary;
    }

    public void setStatusBarColor() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, getThemeColor()));
    }
}
