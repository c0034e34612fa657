/*
 * Shows the provider's promo offers as a list of images fetched from a server. onCreateView
 * inflates the layout and wires the back arrow. onActivityCreated clears the stored offer-push
 * flags, asks the host to refresh its badge and, only when a connection is present, calls
 * getPromos. getPromos shows a blocking dialog, sends an authenticated Volley GET, fills the
 * shared offerListingData list and attaches a PostAdapter, or shows the empty text instead.
 * Tapping a row opens its web link in an external viewer, and the host must be MainActivity
 * because several callbacks cast to it.
 */
package com.garriza.drivilldriver.ui.fragment.offernews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.garriza.drivilldriver.Helper.ConnectionHelper;
import com.garriza.drivilldriver.Helper.CustomDialog;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.Utilities.AppConstants;
import com.garriza.drivilldriver.Utilities.Utilities;
import com.garriza.drivilldriver.activity.MainActivity;
import com.garriza.drivilldriver.pojo.OfferListingData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewOffer extends Fragment {
    private Context context;

    private RecyclerView rvCouponList;
    private ConnectionHelper helper;
    private Boolean isInternet;
    private CustomDialog customDialog;
    private View rootView;
    /**
     * Filled in place by getPromos and handed by reference to PostAdapter. It is created once per
     * fragment instance, and getPromos adds to it without clearing it first.
     */
    private ArrayList<OfferListingData> offerListingData = new ArrayList<>();
    private PostAdapter postAdapter;
    private TextView tvNoOffer;
    private ImageView backArrow;

    public NewOffer() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as context for SharedHelper, CustomDialog and Glide calls made
        // later from callbacks.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
        backArrow = rootView.findViewById(R.id.toolbar_backward);
        rvCouponList = rootView.findViewById(R.id.rvCouponList);
        tvNoOffer = rootView.findViewById(R.id.tvNoOffer);

        // Resets the host's side tab to index 0, pops this fragment off the back stack, then asks
        // the host to refresh its online/offline state.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).updateSideTabs(0);
                getActivity().getSupportFragmentManager().popBackStack();
                ((MainActivity) getActivity()).updateOnlineOffline();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        helper = new ConnectionHelper(getActivity());
        isInternet = helper.isConnectingToInternet();
        // Resets the stored offer-news flag and counter before the host refreshes its badge, so
        // opening this screen clears the pending marker.
        SharedHelper.putBoolKey(context, "offer_news_push", false);
        SharedHelper.putKey(context, "offer_news_push_count", 0);
        ((MainActivity) getActivity()).showBadge();
        // With no connection nothing is requested, and the list and the empty text keep their
        // layout defaults.
        if (isInternet) {
            getPromos();
        }
    }

    private void getPromos() {
        // Not cancelable, so the user waits for the reply; both the success and the error listener
        // dismiss it.
        customDialog = new CustomDialog(context);
        customDialog.setCancelable(false);
        customDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://203.0.113.24/api/provider/promocode/list",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new Utilities().print("Tagg", response.toString());
                        // The reply can arrive after the view is destroyed; in that case only the
                        // dialog is dismissed and no view is touched.
                        if (getView() == null) { customDialog.dismiss(); return; }
                        // Success needs a code of 200 inside the body. optInt returns 0 when the
                        // key is missing, so such a reply shows the empty text.
                        if (!response.toString().isEmpty() && response.optInt("code") == 200) {

                            JSONArray promosArray = response.optJSONArray("data");
                            if (promosArray != null) {
                                // isNull(0) is also true for an empty array, because an
                                // out-of-range index reads as null; an empty data array therefore
                                // reaches the empty-text branch.
                                if (!promosArray.isNull(0)) {
                                    for (int index = 0; index < promosArray.length(); index++) {
                                        // The opt getters turn missing keys into 0 or an empty
                                        // string instead of throwing, so a partial entry is still
                                        // added.
                                        JSONObject promoObject = promosArray.optJSONObject(index);
                                        OfferListingData offerListingData = new OfferListingData();
                                        offerListingData.setId(promoObject.optInt("id"));
                                        offerListingData.setDiscount(promoObject.optInt("discount"));
                                        offerListingData.setPromoCode(promoObject.optString("promo_code"));
                                        offerListingData.setPromoPic(promoObject.optString("promo_code_img"));
                                        offerListingData.setWebLink(promoObject.optString("web_link"));
                                        // NewOffer.this is needed because the local variable of
                                        // the same name shadows the list field inside the loop.
                                        NewOffer.this.offerListingData.add(offerListingData);
                                    }

                                    /*OFFER ADAPTER SET*/
                                    postAdapter = new PostAdapter(offerListingData);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                    rvCouponList.setLayoutManager(mLayoutManager);
                                    rvCouponList.setItemAnimator(new DefaultItemAnimator());

                                    // The adapter is attached only when it holds at least one
                                    // offer; otherwise the list is hidden and the empty text is
                                    // shown.
                                    if (postAdapter != null && postAdapter.getItemCount() > 0) {
                                        rvCouponList.setVisibility(View.VISIBLE);
                                        tvNoOffer.setVisibility(View.INVISIBLE);
                                        rvCouponList.setAdapter(postAdapter);
                                    } else {
                                        rvCouponList.setVisibility(View.GONE);
                                        tvNoOffer.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    rvCouponList.setVisibility(View.GONE);
                                    tvNoOffer.setVisibility(View.VISIBLE);
                                }

                            } else {
                                rvCouponList.setVisibility(View.GONE);
                                tvNoOffer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rvCouponList.setVisibility(View.GONE);
                            tvNoOffer.setVisibility(View.VISIBLE);
                        }
                        // The dialog is dismissed only after every view update in the branches
                        // above.
                        customDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed before the view check, so it is closed even when
                        // the fragment's view is already gone.
                        customDialog.dismiss();
                        if (getView() == null) return;
                        NetworkResponse errorResponse = error.networkResponse;
                        if (errorResponse != null && errorResponse.data != null) {

                            try {
                                // The body is parsed as JSON before the status is examined; a body
                                // that is not JSON reaches the outer catch and shows the generic
                                // error, whatever the status.
                                JSONObject errorObj = new JSONObject(new String(errorResponse.data));

                                // For 400, 405 and 500 the server's message field is shown as is.
                                if (errorResponse.statusCode == 400 || errorResponse.statusCode == 405 || errorResponse.statusCode == 500) {
                                    try {
                                        displayMessage(errorObj.optString("message"));
                                    } catch (Exception e) {
                                        displayMessage(getString(R.string.something_went_wrong));
                                    }
                                } else if (errorResponse.statusCode == 401) {

                                } else if (errorResponse.statusCode == 422) {

                                    // A 422 body goes through trimMessage, and the result is
                                    // shown; the please-try-again text is used when that
                                    // comparison fails.
                                    String json = XuberApplication.Companion.trimMessage(new String(errorResponse.data));
                                    if (json != "" && json != null) {
                                        displayMessage(json);
                                    } else {
                                        displayMessage(getString(R.string.please_try_again));
                                    }

                                } else if (errorResponse.statusCode == 503) {
                                    displayMessage(getString(R.string.server_down));
                                } else {
                                    displayMessage(getString(R.string.please_try_again));
                                }
                            } catch (Exception e) {
                                displayMessage(getString((R.string.something_went_wrong)));
                            }
                        } else {
                            // With no response or no body, for example after a timeout, a generic
                            // retry message is shown.
                            displayMessage(getString(R.string.please_try_again));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Authorization", "Bearer " + SharedHelper.getKey(context, "access_token"));
                return headers;
            }
        };
        // Queued on the application-wide request queue; Volley delivers both listeners on the main
        // thread, which lets them touch views directly.
        XuberApplication.Companion.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Snackbar.make needs a view, so callers check getView first.
     */
    public void displayMessage(String toastString) {
        Snackbar.make(getView(), toastString, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }


    /**
     * Inner class, so it can use the fragment's context, startActivity and getActivity directly.
     */
    private class PostAdapter extends RecyclerView.Adapter<PostAdapter.MyViewHolder> {

        ArrayList<OfferListingData> offerListingData;

        public PostAdapter(ArrayList<OfferListingData> offerListingData) {
            this.offerListingData = offerListingData;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_coupon_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each bind loads the offer image through Glide, caching it on disk with
            // DiskCacheStrategy.ALL and showing the coupon placeholder both while loading and on
            // failure. Any exception is only logged, leaving the row without an image.
            try {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestOptions.placeholder(R.drawable.coupon_place_holder);
                requestOptions.error(R.drawable.coupon_place_holder);
                new Utilities().print("getPromoPic", offerListingData.get(position).getPromoPic());
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(offerListingData.get(position).getPromoPic()).into(holder.ivPromoPic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return offerListingData.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPromoPic;

            public MyViewHolder(View view) {
                super(view);

                ivPromoPic = view.findViewById(R.id.ivPromoPic);

                /* OPEN THE OFFER'S WEB LINK*/
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A null or empty link makes the tap do nothing.
                        if(offerListingData.get(getAdapterPosition()).getWebLink() != null &&
                                !offerListingData.get(getAdapterPosition()).getWebLink().equals("")){

                            try{
                                String url = offerListingData.get(getAdapterPosition()).getWebLink();
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                // startActivity throws when no installed app handles the URI; the
                                // catch turns that into a toast.
                                startActivity(i);
                            }catch (Exception e){
                                Toast.makeText(getActivity(),"No application can handle this request." +
                                        " Please install a webbrowser",Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }


                    }
                });
            }
        }
    }

    /**
     * Mirrors the back arrow by resetting the side tab and the online state, and also sets the
     * shared AppConstants.POS back to 0 before the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        ((MainActivity) getActivity()).updateSideTabs(0);
        ((MainActivity) getActivity()).updateOnlineOffline();
        AppConstants.POS = 0;
        super.onDetach();
    }
}
