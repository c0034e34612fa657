/*
 * Requests a set of runtime permissions and reports one of three outcomes through
 * PermissionCallBack. getPermission checks what is missing and either answers at once or calls
 * ask. ask registers a one-shot launcher in the activity's result registry, launches the system
 * request and unregisters the launcher in its own callback. The refused flag carries the last
 * answer into the next call.
 */
package com.garriza.drivilldriver.Utilities;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and tells the screen the outcome. The screens don't forward
 * onRequestPermissionsResult, so the answer is taken from the activity's result registry.
 */
public class PermissionHelper {

    public interface PermissionCallBack {
        void granted();

        void notGranted();

        void onRationaleShouldBeShown();
    }

    /**
     * Static and incremented for each request, so every registration gets a registry key not used
     * before in this process.
     */
    private static int requests;
    private final Activity activity;
    private final PermissionCallBack callBack;
    /**
     * True after an answer that denied at least one permission, and reset by the next answer.
     */
    private boolean refused;

    public PermissionHelper(Activity activity, PermissionCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    /** granted() at once when all are held; otherwise asks for the missing ones. */
    public void getPermission(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) {
            callBack.granted();
        } else if (refused && !rationale(missing)) {
            // refused for good ("don't ask again"): asking again would be refused at once
            callBack.onRationaleShouldBeShown();
        } else {
            ask(missing.toArray(new String[0]));
        }
    }

    private void ask(String[] permissions) {
        // A one-element list, so the callback can reach its own launcher, which does not yet exist
        // when the lambda is created.
        List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
        // Registered without a lifecycle owner, so it stays registered until the callback
        // unregisters it. The activity must be a ComponentActivity.
        launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register("PermissionHelper" + ++requests,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher.get(0).unregister();
                    List<String> denied = new ArrayList<>();
                    for (String permission : permissions) {
                        // A permission that is absent from the result counts as denied.
                        if (!Boolean.TRUE.equals(result.get(permission))) denied.add(permission);
                    }
                    // A denial leads to notGranted only when no denied permission wants a
                    // rationale. Otherwise it leads to onRationaleShouldBeShown, the same callback
                    // getPermission uses for a permanent refusal.
                    refused = !denied.isEmpty();
                    if (!refused) callBack.granted();
                    else if (rationale(denied)) callBack.onRationaleShouldBeShown();
                    else callBack.notGranted();
                }));
        launcher.get(0).launch(permissions);
    }

    private boolean rationale(List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true;
        }
        return false;
    }
}
