/*
 * Shows the history details of one finished ride to the driver. onCreate reads a JSON string extra
 * and a tag, takes the ride's request id from that JSON, and if connectivity was detected while
 * binding the views, calls getRequestDetails. That method sends an authorized GET through the
 * application-wide Volley queue. The success listener fills text views, images and the rating bar
 * from the first element of the returned array, and the error listener turns HTTP status codes
 * into Snackbar messages. A blocking dialog stays up from the moment the request is built until
 * one of the two listeners dismisses it.
 */
package com.garriza.drivilldriver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.garriza.drivilldriver.Bean.Passenger;
import com.garriza.drivilldriver.Helper.ConnectionHelper;
import com.garriza.drivilldriver.Helper.CustomDialog;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.Utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class RideDetails extends AppCompatActivity {
    private String reason = "";
    private Context context;
    private ImageView backArrow;
    private TextView lblTitle, tvSourceAdd, tvDestAdd, tvRideStartTime, tvRideEndTime, tvDriverAvgRating, tvTripBookingId, tvModelNumber, tvServiceReq, tvDriverName, tvBaseFareAmt, tvTotalTimeFare, tvTimeWithFare, tvDistanceWithFare, tvDistanceTotalFare, tvDrivillCreditAmt, tvPromoCodeAmt, tvTotalAmtPay, tvPaymentType;
    private Activity activity;
    private RelativeLayout rlHeader;
    private LinearLayout llParent;
    private LinearLayout llRideDetails;
    private JSONObject jsonObject;
    private CustomDialog customDialog;
    private boolean isInternet;
    private ConnectionHelper helper;
    private ImageView ivCardPaymentType, tripImg, imgProvider;
    private RatingBar ratingUser;
    private Passenger passenger;
    /**
     * Currency prefix joined into every amount string; joining a Spanned with + uses its toString,
     * so any styling it carries does not reach the text views.
     */
    private Spanned bCurrency = Utilities.BAN_CURRENCY;
    /**
     * Header colour picked in onCreate from the theme flag and reused for the status bar so the
     * two match.
     */
    private int color = 0;
    /**
     * Query value for the details request; filled in onCreate before getRequestDetails runs, and
     * left as "" only when parsing fails, in which case no request is sent.
     */
    private String requestId = "";
    /**
     * Launch source read from the "tag" extra; it decides which JSON key holds the request id.
     */
    private String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_ride_details);

        // llRideDetails is the view the Snackbar in displayMessage attaches to.
        llRideDetails = (LinearLayout) findViewById(R.id.llRideDetails);
        // Must run before the block below because it sets activity, context and isInternet, which
        // the fetch and the theming code read.
        findViewByIdAndInitialize();

        // Any exception in this block leaves jsonObject null, so nothing is fetched and the title
        // keeps its layout text. A missing "tag" extra makes equalsIgnoreCase throw, and a missing
        // or malformed "post_value" makes the JSONObject constructor throw.
        try {
            Intent intent = getIntent();
            String post_value = intent.getStringExtra("post_value");
            tag = intent.getStringExtra("tag");

            jsonObject = new JSONObject(post_value);
            // The same ride id sits under different keys depending on the launch source. For a
            // notification payload {"request_id":"57"} requestId becomes "57"; for any other tag,
            // {"id":"57"} gives "57". optString returns "" when the key is absent.
            if (tag.equalsIgnoreCase("notifications"))
                requestId = jsonObject.optString("request_id");
            else
                requestId = jsonObject.optString("id");
        } catch (Exception e) {
            jsonObject = null;
        }

        if (jsonObject != null) {
            // isInternet is a single snapshot taken in findViewByIdAndInitialize and is not
            // checked again later.
            if (isInternet) {
                getRequestDetails();
            } else {
                displayMessage(getString(R.string.something_went_wrong_net));
            }
            lblTitle.setText("Ride Detail");
        }

        // This local shadows the field; it is copied into the field so the status-bar code below
        // uses the same value.
        int color;
        // The stored dark-theme flag chooses between the theme colour and colorPrimary.
        if (SharedHelper.getBoolKey(activity, "is_dark_theme")) {
            color = ContextCompat.getColor(activity, R.color.theme);
        } else {
            color = ContextCompat.getColor(activity, R.color.colorPrimary);
        }
        this.color = color;
        rlHeader.setBackgroundColor(color);

        // setStatusBarColor exists only from API 21. The bar must draw its own background and must
        // not be translucent, or the chosen colour does not show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.color);
        }

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Goes through onBackPressed, which only calls the superclass, so the activity
                // closes the normal way.
                RideDetails.this.onBackPressed();
            }
        });
    }

    /**
     * Binds every view and sets up the context fields and the connection helper. isInternet is
     * computed once here, so it reflects connectivity at the moment the screen was created.
     */
    public void findViewByIdAndInitialize() {
        activity = this;
        context = this;
        helper = new ConnectionHelper(this);
        isInternet = helper.isConnectingToInternet();
        rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        llParent = (LinearLayout) findViewById(R.id.llParent);
        tvSourceAdd = (TextView) findViewById(R.id.tvSourceAdd);
        tvRideStartTime = (TextView) findViewById(R.id.tvRideStartTime);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        tvDestAdd = (TextView) findViewById(R.id.tvDestAdd);
        tvRideEndTime = (TextView) findViewById(R.id.tvRideEndTime);
        tvSourceAdd = (TextView) findViewById(R.id.tvSourceAdd);
        tvRideStartTime = (TextView) findViewById(R.id.tvRideStartTime);
        tvDriverAvgRating = (TextView) findViewById(R.id.tvDriverAvgRating);
        tvTripBookingId = (TextView) findViewById(R.id.tvTripBookingId);
        tvModelNumber = (TextView) findViewById(R.id.tvModelNumber);
        tvServiceReq = (TextView) findViewById(R.id.tvServiceReq);
        tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        tvBaseFareAmt = (TextView) findViewById(R.id.tvBaseFareAmt);
        tvTotalTimeFare = (TextView) findViewById(R.id.tvTotalTimeFare);
        tvTimeWithFare = (TextView) findViewById(R.id.tvTimeWithFare);
        tvDistanceWithFare = (TextView) findViewById(R.id.tvDistanceWithFare);
        tvDistanceTotalFare = (TextView) findViewById(R.id.tvDistanceTotalFare);
        tvDrivillCreditAmt = (TextView) findViewById(R.id.tvDrivillCreditAmt);
        tvPromoCodeAmt = (TextView) findViewById(R.id.tvPromoCodeAmt);
        tvTotalAmtPay = (TextView) findViewById(R.id.tvTotalAmtPay);
        tvPaymentType = (TextView) findViewById(R.id.tvPaymentType);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        tripImg = (ImageView) findViewById(R.id.tripImg);
        ivCardPaymentType = (ImageView) findViewById(R.id.ivCardPaymentType);
        imgProvider = (ImageView) findViewById(R.id.imgProvider);
        ratingUser = (RatingBar) findViewById(R.id.ratingUser);

    }

    /**
     * Shows a dialog, then queues a GET for the ride history details. The listeners run later on
     * Volley's response delivery thread, which by default is the main thread, so they can touch
     * views directly.
     */
    public void getRequestDetails() {

        // The dialog cannot be cancelled, so the user cannot interact with a half-filled screen.
        // Only the success or error listener closes it.
        customDialog = new CustomDialog(context);
        customDialog.setCancelable(false);
        customDialog.show();

        Utilities utils = new Utilities();
        // Logs the full request URL under the same tag used when logging the response.
        utils.print("GetPaymentList", "https://203.0.113.10/api/provider/requests/history/details?request_id=" + requestId);

        // Constructing a JsonArrayRequest with only a URL makes a GET request, and the body is
        // expected to be a JSON array with the ride as element 0.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://203.0.113.10/api/provider/requests/history/details?request_id=" + requestId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.v("GetPaymentList", response.toString());
                            if (response != null) {
                                // The details container becomes visible only when the array holds
                                // at least one element; an empty array leaves the screen unfilled.
                                if (response.length() > 0) {
                                    llParent.setVisibility(View.VISIBLE);
                                    RequestOptions requestOptions = new RequestOptions();
                                    // The same placeholder image is shown while the map loads and
                                    // when it fails to load.
                                    requestOptions.placeholder(R.drawable.placeholder);
                                    requestOptions.error(R.drawable.placeholder);
                                    Glide.with(activity)
                                            .setDefaultRequestOptions(requestOptions)
                                            .load(response.optJSONObject(0).optString("static_map"))
                                            .into(tripImg);

                                    // optJSONObject returns null when a key is missing or is not
                                    // an object, which is why each nested object is null-checked
                                    // before use.
                                    JSONObject jsonObjectUser = response.optJSONObject(0).optJSONObject("user");
                                    JSONObject jsonObjectServiceType = response.optJSONObject(0).optJSONObject("service_type");
                                    response.optJSONObject(0).optJSONObject("provider_service");
                                    JSONObject jsonObjectEstimated = response.optJSONObject(0).optJSONObject("estimated");

                                    JSONObject jsonObjectRating = response.optJSONObject(0).optJSONObject("rating");

                                    if (jsonObjectUser != null) {
                                        passenger = new Passenger();
                                        passenger.setFname(jsonObjectUser.optString("first_name"));
                                        passenger.setLname(jsonObjectUser.optString("last_name"));
                                        passenger.setMobile(jsonObjectUser.optString("mobile"));
                                        passenger.setEmail(jsonObjectUser.optString("email"));
                                        passenger.setImg(jsonObjectUser.optString("picture"));
                                        // The rating string comes from the separate "rating"
                                        // object rather than from "user", and is "" when that
                                        // object is absent.
                                        passenger.setRating(jsonObjectRating != null ? jsonObjectRating.optString("user_rating") : "");

                                        tvDriverName.setText(passenger.getFname() + " " + passenger.getLname()

                                        );
                                    }

                                    // optString returns "" for a missing key, so an absent booking
                                    // id leaves the text view with its layout text.
                                    if (response.optJSONObject(0).optString("booking_id") != null && !response.optJSONObject(0).optString("booking_id").equalsIgnoreCase("")) {
                                        tvTripBookingId.setText(response.optJSONObject(0).optString("booking_id"));
                                    }
                                    // For payment.total "12.50" the text becomes "Total Amt
                                    // Received ", then the currency, a space and 12.50.
                                    if (response.optJSONObject(0).optJSONObject("payment") != null && response.optJSONObject(0).optJSONObject("payment").optString("total") != null && !response.optJSONObject(0).optJSONObject("payment").optString("total").equalsIgnoreCase("")) {
                                        tvTotalAmtPay.setText("Total Amt Received " + bCurrency + " " + response.optJSONObject(0).optJSONObject("payment").optString("total"));
                                    }

                                    String payMod = response.optJSONObject(0).optString("payment_mode");

                                    // Only "CASH", in any letter case, keeps the icon visible.
                                    // Every other value, including a missing key, hides the icon
                                    // and labels the payment as Card.
                                    if (payMod.equalsIgnoreCase("CASH")) {
                                        ivCardPaymentType.setImageResource(R.drawable.money_icon);
                                    } else {
                                        ivCardPaymentType.setVisibility(View.INVISIBLE);
                                        tvPaymentType.setText("Card");
                                    }
                                    // "picture" holds a path relative to the server's storage
                                    // folder, so it is joined to that base URL; an empty path
                                    // loads nothing and the view keeps its default image.
                                    if (jsonObjectUser != null && !jsonObjectUser.optString("picture", "").isEmpty())
                                        Glide.with(activity).
                                                load("https://203.0.113.10/storage/" + jsonObjectUser.optString("picture")).
                                                into(imgProvider);
                                    if (response.optJSONObject(0).optJSONObject("rating") != null) {
                                        String rating_comment = response.optJSONObject(0).optJSONObject("rating").optString("provider_comment");
                                        if (rating_comment.equalsIgnoreCase(""))
                                            ;

                                        else

                                            ;
                                    }

                                    // Shows the passenger's overall rating from the user object,
                                    // as text, only when it is non-empty.
                                    if (jsonObjectUser != null && jsonObjectUser.optString("rating") != null && !jsonObjectUser.optString("rating").equalsIgnoreCase("")) {
                                        tvDriverAvgRating.setText(jsonObjectUser.optString("rating"));
                                    }

                                    if (jsonObjectEstimated != null) {
                                        // The promo line is filled and shown in red unless the
                                        // value is exactly "0". A missing key gives "", which is
                                        // not "0", so the line then shows the currency prefix with
                                        // no number after it.
                                        if (!jsonObjectEstimated.optString("promocode_val").equalsIgnoreCase("0")) {
                                            tvPromoCodeAmt.setText(bCurrency + " " + jsonObjectEstimated.optString("promocode_val"));
                                            tvPromoCodeAmt.setTextColor(Color.RED);
                                        }

                                        tvBaseFareAmt.setText(bCurrency + " " + jsonObjectEstimated.optString("base_price"));

                                        // With time "15" and time_val "2", this shows "Time 15 x "
                                        // followed by the currency and 2. There is no space after
                                        // the currency here, unlike the distance line.
                                        tvTimeWithFare.setText("Time " + jsonObjectEstimated.optString("time") + " x " + bCurrency + jsonObjectEstimated.optString("time_val"));

                                        tvTotalTimeFare.setText(bCurrency + " " + jsonObjectEstimated.optString("time_calc"));

                                        // With distance "8" and distance_val "1.5", this shows
                                        // "Distance 8 km x ", the currency, a space and 1.5.
                                        tvDistanceWithFare.setText("Distance " + jsonObjectEstimated.optString("distance") + " km x " + bCurrency + " " + jsonObjectEstimated.optString("distance_val"));

                                        tvDistanceTotalFare.setText(bCurrency + " " + jsonObjectEstimated.optString("distance_calc"));
                                    }
                                    String name = jsonObjectServiceType != null ? jsonObjectServiceType.optString("serviceType") : "";
                                    // optString with a "" fallback never returns null, so each of
                                    // these values is either the server text or "".
                                    String region = response.optJSONObject(0).optString("region", "");
                                    if (region == null || region.isEmpty())
                                        region = "";
                                    String category = response.optJSONObject(0).optString("category", "");
                                    if (category == null || category.isEmpty())
                                        category = "";
                                    String vehicleNumber = response.optJSONObject(0).optString("vehicleNumber", "");
                                    if (vehicleNumber == null || vehicleNumber.isEmpty())
                                        vehicleNumber = "";
                                    if (jsonObjectServiceType != null)

                                        tvModelNumber.setText(name);
                                    // Always written. With region "North", category "Sedan" and
                                    // vehicleNumber "AB12" it shows "North Sedan - AB12"; with all
                                    // three missing it shows "  - ".
                                    tvServiceReq.setText(region + " " + category + " - " + vehicleNumber);

                                    if (jsonObjectEstimated != null) {
                                        // The credit value is shown as raw text with no currency
                                        // prefix, and only when it is non-empty.
                                        if (!jsonObjectEstimated.optString("drivill_credit_val").equalsIgnoreCase("") || !jsonObjectEstimated.optString("drivill_credit_val").equalsIgnoreCase(""))
                                            tvDrivillCreditAmt.setText(jsonObjectEstimated.optString("drivill_credit_val"));
                                    }

                                    if (jsonObjectRating != null) {
                                        // optDouble falls back to 0 when the key is missing or not
                                        // numeric, and it converts numeric strings such as "4.5".
                                        ratingUser.setRating((float) jsonObjectRating.optDouble("user_rating", 0));
                                    }

                                    // Both addresses are written together, and only when both are
                                    // non-empty; otherwise both keep their layout text.
                                    if (response.optJSONObject(0).optString("s_address") != null && response.optJSONObject(0).optString("d_address") != null &&
                                            !response.optJSONObject(0).optString("d_address").equals("") && !response.optJSONObject(0).optString("s_address").equals("")) {
                                        tvSourceAdd.setText(response.optJSONObject(0).optString("s_address"));
                                        tvDestAdd.setText(response.optJSONObject(0).optString("d_address"));
                                    }

                                    String orderday;
                                    String ordermonth;
                                    String orderYear;
                                    String orderTime;

                                    // With an empty or missing started_at, the start time view
                                    // keeps its layout text.
                                    if (response.optJSONObject(0).optString("started_at", "").isEmpty())
                                        ;
                                    else {
                                        // Each helper parses the same "yyyy-MM-dd HH:mm:ss" text
                                        // again. Together they produce a line of the form "dd MMM
                                        // yyyy at hh:mm a".
                                        orderTime = response.optJSONObject(0).optString("started_at");
                                        try {
                                            ordermonth = getMonth(orderTime);
                                            orderday = getDate(orderTime);
                                            orderYear = getYear(orderTime);
                                            orderTime = getTime(orderTime);
                                            tvRideStartTime.setText(orderday + " " + ordermonth + " " + orderYear + " at " + orderTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Same handling as the start time, using finished_at for the
                                    // end time view.
                                    if (response.optJSONObject(0).optString("finished_at", "").isEmpty())
                                        ;
                                    else {
                                        orderTime = response.optJSONObject(0).optString("finished_at");
                                        try {
                                            ordermonth = getMonth(orderTime);
                                            orderday = getDate(orderTime);
                                            orderYear = getYear(orderTime);
                                            orderTime = getTime(orderTime);
                                            tvRideEndTime.setText(orderday + " " + ordermonth + " " + orderYear + " at " + orderTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while filling the views is logged, and execution still
                            // reaches the dismiss call below, so the dialog never stays open.
                            e.printStackTrace();
                        }
                        customDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closed first so that every branch below, including one that throws,
                        // leaves the screen usable.
                        customDialog.dismiss();
                        NetworkResponse networkResponse = error.networkResponse;
                        // No response body, as with timeouts or no connection, leads straight to
                        // the generic retry message.
                        if (networkResponse != null && networkResponse.data != null) {
                            try {
                                // The body is parsed as JSON before the status is checked. A
                                // non-JSON body for any status jumps to the catch and shows
                                // something_went_wrong.
                                JSONObject errorObj = new JSONObject(new String(networkResponse.data));
                                // For these statuses the server's own "message" field is shown as
                                // the Snackbar text.
                                if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                                    try {
                                        displayMessage(errorObj.optString("message"));
                                    } catch (Exception e) {
                                        displayMessage(getString(R.string.something_went_wrong));
                                    }
                                } else if (networkResponse.statusCode == 401) {
                                } else if (networkResponse.statusCode == 422) {

                                    // For 422 the raw body goes through the application's
                                    // trimMessage helper; a null or empty result falls back to the
                                    // retry text.
                                    String json = XuberApplication.Companion.trimMessage(new String(networkResponse.data));
                                    if (json != null && !json.isEmpty()) {
                                        displayMessage(json);
                                    } else {
                                        displayMessage(getString(R.string.please_try_again));
                                    }

                                } else if (networkResponse.statusCode == 503) {
                                    // 503 gets its own server-down message; any status not handled
                                    // above gets the generic retry text.
                                    displayMessage(getString(R.string.server_down));
                                } else {
                                    displayMessage(getString(R.string.please_try_again));
                                }

                            } catch (Exception e) {
                                displayMessage(getString(R.string.something_went_wrong));
                            }

                        } else {
                            displayMessage(getString(R.string.please_try_again));
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Authorization", "Bearer " + SharedHelper.getKey(context, "access_token"));
                return headers;
            }
        };
        // Adds the request to the shared queue held by the application singleton, so it does not
        // depend on the activity having its own queue.
        XuberApplication.Companion.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * All user feedback on this screen goes through this Snackbar, which is attached to
     * llRideDetails and shown for a short time.
     */
    public void displayMessage(String toastString) {
        Snackbar.make(llRideDetails, toastString, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Parses the server timestamp in the device's default time zone and returns the short month
     * name, such as "Mar" in English. The Calendar time-zone call does not shift the instant, and
     * the formatter uses the default zone anyway.
     */
    private String getMonth(String dateTime) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getDefault());

        return new SimpleDateFormat("MMM").format(cal.getTime());
    }

    /**
     * Same parsing as getMonth; returns the day of the month as two digits, for example "07".
     */
    private String getDate(String dateTime) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getDefault());

        return new SimpleDateFormat("dd").format(cal.getTime());
    }

    /**
     * Same parsing as getMonth; returns the four-digit year.
     */
    private String getYear(String dateTime) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getDefault());

        return new SimpleDateFormat("yyyy").format(cal.getTime());
    }

    /**
     * Returns 12-hour clock time with an AM/PM marker; a timestamp ending 14:05:00 gives "02:05
     * PM" in an English locale.
     */
    private String getTime(String dateTime) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getDefault());

        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(cal.getTime());
    }
}
