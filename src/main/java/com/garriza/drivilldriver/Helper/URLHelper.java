/*
 * Collects the server endpoints as string constants: a socket address, two base roots and many API
 * paths joined onto base. Each base + path is a compile-time constant, so its full text is inlined
 * into every class that reads it. Changing base therefore means recompiling those callers too.
 * Paths are split between the api/provider/ and api/user/ prefixes, and callers append any id or
 * query value themselves.
 */
package com.garriza.drivilldriver.Helper;

public class URLHelper {

//SOCKET URL
    public static final String SOCKET_URL = "https://203.0.113.20:5000/";

    /**
     * Every API constant below is base plus a path with no leading slash, so base must keep its
     * trailing slash or the host and first path segment run together.
     */
    public static final String base = "https://203.0.113.10/";
    /**
     * No constant in this class is built from baseOld. TERMS_CONDITIONS repeats the same prefix as
     * a literal, so changing baseOld alone leaves that URL unchanged.
     */
    public static final String baseOld = "https://www.app-host.example/app/public/";

    public static final String TERMS_CONDITIONS = "https://www.app-host.example/app/public/api/provider/terms";

    /**
     * A store listing page, separate from base.
     */
    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.tranxitpro.provider&hl=en";

    /**
     * Points at the server root itself, with no path added.
     */
    public static final String HELP_URL = base;

    /**
     * The token endpoint for provider login; register and passcode update sit under the same
     * provider prefix.
     */
    public static final String login = base + "api/provider/oauth/token";
    public static final String register = base + "api/provider/register";
    public static final String UPDATE_PASSCODE_API = base + "api/provider/profile/passcode";

    public static final String GOOGLE_LOGIN = base + "api/provider/auth/google";
    public static final String FACEBOOK_LOGIN = base + "api/provider/auth/facebook";

    /**
     * Ends with a slash so the caller can append the next path segment directly.
     */
    public static final String GET_SERVICE_CLASS = base + "api/user/provider/services/class/";
    public static final String OTP_TO_REGISTER_DRIVER = base + "api/user/provider/otp/before_signup";

    //send otp to user for recovering or adding another account
    public static final String SEND_OTP_NUMBER = base + "api/provider/otp/before/update_profile";
    public static final String OTP_TO_RECOVER_USER = base + "api/provider/otp_to_recovery_user";
    public static final String MATCH_OTP_TO_UPDATE = base + "api/provider/match_otp";

    public static final String USER_RECOVERY_NUMBER = base + "api/provider/recovery_phone";
    public static final String ADD_UPDATE_RECOVERY_NUMBER = base + "api/provider/send/otp_for_recover_phone_add";
    public static final String OTP_RECOVERY_VERIFICATION = base + "api/provider/add/recovery/mobile";

    public static final String SAVE_SHARE_SETTINGS = base + "api/provider/saveShareSettings";
    public static final String GET_SAVE_CONTACTS = base + "api/provider/getContact";
    public static final String GET_SHARE_SETTINGS = base + "api/provider/getShareSettings";
    public static final String CREATE_NEW_CONTACTS = base + "api/provider/createContact";
    public static final String DELETE_SHARED_CONTACT = base + "api/provider/deleteContact";

    public static final String CREATE_HELP_INDEX = base + "api/provider/help_index_create";
    public static final String GET_HELP_INDEX = base + "api/provider/help_index";
    /**
     * Sits outside the api/ prefix, directly under base.
     */
    public static final String WEB_LOC_TRACKING = base + "live/";
    public static final String GET_HELP_INDEX_DETAILS = base + "api/provider/help_index_details";
    public static final String GET_HELP_REASONS_LIST = base + "api/provider/help/reason/list";

    public static final String USER_PROFILE_API = base + "api/provider/profile";
    public static final String GET_COUPON_LIST = base + "api/provider/promocode/list";
    public static final String LOGIN_WITH_OTP = base + "api/user/provider/otp";
    public static final String GET_WELCOME_SCREEN = base + "api/user/welcome";
    public static final String GET_NOTIFICATIONS = base + "api/provider/notification";
    public static final String GET_FREE_BONUS = base + "api/provider/freebonus";
    /**
     * Ends in an open fromdate= query, so the caller must append the date value directly and add
     * any further parameters with &. The payment, payout and earnings history URLs work the same
     * way.
     */
    public static final String GET_PROMOS_BONUS_HISTORY = base + "api/provider/promo/bonus?fromdate=";
    /**
     * Same URL as LOGIN_WITH_OTP, so both names reach one endpoint.
     */
    public static final String VERIFY_NUMBER_OTP = base + "api/user/provider/otp";
    public static final String DRIVIL_HELP = base + "api/provider/help/me";
    public static final String DELETE_ACCOUNT = base + "api/provider/deleteaccount";
    public static final String GET_REFERRAL_HISTORY = base + "api/provider/get_referal_history";
    public static final String GET_PAYMENT_HISTORY = base + "api/provider/get_payment_history?fromdate=";
    public static final String GET_PAYOUT_HISTORY = base + "api/provider/request/completed/list?fromdate=";
    public static final String UPDATE_AVAILABILITY_API = base + "api/provider/profile/available";
    public static final String LOGOUT = base + "api/provider/logout";
    public static final String CHANGE_PASSWORD_API = base + "api/provider/profile/password";

    public static final String UPCOMING_TRIPS = base + "api/provider/requests/upcoming";
    public static final String GET_CANCELLED_TRIPS = base + "api/provider/trips/cancelled";
    /**
     * Already carries a fixed type parameter, so extra parameters need & rather than ?.
     */
    public static final String GET_CANCEL_REASONS = base + "api/provider/cancle/reasons?type=2";
    public static final String CANCEL_REQUEST_API = base + "api/provider/cancel";

    public static final String CHECK_APP_MODE = base + "api/provider/app/mode";
    public static final String GET_HISTORY_API = base + "api/provider/requests/history";
    public static final String UPCOMING_TRIP_DETAILS = base + "api/provider/requests/upcoming/details";
    public static final String GET_HISTORY_DETAILS_API = base + "api/provider/requests/history/details";

    public static final String FORGET_PASSWORD = base + "api/provider/forgot/password";
    public static final String RESET_PASSWORD = base + "api/provider/reset/password";
    public static final String GET_EARN_PAY_REPORT = base + "api/provider/earnings_report";

    public static final String ON_OFF_APP_NOTIF = base + "api/provider/notification/settings";
    public static final String HELP = base + "api/provider/help";
    public static final String GET_EARN_PAY_DATA = base + "api/provider/earn_pay";
    public static final String SEND_PAYOUT_REQ = base + "api/provider/payment";
    public static final String ON_OFF_LOCATION_TRACK = base + "api/provider/location/settings";

    public static final String SUMMARY = base + "api/provider/summary";
    public static final String GET_WEEKLY_GOAL = base + "api/provider/get-goal";
    public static final String GET_CURRENT_WEEK_HOURS = base + "api/provider/get_current_week_hours";
    public static final String CHECK_RIDES_DETAILS = base + "api/provider/check-running-ride";
    public static final String GET_EARNINGS_HISTORY = base + "api/provider/earnings?fromdate=";
    public static final String FETCH_VEHICLE_INFO = base + "api/provider/profile/get/vehicle";

    public static final String ACCEPTANCE_DETAILS = base + "api/provider/acceptance";
    public static final String COMPLETION_DETAILS = base + "api/provider/completion";
    public static final String PAYMENT_BY_DRIVER = base + "api/provider/payment_by_provider";

    public static final String RIDE_CANCEL_IN_BETWEEN = base + "api/provider/ride/cancle";

    /**
     * Identical to FIVE_MINS_COUNT_DOWN_TIMER; both end in trip/ and need the rest of the path
     * appended by the caller.
     */
    public static final String OTP_AUTH_START_RIDE = base + "api/provider/trip/";
    /**
     * Lives under api/user/provider rather than api/provider, like several of the OTP and signup
     * endpoints above.
     */
    public static final String AUTHENTICATE_OTP = base + "api/user/provider/authenticate";
    public static final String FIVE_MINS_COUNT_DOWN_TIMER = base + "api/provider/trip/";
}
