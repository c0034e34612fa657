/*
 * Manages the driver's trusted contacts and sharing settings, with every call going through send.
 * send checks connectivity, shows progress, attaches the bearer token and passes the answer to a
 * callback. On start, the saved contacts and the share settings load in parallel. Deleting a
 * contact, or returning from the picker after a save, reloads the list, and toggling auto-share
 * posts the new value and redraws from the server's answer. Sharing the live location opens
 * FollowMyRideFragment with the key taken from those settings.
 */
package com.garriza.drivilldriver.ui.activity.safetytools;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garriza.app.base.BaseActivity;
import com.garriza.drivilldriver.Helper.ConnectionHelper;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.URLHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.activity.FollowMyRideFragment;
import com.garriza.drivilldriver.pojo.SharedContactResponse;
import com.garriza.drivilldriver.ui.activity.contacts.AllContactsActivity;
import com.garriza.drivilldriver.ui.activity.safetytools.adapter.SavedSharedContactAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Safety tools, opened from the app settings: the trusted contacts saved on the server (tap one to delete it,
 * "add" picks more from the phone book), the auto-share setting, and sharing the live-location link.
 */
public class SafetyToolsActivity extends BaseActivity {

    /**
     * Request code for the contact picker; onActivityResult ignores results for any other request.
     */
    private static final int PICK_CONTACTS = 1001;
    /** What AllContactsActivity answers after back or a save. */
    private static final int CONTACTS_PICKED = 1002;

    /**
     * A single list shared with the adapter: setList receives this same instance, and getContacts
     * clears and refills it in place before notifying.
     */
    private final List<SharedContactResponse> contacts = new ArrayList<>();
    private SavedSharedContactAdapter adapter;
    private SwitchCompat autoShare;
    /** The driver's key in the live-location link, from the share settings. */
    private String liveUrlKey;

    @Override
    public int getLayoutId() {
        return R.layout.activity_safety_tools;
    }

    @Override
    public void onLayoutCreated() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.recycler_saved_contacts);
        adapter = new SavedSharedContactAdapter(this);
        list.setAdapter(adapter);
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                // The position is resolved when the row is tapped, so a recycled row deletes the
                // contact it shows at that moment.
                row.setOnClickListener(v -> confirmDelete(contacts.get(list.getChildAdapterPosition(row))));
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        // The picker counts the saved contacts toward its limit of 4.
        findViewById(R.id.tv_add_contacts).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AllContactsActivity.class).putExtra("intent_parcel", contacts.size()), PICK_CONTACTS));
        autoShare = findViewById(R.id.switch_auto_share);
        // SwitchCompat has already flipped when the click arrives, so isChecked holds the new
        // value: on posts 1, off posts 0. showSettings then sets the switch from the server's
        // reply.
        autoShare.setOnClickListener(v -> send(Request.Method.POST, URLHelper.SAVE_SHARE_SETTINGS,
                new JSONObject(Collections.singletonMap("auto_share", autoShare.isChecked() ? 1 : 0)), this::showSettings));
        findViewById(R.id.tv_share_live_location).setOnClickListener(v -> shareLiveLocation());
        // The contacts and the settings load at the same time; neither waits for the other.
        getContacts();
        send(Request.Method.GET, URLHelper.GET_SHARE_SETTINGS, null, this::showSettings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, RESULT_CANCELED included, leaves the list untouched.
        if (requestCode == PICK_CONTACTS && resultCode == CONTACTS_PICKED) getContacts();
    }

    private void getContacts() {
        send(Request.Method.GET, URLHelper.GET_SAVE_CONTACTS, null, response -> {
            contacts.clear();
            // The TypeToken tells Gson the element type, since the generic List type is erased at
            // runtime.
            contacts.addAll(new Gson().<List<SharedContactResponse>>fromJson(response.optJSONArray("data").toString(),
                    new TypeToken<List<SharedContactResponse>>() {}.getType()));
            adapter.setList(contacts);
            // The empty-list notice appears only when the server returns no contacts.
            findViewById(R.id.tv_no_saved_contacts).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private void confirmDelete(SharedContactResponse contact) {
        // The dialog names the contact. Confirming posts the contact's server id to
        // DELETE_SHARED_CONTACT, and cancelling does nothing.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_trusted_contact, contact.getName()))
                .setPositiveButton(R.string.delete_contact, (dialog, which) -> send(Request.Method.POST,
                        URLHelper.DELETE_SHARED_CONTACT, new JSONObject(Collections.singletonMap("id", contact.getId())),
                        response -> {
                            showMessage(response.optString("message"));
                            // The list is reloaded from the server rather than edited locally, so
                            // it matches what was actually removed.
                            getContacts();
                        }))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showSettings(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Any auto_share value other than 1, a missing one included, leaves the switch off.
        autoShare.setChecked(data.optInt("auto_share") == 1);
        // Stored before the share link is made visible below, so a tap after this answer carries
        // the key.
        liveUrlKey = data.optString("live_key");
        findViewById(R.id.tv_share_live_location).setVisibility(View.VISIBLE);
        // Only answers that include "message" show one.
        if (response.has("message")) showMessage(response.optString("message"));
    }

    /** Opens the live-location share screen with the driver's key and, where known, position. */
    private void shareLiveLocation() {
        Intent intent = new Intent(this, FollowMyRideFragment.class).putExtra("liveUrlKey", liveUrlKey);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The last GPS fix may be old or absent. With none, only the key is passed and the
            // coordinate extras are left out.
            Location here = ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (here != null) {
                intent.putExtra("key_latitude", here.getLatitude()).putExtra("key_longitude", here.getLongitude());
            }
        }
        startActivity(intent);
    }

    private void send(int method, String url, JSONObject body, Response.Listener<JSONObject> onAnswer) {
        // When offline, no request is sent and the callback never runs, so the screen stays as it
        // was.
        if (!new ConnectionHelper(this).isConnectingToInternet()) {
            showMessage(getString(R.string.something_went_wrong_net));
            return;
        }
        showProgress();
        XuberApplication.Companion.getInstance().addToRequestQueue(new JsonObjectRequest(method, url, body, response -> {
            hideProgress();
            // Volley delivers answers on the main thread, so the callbacks can update views
            // directly.
            onAnswer.onResponse(response);
        }, error -> {
            hideProgress();
            showMessage(errorMessage(error));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                // The token is read when Volley builds the headers, so the request uses whatever
                // token is stored at that moment.
                headers.put("Authorization", "Bearer " + SharedHelper.getKey(SafetyToolsActivity.this, "access_token"));
                return headers;
            }
        });
    }

    private String errorMessage(VolleyError error) {
        // Without a network response there is no body, so the generic please_try_again text is
        // used. Unlike sign-in, this helper never looks at the error's cause.
        String message = error.networkResponse == null ? null
                : XuberApplication.Companion.trimMessage(new String(error.networkResponse.data));
        return message == null || message.isEmpty() ? getString(R.string.please_try_again) : message;
    }

    private void showMessage(String message) {
        showSnackBar(message, findViewById(R.id.ll_safety_tools));
    }
}
