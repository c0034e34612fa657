/*
 * Drives the home tab from one status call. checkStatus reads the driver's state and first
 * request, stores approval, rating, the online flag and the current status, refreshes the header,
 * and hands the request to showRequest. showRequest shows or hides the request card, its buttons
 * and the main screen's bottom sheet. Accepting, starting with the OTP and cancelling each post to
 * the backend and then call checkStatus again, so the screen always redraws from the server's
 * answer. Every call goes through sendRequest, which drops results once the fragment is detached.
 */
package com.garriza.drivilldriver.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.URLHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.activity.MainActivity;
import com.garriza.drivilldriver.model.CancelData;
import com.garriza.drivilldriver.pojo.call.CallResponse;
import com.garriza.drivilldriver.pojo.riderequest.NewRequestResponse;
import com.garriza.drivilldriver.pojo.riderequest.Request;
import com.garriza.drivilldriver.sinch.call.SinchCallActivity;
import com.garriza.drivilldriver.ui.fragment.retrieveBottom.CancelReason;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The home tab: the driver's online/offline switch, and the ride request the driver's status shows, which the
 * driver accepts, cancels with a reason, or starts with the rider's OTP. The status also fills the main screen's
 * rates and today's card; an incoming-request push makes it read the status again.
 */
public class Map extends Fragment {

    /**
     * Action of the local broadcast that refreshes the status. Senders must use
     * LocalBroadcastManager with exactly this action.
     */
    public static final String NEW_REQUEST_RECEIVED = "NEW_REQUEST_RECEIVED";

    private TextView tvOnlineStatus, tvRideStatus, tvRiderName, tvPickup, tvDrop;
    private Button btnOnline, btnAccept, btnCancelRide;
    private View llMapHeader, llRequest, llStartRide, llCallRider;
    private EditText etRiderOtp;
    /**
     * The first request from the last status, or null when there is none. Accept, cancel, start
     * and call all do nothing while it is null.
     */
    private Request currentRequest;
    /**
     * Kept so that a successful cancel can dismiss the sheet the reason came from.
     */
    private CancelReason cancelReason;
    /**
     * Read once from the "push" argument. It is false when there are no arguments.
     */
    private boolean push;

    private final BroadcastReceiver newRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action re-reads the whole status. The intent's extras are
            // not used.
            checkStatus();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        push = getArguments() != null && getArguments().getBoolean("push");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llMapHeader = view.findViewById(R.id.llMapHeader);
        tvOnlineStatus = view.findViewById(R.id.tvOnlineStatus);
        btnOnline = view.findViewById(R.id.btnOnline);
        llRequest = view.findViewById(R.id.llRequest);
        tvRideStatus = view.findViewById(R.id.tvRideStatus);
        tvRiderName = view.findViewById(R.id.tvRiderName);
        tvPickup = view.findViewById(R.id.tvPickup);
        tvDrop = view.findViewById(R.id.tvDrop);
        btnAccept = view.findViewById(R.id.btnAccept);
        btnCancelRide = view.findViewById(R.id.btnCancelRide);
        llStartRide = view.findViewById(R.id.llStartRide);
        etRiderOtp = view.findViewById(R.id.etRiderOtp);
        llCallRider = view.findViewById(R.id.llCallRider);

        view.findViewById(R.id.btnMenu).setOnClickListener(v ->
                ((DrawerLayout) requireActivity().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START));
        btnOnline.setOnClickListener(v -> updateAvailability());
        // Accept sends no OTP.
        btnAccept.setOnClickListener(v -> updateTrip("ACCEPTED", null));
        btnCancelRide.setOnClickListener(v -> showCancelReasons());
        view.findViewById(R.id.btnStartRide).setOnClickListener(v -> {
            String otp = etRiderOtp.getText().toString().trim();
            // The trimmed text must be exactly four digits. Example: " 1234 " passes and 1234 goes
            // on to MainActivity, while "123" or "12a4" shows the prompt instead.
            if (otp.matches("\\d{4}")) mainActivity().matchOtpToStartRide(Integer.parseInt(otp));
            else mainActivity().displayMessage(getString(R.string.home_enter_rider_otp));
        });
        // true asks for an audio call and false for a video call.
        view.findViewById(R.id.btnCallRider).setOnClickListener(v -> callRider(true));
        view.findViewById(R.id.btnVideoCallRider).setOnClickListener(v -> callRider(false));
        setHeaderColor();
        // Opened from a notification: keep the request's place free of the online/offline sheet until the status says
        if (push) mainActivity().hideDriverBottomSheet();
        // The weekly goal is fetched once per view. Only a response with result true passes its
        // data array to MainActivity.
        sendRequest(Method.GET, URLHelper.GET_WEEKLY_GOAL, null, response -> {
            if (response.optBoolean("result")) mainActivity().handleWeeklyGoal(response.optJSONArray("data"));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so broadcasts sent while the tab is
        // paused are missed. The checkStatus call below catches up when the tab returns.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(newRequestReceiver, new IntentFilter(NEW_REQUEST_RECEIVED));
        checkStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(newRequestReceiver);
    }

    /** Colours the header and labels the switch after the stored "is_online". */
    public void setHeaderColor() {
        // Also called from outside the fragment. Without a view the view fields may not be set, so
        // it returns early.
        if (getView() == null) return;
        boolean online = SharedHelper.getBoolKey(requireContext(), "is_online");
        llMapHeader.setBackgroundColor(ContextCompat.getColor(requireContext(), online ? R.color.home_online : R.color.home_offline));
        tvOnlineStatus.setText(online ? R.string.home_online : R.string.home_offline);
        btnOnline.setText(online ? R.string.home_go_offline : R.string.home_go_online);
    }

    /** Starts the accepted ride with the OTP the rider tells the driver. */
    public void matchOtpToStart(int otp) {
        // Sends status STARTED with the OTP as an integer. The server decides whether the code
        // matches, and the screen redraws through checkStatus.
        updateTrip("STARTED", otp);
    }

    /** Cancels the current ride with the reason chosen in the CancelReason sheet. */
    public void getCancelReason(CancelData cancelData) {
        // Without a current ride there is nothing to cancel, and the sheet stays open.
        if (currentRequest == null) return;
        JSONObject body = new JSONObject();
        try {
            body.put("id", currentRequest.getId());
            body.put("cancel_reason", cancelData.getReasons());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sheet is dismissed only on success. On error it stays open and the message shows on
        // the main screen.
        sendRequest(Method.POST, URLHelper.CANCEL_REQUEST_API, body, response -> {
            if (cancelReason != null) cancelReason.dismiss();
            checkStatus();
        });
    }

    private void checkStatus() {
        sendRequest(Method.GET, URLHelper.CHECK_RIDES_DETAILS, null, response -> {
            // Gson maps the JSON onto NewRequestResponse by field name.
            NewRequestResponse status = new Gson().fromJson(response.toString(), NewRequestResponse.class);
            MainActivity main = mainActivity();
            main.setDriverProfileData(status);
            String todayRides = String.valueOf(status.getCurrentDayTotalRide());
            main.setHomeEarnData(String.valueOf(status.getTotalRide()), String.valueOf(status.getTotalFair()), todayRides);
            SharedHelper.putKey(requireContext(), "approval_status", status.getAccountStatus());
            SharedHelper.putKey(requireContext(), "rating", status.getProviderStars());
            // Any service status other than "offline" counts as online, including a missing (null)
            // one.
            SharedHelper.putKey(requireContext(), "is_online", !"offline".equals(status.getServiceStatus()));
            setHeaderColor();
            // Only the first request is shown. A null or empty list means there is no ride.
            showRequest(status.getRequests() == null || status.getRequests().isEmpty() ? null : status.getRequests().get(0));
        });
    }

    private void showRequest(Request request) {
        currentRequest = request;
        // Stores the ride's status for other screens, or an empty string when there is no ride.
        SharedHelper.putKey(requireContext(), "CURRENT_STATUS", request == null ? "" : request.getStatus());
        if (request == null) {
            llRequest.setVisibility(View.GONE);
            // No ride: the card hides and the online/offline sheet comes back.
            mainActivity().showDriverBottomSheet();
            return;
        }
        String status = request.getStatus();
        mainActivity().hideDriverBottomSheet();
        llRequest.setVisibility(View.VISIBLE);
        // Any status other than SEARCHING or ACCEPTED is labelled as started.
        tvRideStatus.setText(status.equals("SEARCHING") ? R.string.home_ride_searching
                : status.equals("ACCEPTED") ? R.string.home_ride_accepted : R.string.home_ride_started);
        tvRiderName.setText(request.getUser().getFirstName() + " " + request.getUser().getLastName());
        tvPickup.setText(getString(R.string.home_pickup, request.getSAddress()));
        tvDrop.setText(getString(R.string.home_drop, request.getDAddress()));
        // Controls by status: SEARCHING shows accept and cancel. ACCEPTED shows cancel, the OTP
        // entry and the call buttons. Any other status shows only the call buttons.
        btnAccept.setVisibility(status.equals("SEARCHING") ? View.VISIBLE : View.GONE);
        btnCancelRide.setVisibility(status.equals("SEARCHING") || status.equals("ACCEPTED") ? View.VISIBLE : View.GONE);
        llStartRide.setVisibility(status.equals("ACCEPTED") ? View.VISIBLE : View.GONE);
        llCallRider.setVisibility(status.equals("SEARCHING") ? View.GONE : View.VISIBLE);
        // Cleared on every redraw, so a typed code does not survive a refresh.
        etRiderOtp.setText("");
    }

    private void updateAvailability() {
        JSONObject body = new JSONObject();
        try {
            // Asks for the opposite of the stored state: online sends "offline" and offline sends
            // "active".
            body.put("service_status", SharedHelper.getBoolKey(requireContext(), "is_online") ? "offline" : "active");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(Method.POST, URLHelper.UPDATE_AVAILABILITY_API, body, response -> {
            // The stored flag follows the server's answer, not the value that was sent. A response
            // without service_status counts as online.
            SharedHelper.putKey(requireContext(), "is_online", !"offline".equals(response.optString("service_status")));
            setHeaderColor();
        });
    }

    private void updateTrip(String status, Integer otp) {
        if (currentRequest == null) return;
        JSONObject body = new JSONObject();
        try {
            body.put("status", status);
            if (otp != null) body.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request id is appended to the URL. The response body is not used; the screen redraws
        // from checkStatus.
        sendRequest(Method.POST, URLHelper.OTP_AUTH_START_RIDE + currentRequest.getId(), body, response -> checkStatus());
    }

    private void showCancelReasons() {
        cancelReason = new CancelReason();
        // Hands this fragment to the sheet. getCancelReason receives the reason chosen there.
        cancelReason.classCastFrag(this);
        // Shown with the child fragment manager, so the sheet belongs to this fragment.
        cancelReason.show(getChildFragmentManager(), "cancel_reason");
    }

    /** Calls the rider of the current ride (audio or video) through the call screen, with the ride's pickup and drop. */
    private void callRider(boolean audio) {
        if (currentRequest == null) return;
        Request.User rider = currentRequest.getUser();
        CallResponse call = new CallResponse();
        // Outgoing call: the driver is the caller and the rider the receiver, each identified by
        // their stored mobile number.
        call.setIncomingCall(false);
        call.setAudioCall(audio);
        call.setCallerID(SharedHelper.getKey(requireContext(), "mobile"));
        call.setCallerName(SharedHelper.getKey(requireContext(), "first_name") + " " + SharedHelper.getKey(requireContext(), "last_name"));
        call.setCallerType(getString(R.string.home_caller_type_driver));
        call.setCallerProfileImage(SharedHelper.getKey(requireContext(), "avatar"));
        call.setReceiverID(rider.getMobile());
        call.setReceiverName(rider.getFirstName() + " " + rider.getLastName());
        call.setReceiverType(getString(R.string.home_caller_type_rider));
        call.setReceiverProfileImage(rider.getPicture());
        // The ride's pickup and drop coordinates go along with the call.
        call.setSourceLatitude(currentRequest.getSLatitude());
        call.setSourceLongitude(currentRequest.getSLongitude());
        call.setDestinationLatitude(currentRequest.getDLatitude());
        call.setDestinationLongitude(currentRequest.getDLongitude());
        // The call details travel as a parcelable extra under "intent_parcel".
        startActivity(new Intent(requireContext(), SinchCallActivity.class).putExtra("intent_parcel", call));
    }

    private MainActivity mainActivity() {
        // requireActivity throws when the fragment is detached. Callers reach this only from view
        // callbacks or after an isAdded check.
        return (MainActivity) requireActivity();
    }

    /** Sends a backend request with the driver's token; errors are shown on the main screen as the app shows them. */
    private void sendRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> onSuccess) {
        // The application context is captured so the header lookup does not depend on the fragment
        // still being attached when the request is sent.
        Context context = requireContext().getApplicationContext();
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, response -> {
            // Both callbacks are dropped once the fragment is detached, so a late response never
            // reaches a missing activity or view.
            if (isAdded()) onSuccess.onResponse(response);
        }, error -> {
            if (isAdded()) displayError(error);
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Authorization", "Bearer " + SharedHelper.getKey(context, "access_token"));
                return headers;
            }
        };
        XuberApplication.Companion.getInstance().addToRequestQueue(request);
    }

    private void displayError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        Log.e("Map", "" + error);
        // Without a response body, for example when there is no network, the error is only logged.
        if (response == null || response.data == null) return;
        String message;
        try {
            JSONObject errorObj = new JSONObject(new String(response.data));
            // The status code picks the message. 400, 405 and 500 use the body's message, or a
            // fallback when it has none. 401 shows nothing. 422 uses trimMessage on the raw body,
            // or "please try again" when that is empty. 503 shows the server-down text, and any
            // other code shows "please try again".
            if (response.statusCode == 400 || response.statusCode == 405 || response.statusCode == 500) {
                message = errorObj.optString("message", getString(R.string.something_went_wrong));
            } else if (response.statusCode == 401) {
                return;
            } else if (response.statusCode == 422) {
                message = XuberApplication.Companion.trimMessage(new String(response.data));
                if (message == null || message.isEmpty()) message = getString(R.string.please_try_again);
            } else if (response.statusCode == 503) {
                message = getString(R.string.server_down);
            } else {
                message = getString(R.string.please_try_again);
            }
        } catch (JSONException e) {
            // A body that is not JSON, such as an HTML error page, falls back to the generic
            // message.
            message = getString(R.string.something_went_wrong);
        }
        mainActivity().displayMessage(message);
    }
}
