/*
 * Shows a bottom sheet that, as soon as its view is built, loads cancellation reasons with an
 * authenticated GET and lists them through CancelsListAdapter. The adapter and this sheet share
 * one selection: the adapter calls getReason whenever the highlighted row is bound or tapped, and
 * that value is kept in cancelData. When the user confirms, the chosen reason goes to the Map
 * fragment that was registered through classCastFrag, so classCastFrag must be called before the
 * confirm button is used. A modal progress dialog covers the sheet until the request succeeds or
 * fails.
 */
package com.garriza.drivilldriver.ui.fragment.retrieveBottom;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garriza.app.base.BaseBottomSheetFragment;
import com.garriza.drivilldriver.Fragment.Map;
import com.garriza.drivilldriver.Helper.CustomDialog;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.model.CancelData;
import com.garriza.drivilldriver.model.CancelReasonsPojo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelReason extends BaseBottomSheetFragment {
    private RecyclerView rvCancels;
    private CustomDialog customDialog;
    private CancelsListAdapter cancelsListAdapter;
    /**
     * Rows are only ever appended to this list and it is never cleared; the adapter is given this
     * same instance, not a copy.
     */
    private ArrayList<CancelData> cancelDataList = new ArrayList<>();
    private Map homeFragment;
    /**
     * Stays null until the adapter binds its selected row; because the adapter starts with row 0
     * selected, the first reason becomes the default as soon as the list appears.
     */
    private CancelData cancelData;

    @Override
    public void getContentView(View view) {
        ImageView ivCancel = view.findViewById(R.id.ivCancel);
        Button btnConfirmCancel = view.findViewById(R.id.btnConfirmCancel);
        rvCancels = view.findViewById(R.id.rvCancels);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The fetch starts while the view is being set up, so the list fills in asynchronously
        // after the sheet is already on screen.
        getCancelReasons();
        btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until a reason has been reported by the adapter, for
                // example when the request failed and no rows were bound.
                if (cancelData != null) {
                    homeFragment.getCancelReason(cancelData);
                }
            }
        });
    }

    /**
     * Registers the fragment that receives the confirmed reason; the confirm handler uses it
     * without a null check.
     */
    public void classCastFrag(Map map) {
        this.homeFragment = map;
    }

    /**
     * Callback from CancelsListAdapter; each call replaces the previous choice, so the last row
     * reported wins.
     */
    public void getReason(CancelData data) {
        cancelData = data;
    }

    @Override
    public int getLayoutID() {
        return R.layout.bottom_sheet_cancel_reason;
    }

    private void getCancelReasons() {
        customDialog = new CustomDialog(getMActivity());
        // Not cancelable, so the user cannot dismiss the dialog; both the success and the error
        // listener dismiss it.
        customDialog.setCancelable(false);
        customDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, "https://203.0.113.24/api/provider/cancle/reasons?type=2", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        customDialog.dismiss();
                        try {
                            CancelReasonsPojo cancelReasonsPojo = new CancelReasonsPojo();
                            // optInt yields 0 when "code" is absent, so such a response takes the
                            // else branch and only shows the toast.
                            cancelReasonsPojo.setCode(response.optInt("code"));
                            cancelReasonsPojo.setMessage(response.optString("message"));
                            if (cancelReasonsPojo.getCode() == 200) {
                                ArrayList<CancelData> tempCancelList = new ArrayList<>();
                                JSONArray jsonArray = response.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CancelData listData = new CancelData();
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    // Missing fields fall back to the opt defaults instead of
                                    // throwing, so a malformed entry still becomes a row.
                                    listData.setId(jsonObject.optInt("id"));
                                    listData.setReasons(jsonObject.optString("reasons"));
                                    listData.setStatus(jsonObject.optInt("status"));
                                    tempCancelList.add(listData);
                                }
                                cancelDataList.addAll(tempCancelList);
                                // The layout manager and adapter are attached only after a 200
                                // response, so a failed load leaves the RecyclerView without an
                                // adapter.
                                LinearLayoutManager lin = new LinearLayoutManager(getMActivity());
                                rvCancels.setLayoutManager(lin);
                                cancelsListAdapter = new CancelsListAdapter(CancelReason.this, cancelDataList);
                                rvCancels.setAdapter(cancelsListAdapter);
                            }else {
                                showToast(cancelReasonsPojo.getMessage(), getMActivity());
                            }
                        } catch (Exception e) {
                            // Any parsing exception is only printed; the dialog has already been
                            // dismissed above, so the sheet stays open with an empty list.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        customDialog.dismiss();
                        NetworkResponse errorRes = volleyError.networkResponse;
                        // Volley leaves networkResponse null when no HTTP response arrived, for
                        // example on a timeout or with no connection; such failures show nothing.
                        if (errorRes != null && errorRes.data != null) {

                            try {
                                // The body is parsed as JSON before the status is checked, so a
                                // body that is not JSON always ends in the outer catch, whatever
                                // the status code.
                                JSONObject errorObj = new JSONObject(new String(errorRes.data));

                                if (errorRes.statusCode == 400 || errorRes.statusCode == 405 || errorRes.statusCode == 500) {
                                    try {
                                        // For 400, 405 and 500 the server's "message" is used; if
                                        // that key is missing, getString throws and the generic
                                        // text is used instead.
                                        displayMessage(errorObj.getString("message"));
                                    } catch (Exception e) {
                                        displayMessage(getString(R.string.something_went_wrong));
                                    }

                                } else if (errorRes.statusCode == 401) {

                                } else if (errorRes.statusCode == 422) {

                                    // For 422 the raw body is passed through trimMessage, and a
                                    // null or empty result falls back to the retry text.
                                    String json = XuberApplication.Companion.trimMessage(new String(errorRes.data));
                                    if (json != null && !json.isEmpty()) {
                                        displayMessage(json);
                                    } else {
                                        displayMessage(getString(R.string.please_try_again));
                                    }
                                } else if (errorRes.statusCode == 503) {
                                    displayMessage(getString(R.string.server_down));
                                } else {
                                    displayMessage(getString(R.string.please_try_again));
                                }

                            } catch (Exception e) {
                                displayMessage(getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }) {
            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                // The token is read from SharedHelper each time the headers are built, so it is
                // the token stored when the request is sent.
                headers.put("Authorization", "Bearer " + SharedHelper.getKey(getMActivity(), "access_token"));
                return headers;
            }
        };

        // Volley delivers both listeners on the main thread, which is why they can change the
        // views and the dialog directly.
        XuberApplication.Companion.getInstance().addToRequestQueue(jsonObjectRequest); // add the request
    }

    /**
     * Writes only to Logcat, so every error-path message stays invisible to the user, unlike the
     * toast used for a non-200 code.
     */
    public void displayMessage(String s) {
        Log.e("displayMessage", "" + s);
    }
}
