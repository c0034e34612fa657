/*
 * Hosts the driver's home screen: a container that always keeps the map fragment at the bottom, a
 * side drawer, and a bottom navigation bar that open other screens on top of it. Drawer and bar
 * clicks record a position index in both pos and the shared AppConstants.POS, restyle the drawer
 * rows, hide the online/offline bottom sheets, and swap the fragment above the map. The sheets are
 * shown again only when the index is 0 and the "is_online" preference changes or the home entry is
 * chosen. Lifecycle callbacks register and unregister the preference listener, the push listener
 * and two broadcast receivers in matching pairs. Network calls handle sign-out and load the weekly
 * goal steps shown in both sheets.
 */
package com.garriza.drivilldriver.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.zoho.livechat.android.ZohoLiveChat;
import com.garriza.app.base.BaseActivity;
import com.garriza.drivilldriver.Bean.Connect;
import com.garriza.drivilldriver.Constants.Constants;
import com.garriza.drivilldriver.FCM.MyFirebaseMessagingService;
import com.garriza.drivilldriver.Fragment.AcceptanceDetailsFragment;
import com.garriza.drivilldriver.Fragment.AppSettingsFragment;
import com.garriza.drivilldriver.Fragment.CompletionDetailsFragment;
import com.garriza.drivilldriver.Fragment.DocumentFragment;
import com.garriza.drivilldriver.Fragment.EarnAndPayFragment;
import com.garriza.drivilldriver.Fragment.FreeBonus;
import com.garriza.drivilldriver.Fragment.Help;
import com.garriza.drivilldriver.Fragment.HelpAndSupportFragment;
import com.garriza.drivilldriver.Fragment.Map;
import com.garriza.drivilldriver.Fragment.NotificationFragment;
import com.garriza.drivilldriver.Fragment.StatsGraphDataFragment;
import com.garriza.drivilldriver.Fragment.SummaryFragment;
import com.garriza.drivilldriver.Fragment.YourTrips;
import com.garriza.drivilldriver.Helper.ConnectionHelper;
import com.garriza.drivilldriver.Helper.CustomDialog;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.Listeners.ConnectionBooleanChangedListener;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.Utilities.AppConstants;
import com.garriza.drivilldriver.Utilities.AppService;
import com.garriza.drivilldriver.Utilities.PushManager;
import com.garriza.drivilldriver.Utilities.Utilities;
import com.garriza.drivilldriver.pojo.riderequest.NewRequestResponse;
import com.garriza.drivilldriver.ui.activity.SigninUI.SignInPhoneActivity;
import com.garriza.drivilldriver.ui.fragment.offernews.NewOffer;
import com.garriza.drivilldriver.ui.stepview.StepView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base-class hooks run in order: getLayoutId supplies the layout, then onLayoutCreated builds the
 * screen. Any screen other than the map is added above it on the back stack, and the open helpers
 * pop the previous one first, so at most one screen sits above the map.
 */
public class MainActivity extends BaseActivity {
    /**
     * Action of the app-wide broadcast that refreshes the offer-news badge count; the receiver is
     * registered in onResume.
     */
    public static final String NEW_NOTIFICATION_PUSH = "new_notification_received";
    /**
     * Action of the local broadcast that triggers checkWeeklyGoal; it is registered through
     * LocalBroadcastManager, so only in-process senders reach it.
     */
    public static final String GOAL_BROADCAST = "goal_broadcast_receiver";
    /**
     * Request code passed to the overlay-settings screen and matched again in onActivityResult.
     */
    private static final int DRAW_OVER_OTHER_APP_PERMISSION = 123;
    private static final int REQUEST_LOCATION = 1450;
    /**
     * Tag values stored in CURRENT_TAG when the map, wallet or help screen is loaded.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_LOGOUT = "logout";
    private static final String TAG_YOURTRIPS = "yourtrips";
    private static final String TAG_EARNINGS = "earnings";
    private static final String TAG_SUMMARY = "summary";
    private static final String TAG_SHARE = "share";
    private static final String TAG_HELP = "help";
    /**
     * Set by map() each time the map is placed, so other classes can reach this activity's support
     * fragment manager statically.
     */
    public static FragmentManager fragmentManager;
    Toolbar toolbar;
    Activity activity;
    Context context;
    private ConnectionHelper helper;
    /**
     * Used only for its print helper, in the header loader and the goal error path.
     */
    Utilities utils = new Utilities();
    private ImageView imageViewProfile;
    private ImageView blurrImageView;
    private FrameLayout frameRoot;
    private LinearLayout llCurrentRideInfo;
    //Navigation drawer
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private View navHeader;
    private TextView txtName;
    private TextView approvaltxt;
    private ImageView imgProfile, status;

    private RatingBar ratingBarUser;
    private TextView tv_UserName;
    private TextView tvUserRatingValue;
    private TextView tvCompleteRate;
    private TextView tvHoursRate, tvAcceptanceRate, tvTotalRides, tvCurrentDayEarn;
    private TextView tvHome;
    private TextView tvInbox;
    private TextView tvProfile;
    private TextView tvEarnPay;
    private TextView tvMyTrips;
    private TextView tvDocument;
    private TextView tvFreeBonus;
    private TextView tvSettings;
    private TextView tvContactUs;
    private TextView tvSignOut;
    private TextView tvOfferNews;
    private TextView tvLiveHelp;
    private View v_home;
    private View v_inbox;
    private View v_profile;
    private View v_earnPay;
    private View v_my_trips;
    private View v_document;
    private View v_FreeBonus;
    private View v_Settings;
    private View v_ContactUs;
    private View v_SignOut;
    private View v_offers_news;
    private View v_LiveHelp;
    private LinearLayout llMyTrips;

    private BottomNavigationView navigation_bottom;

    private FlexboxLayout hoursLayout;

    private CustomDialog customDialog;
    GoogleApiClient mGoogleApiClient;

    /**
     * True while the map and its online/offline sheet are meant to be visible;
     * hideDriverBottomSheet and showDriverBottomSheet act only when it is true.
     */
    private boolean isOnHomeScreen;
    // index to identify current nav menu item
    public int navItemIndex = 0;
    /**
     * Holds TAG_HOME, TAG_SUMMARY or TAG_HELP, matching the navItemIndex value set alongside it.
     */
    public String CURRENT_TAG = TAG_HOME;
    /**
     * Never changed here, so onBackPressed always applies its home-returning rules.
     */
    private boolean shouldLoadHomeFragOnBackPress = true;

    /**
     * Last fragment built by map(), openWalletFragment, openHelpFragment or onBackPressed;
     * GoToFragment places whatever this holds.
     */
    Fragment fragment;

    /**
     * Taken from the launching intent's "push" extra and forwarded to every new Map in its
     * arguments bundle.
     */
    boolean push = false;
    /**
     * Index of the selected drawer row: 0 home, 1 profile, 2 inbox, 3 earn and pay, 4 trips, 5
     * documents, 6 free bonus, 7 settings, 8 contact us, 9 sign out, 10 offer news, 11 live help.
     * It is mirrored into AppConstants.POS.
     */
    private int pos = 0;
    /**
     * Read when the field is initialised, before onCreate, so SharedHelper must already be set up
     * by then.
     */
    SharedPreferences sharedPreferences = SharedHelper.getSharedPreferences();
    /**
     * Kept in a field because SharedPreferences keeps its change listeners only weakly. A listener
     * created inline would be collected and stop firing. It is registered in onResume and removed
     * in onPause.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the online flag matters here; other preference writes are ignored.
            if ("is_online".equalsIgnoreCase(key)) {
                updateChangesOnlineOffline(sharedPreferences);
            }

        }
    };

    /**
     * Shows the online sheet when "is_online" is true and the offline sheet otherwise; a missing
     * key counts as offline. It does nothing unless pos is 0, so a change while another screen is
     * open leaves both sheets hidden. Marks the home screen as visible.
     */
    private void updateChangesOnlineOffline(SharedPreferences sharedPreferences) {
        if (sharedPreferences != null && pos == 0) {
            if (sharedPreferences.getBoolean("is_online", false)) {
                findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.VISIBLE);
                findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);
            } else {
                findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
                findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.VISIBLE);
            }
            isOnHomeScreen =true;
        }

    }

    /**
     * Public entry for other classes; reuses the activity's preference instance.
     */
    public void updateOnlineOffline() {
        Log.d("CALLED", " on/off");
        updateChangesOnlineOffline(sharedPreferences);
    }

    /**
     * Puts a count badge on a bottom-bar item using the stored "offer_news_push_count". A stored 0
     * is shown as 1, so the badge never reads zero. The old badge is removed first so repeat calls
     * do not stack views.
     */
    public void showBadge(Context context, BottomNavigationView bottomNavigationView, int itemId) {
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context).inflate(R.layout.layout_news_badge, bottomNavigationView, false);
        TextView tvPushNumber = badge.findViewById(R.id.badge_text_number);
        int pushCount = SharedHelper.getIntKey(MainActivity.this, "offer_news_push_count");
        tvPushNumber.setText("" + (pushCount == 0 ? 1 : pushCount));
        itemView.addView(badge);
    }

    /**
     * Same as the three-argument overload, but shows the count the caller passes, as is, including
     * 0.
     */
    public void showBadge(Context context, BottomNavigationView bottomNavigationView, int itemId, int total_news) {

        Log.e("NEW NOTIFICATION", "RECEIVE -2 -- " + total_news);
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context).inflate(R.layout.layout_news_badge, bottomNavigationView, false);

        TextView tvPushNumber = badge.findViewById(R.id.badge_text_number);
        tvPushNumber.setText("" + total_news);

        itemView.addView(badge);
        Log.e("NEW NOTIFICATION", "RECEIVE -4 -- " + total_news);
    }

    /**
     * An item view is taken to hold two children of its own, so a third child at index 2 is the
     * badge added by showBadge. With no badge nothing is removed, so calling this twice is
     * harmless.
     */
    public void removeBadge(BottomNavigationView bottomNavigationView, int itemId) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }

    /**
     * Runs before the layout is set. It stops any alert sound still playing from the messaging
     * service, keeps the screen on while this activity is in front, and resets the shared position
     * to home.
     */
    @Override
    public int getLayoutId() {
        if (MyFirebaseMessagingService.Companion.getMp() != null && MyFirebaseMessagingService.Companion.getMp().isPlaying()) {
            MyFirebaseMessagingService.Companion.getMp().stop();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppConstants.POS = 0;
        return R.layout.activity_main;
    }

    @Override
    public void onLayoutCreated() {
        onViewCreate();
    }

    /**
     * Order matters: context must be set before findViewById(), because the view lookup and
     * updateSideTabs read preferences and colours through it. The views must exist before
     * loadNavHeader and setUpNavigationView use them.
     */
    private void onViewCreate() {
        // Opens the system overlay settings right away when the permission is missing; the result
        // comes back to onActivityResult.
        askForSystemOverlayPermission();
        AppConstants.IS_ON_ANOTHER_SCREEN = false;
        // activity keeps this instance for dialogs and intents; context is the application context
        // used for preferences, colours and image loading.
        activity = this;
        context = getApplicationContext();
        helper = new ConnectionHelper(context);
        frameRoot = findViewById(R.id.frameRoot);
        llCurrentRideInfo = findViewById(R.id.llCurrentRideInfo);
        // Looks up all the drawer and bottom-bar views and wires their click handlers. The last
        // step selects the home tab.
        findViewById();
        Bundle bundle = getIntent().getExtras();

        Log.d("CALLED", "view create");
        // Sets the first online/offline sheet from the stored flag while pos is still 0.
        updateChangesOnlineOffline(sharedPreferences);


        // Read before map() below, so the first Map receives the flag.
        if (bundle != null && bundle.containsKey("push")) {
            push = bundle.getBoolean("push");
        }

        //opens dashboard screen initially
        map();

        /**
         * Register for model boolean changes
         */
        Connect.addMyBooleanListener(new ConnectionBooleanChangedListener() {
            // Shows a short toast each time the shared connection flag changes.
            @Override
            public void OnMyBooleanChanged() {
                Toast.makeText(getApplication(), "Changed", Toast.LENGTH_SHORT).show();
            }
        });


        loadNavHeader();

        setUpNavigationView();

        // Tapping anywhere on the header that no inner row handles closes the drawer and opens the
        // profile editor.
        navHeader.setOnClickListener(v -> {
            drawer.closeDrawers();
            startActivity(new Intent(activity, EditProfileUpdated.class));
        });

        // Each open of the drawer reloads the avatar and rating, so edits made elsewhere show
        // without recreating the activity.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

                // The avatar is drawn twice: blurred as the header background and sharp in the
                // profile circle, falling back to the dummy user image when loading fails.
                Glide.with(MainActivity.this)
                        .load(SharedHelper.getKey(context, "avatar"))
                        .transform(new BlurTransformation(65)).into(blurrImageView);

                Picasso.with(context)
                        .load(SharedHelper.getKey(context, "avatar")).placeholder(R.drawable.ic_dummy_user)
                        .error(R.drawable.ic_dummy_user)
                        .into(imageViewProfile);

                if (SharedHelper.getKey(context, "rating") != null) {
                    tvUserRatingValue.setText("(" + SharedHelper.getKey(context, "rating") + ")");
                    // An empty rating string is parsed as "0", so an empty stored value gives zero
                    // stars instead of a parse error.
                    ratingBarUser.setRating(Float.parseFloat(SharedHelper.getKey(context, "rating") != null && !SharedHelper.getKey(context, "rating").isEmpty() ? SharedHelper.getKey(context, "rating") : "0"));

                }

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void disableBadge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = getString(R.string.default_notification_channel_id); // The user-visible name of the channel.
            String CHANNEL_ID = "my_channel_05"; // The id of the channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mChannel.setShowBadge(false);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Private overload that takes no arguments, separate from the framework's findViewById(int).
     * It caches the drawer and bottom-bar views, fills the header from preferences, and attaches
     * every click handler.
     */
    private void findViewById() {

        drawer = findViewById(R.id.drawer_layout);

        //Navigation drawer

        navigationView = findViewById(R.id.nav_view);
        // The drawer menu rows live inside the navigation header view, not the NavigationView
        // menu, so they are looked up through navHeader.
        navHeader = navigationView.getHeaderView(0);
        txtName = navHeader.findViewById(R.id.usernameTxt);
        approvaltxt = navHeader.findViewById(R.id.status_txt);
        imgProfile = navHeader.findViewById(R.id.profile_photo);
        status = navHeader.findViewById(R.id.status);

        FlexboxLayout complete_flexboxLayout = navHeader.findViewById(R.id.completeLayout);
        FlexboxLayout acceptance_flexboxLayout = navHeader.findViewById(R.id.acceptanceLayout);
        hoursLayout = navHeader.findViewById(R.id.hoursLayout);

        tvCompleteRate = navHeader.findViewById(R.id.tvCompleteRate);
        tvHoursRate = navHeader.findViewById(R.id.tvHoursRate);
        tvAcceptanceRate = navHeader.findViewById(R.id.tvAcceptanceRate);


        LinearLayout llHome = navHeader.findViewById(R.id.llHome);
        LinearLayout llProfile = navHeader.findViewById(R.id.llProfile);
        LinearLayout llInbox = navHeader.findViewById(R.id.llInbox);
        LinearLayout llEarnPay = navHeader.findViewById(R.id.llEarnPay);
        llMyTrips = navHeader.findViewById(R.id.llMyTrips);
        LinearLayout llDocument = navHeader.findViewById(R.id.llDocument);
        LinearLayout llFreeBonus = navHeader.findViewById(R.id.llFreeBonus);
        LinearLayout llSettings = navHeader.findViewById(R.id.llSettings);
        LinearLayout llContactUs = navHeader.findViewById(R.id.llContactUs);
        LinearLayout llSignOut = navHeader.findViewById(R.id.llSignOut);
        LinearLayout llLiveHelp = navHeader.findViewById(R.id.llLiveHelp);

        v_home = navHeader.findViewById(R.id.v_home);
        v_profile = navHeader.findViewById(R.id.v_profile);
        v_inbox = navHeader.findViewById(R.id.v_inbox);
        v_earnPay = navHeader.findViewById(R.id.v_earnPay);
        v_my_trips = navHeader.findViewById(R.id.v_my_trips);
        v_document = navHeader.findViewById(R.id.v_document);
        v_FreeBonus = navHeader.findViewById(R.id.v_FreeBonus);
        v_Settings = navHeader.findViewById(R.id.v_Settings);
        v_ContactUs = navHeader.findViewById(R.id.v_ContactUs);
        v_SignOut = navHeader.findViewById(R.id.v_SignOut);
        v_offers_news = navHeader.findViewById(R.id.v_newOffer);
        v_LiveHelp = navHeader.findViewById(R.id.v_LiveHelp);

        tvHome = navHeader.findViewById(R.id.tvHome);
        tvProfile = navHeader.findViewById(R.id.tvProfile);
        tvInbox = navHeader.findViewById(R.id.tvInbox);
        tvEarnPay = navHeader.findViewById(R.id.tvEarnPay);
        tvMyTrips = navHeader.findViewById(R.id.tvMyTrips);
        tvDocument = navHeader.findViewById(R.id.tvDocument);
        tvFreeBonus = navHeader.findViewById(R.id.tvFreeBonus);
        tvSettings = navHeader.findViewById(R.id.tvSettings);
        tvContactUs = navHeader.findViewById(R.id.tvContactUs);
        tvSignOut = navHeader.findViewById(R.id.tvSignOut);
        tvOfferNews = navHeader.findViewById(R.id.tvNewOffer);
        tvLiveHelp = navHeader.findViewById(R.id.tvLiveHelp);

        navigation_bottom = findViewById(R.id.navigation_bottom);

        tvTotalRides=findViewById(R.id.tvTotalRides);
        tvCurrentDayEarn=findViewById(R.id.tvTotalEarn);

        tv_UserName =  navHeader.findViewById(R.id.tv_UserName);
        ratingBarUser =  navHeader.findViewById(R.id.ratingBarUser);
        tvUserRatingValue = navHeader.findViewById(R.id.tvUserRatingValue);

        // Built from the stored first and last name with a space between; a missing key prints as
        // "null".
        tv_UserName.setText(SharedHelper.getKey(context,"first_name")+" "+SharedHelper.getKey(context,"last_name"));

        blurrImageView = navHeader.findViewById(R.id.blurrImageView);
        imageViewProfile = navHeader.findViewById(R.id.imageViewProfile);

        // The three rate tiles share one pattern. If the top fragment is not already that detail
        // screen, pop any non-map screen, then add the detail screen with the tile's current text
        // as its "key_rate" argument. The online and offline sheets are hidden while it is shown.
        complete_flexboxLayout.setOnClickListener(view -> {

            // Finds the fragment currently in the content container; null only before the first
            // map transaction has run.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && !(fragment instanceof CompletionDetailsFragment)) {

                // popBackStack is queued, and so is the add that follows, so they run in order:
                // the old screen is removed before the new one is stacked on the map.
                if (!(fragment instanceof Map))
                    getSupportFragmentManager().popBackStack();

                openCompleteRateFragment();

                findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
                findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);

                isOnHomeScreen = false;

            }
        });

        acceptance_flexboxLayout.setOnClickListener(view -> {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && !(fragment instanceof AcceptanceDetailsFragment)) {

                if (!(fragment instanceof Map))
                    getSupportFragmentManager().popBackStack();

                openAcceptanceRateFragment();

                findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
                findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);

                isOnHomeScreen = false;
            }
        });

        hoursLayout.setOnClickListener(view -> {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && !(fragment instanceof StatsGraphDataFragment)) {

                if (!(fragment instanceof Map))
                    getSupportFragmentManager().popBackStack();

                openHoursStatFragment();

                findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
                findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);

                isOnHomeScreen = false;

            }
        });


        // Initial avatar load at startup; the drawer-open listener repeats it later with fresh
        // data.
        String picture = SharedHelper.getKey(context, "avatar");
        if (!(picture == null || picture.isEmpty())) {
            Glide.with(MainActivity.this).load(picture).transform(new BlurTransformation(65)).into(blurrImageView);
            Picasso.with(context).load(picture).placeholder(R.drawable.ic_dummy_user).error(R.drawable.ic_dummy_user).into(imageViewProfile);
        } else {
            Glide.with(MainActivity.this).load(R.drawable.ic_dummy_user).transform(new BlurTransformation(65)).into(blurrImageView);
            Picasso.with(context).load(R.drawable.ic_dummy_user).placeholder(R.drawable.ic_dummy_user).error(R.drawable.ic_dummy_user).into(imageViewProfile);

        }

        // Fills the rating text and stars at startup; the drawer listener refreshes them on each
        // open.
        if (SharedHelper.getKey(context, "rating") != null) {
            tvUserRatingValue.setText("(" + SharedHelper.getKey(context, "rating") + ")");
            ratingBarUser.setRating(Float.parseFloat(SharedHelper.getKey(context, "rating") != null && !SharedHelper.getKey(context, "rating").isEmpty() ? SharedHelper.getKey(context, "rating") : "0"));

        }

        // Home only pops a screen shown above the map. It calls updateChangesOnlineOffline before
        // pos is reset, so the sheet shows only if pos was already 0. The later preference or
        // resume paths cover the other cases.
        llHome.setOnClickListener(v -> {
            Log.d("CALLED", "LL HOME BUTTON");

            updateChangesOnlineOffline(sharedPreferences);
            pos = 0;
            AppConstants.POS = pos;
            updateSideTabs(pos);
            // Only one screen can sit above the map, so a single pop is enough to reach home.
            if (!(getSupportFragmentManager().findFragmentById(R.id.content) instanceof Map))
                getSupportFragmentManager().popBackStack();
        });

        // Profile opens a separate activity, so the highlight on row 1 lasts only until the
        // selection is set back to home in the same click.
        llProfile.setOnClickListener(v -> {
            pos = 1;
            updateSideTabs(pos);
            Intent intent=new Intent(MainActivity.this, EditProfileUpdated.class);
            startActivity(intent);
            pos = 0;
            AppConstants.POS = pos;
            updateSideTabs(pos);
            // The sheets are hidden because the profile activity covers this one; they return
            // through onResume when the position is 0.
            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);
            isOnHomeScreen = false;
        });

        // The inbox is added without checking the current top fragment or popping, so it goes on
        // the stack above whatever is showing.
        llInbox.setOnClickListener(v -> {
            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);
            isOnHomeScreen = false;
            pos = 2;
            AppConstants.POS = pos;
            updateSideTabs(pos);
            openNotificationFrag();
        });

        // Shared with the earnings text on the home sheet, which calls the same method.
        llEarnPay.setOnClickListener(v -> {
            callEarnAndPay();
        });

        // Offer news uses index 10 although it sits elsewhere in the drawer; the index only needs
        // to match the switch in updateSideTabs.
        navHeader.findViewById(R.id.llNewOffer).setOnClickListener(v -> {
            pos = 10;
            AppConstants.POS = pos;
            updateSideTabs(pos);

            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);

            isOnHomeScreen = false;

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && !(fragment instanceof NewOffer)) {

                if (!(fragment instanceof Map))
                    getSupportFragmentManager().popBackStack();

                openOfferNewsFragment();

            }

        });

        // Also reached from the current-ride info strip, which fakes a click on this row.
        llMyTrips.setOnClickListener(v -> {
            pos = 4;
            AppConstants.POS = pos;
            updateSideTabs(pos);

            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);

            isOnHomeScreen = false;

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && !(fragment instanceof YourTrips)) {

                if (!(fragment instanceof Map))
                    getSupportFragmentManager().popBackStack();

                openTripHistoryFragment();

            }

        });

        llDocument.setOnClickListener(v -> {
            pos = 5;
            AppConstants.POS = pos;
            updateSideTabs(pos);

            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);

            isOnHomeScreen = false;

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && !(fragment instanceof DocumentFragment)) {

                if (!(fragment instanceof Map))
                    getSupportFragmentManager().popBackStack();

                openDocumentFragment();

            }

        });

        llFreeBonus.setOnClickListener(v -> {
            pos = 6;
            AppConstants.POS = pos;
            updateSideTabs(pos);

            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);

            isOnHomeScreen = false;


            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && !(fragment instanceof FreeBonus)) {

                if (!(fragment instanceof Map))
                    getSupportFragmentManager().popBackStack();

                openFreeBonusFragment();

            }
        });

        // Tapping today's earnings total on the home sheet opens the same earn-and-pay screen as
        // the drawer row.
        findViewById(R.id.tvTotalEarn).setOnClickListener(
                v -> callEarnAndPay());

        llSettings.setOnClickListener(v -> {

            pos = 7;
            AppConstants.POS = pos;
            updateSideTabs(pos);

            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);
            isOnHomeScreen = false;


            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && !(fragment instanceof AppSettingsFragment)) {

                if (!(fragment instanceof Map))
                    getSupportFragmentManager().popBackStack();

                openSettingsFragment();

            }
        });

        // Contact us adds the help-and-support screen without popping first, like the inbox row.
        llContactUs.setOnClickListener(v -> {

            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);
            isOnHomeScreen = false;
            pos = 8;
            AppConstants.POS = pos;
            updateSideTabs(pos);
            openEmailMenuFragment();
        });

        // Only highlights the row and asks for confirmation. The dialog may refuse while a trip is
        // in progress.
        llSignOut.setOnClickListener(v -> {
            pos = 9;
            AppConstants.POS = pos;
            updateSideTabs(pos);
            showLogoutDialog();
        });

        // Opens the live chat window; showLiveHelp then sets the highlight back to home.
        llLiveHelp.setOnClickListener(v -> {
            pos = 11;
            AppConstants.POS = pos;
            updateSideTabs(pos);
            showLiveHelp( );
        });

        // The current-ride strip reuses the trips row's click handler so both paths stay the same.
        llCurrentRideInfo.setOnClickListener(v -> llMyTrips.performClick());

        // Attached before updateSideTabs below, because choosing position 0 selects the home item
        // and that selection runs this listener.
        navigation_bottom.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        updateSideTabs(pos);
    }

    /**
     * Live chat is an overlay, not a fragment, so the drawer closes and the highlight goes back to
     * home at once.
     */
    private void showLiveHelp() {
        ZohoLiveChat.Chat.open();
        drawer.closeDrawers();
        updateSideTabs(0);
    }

    /**
     * Sets position 3, hides the home sheets, and adds the earn-and-pay screen unless it is
     * already on top. Any other non-map screen is popped first.
     */
    private void callEarnAndPay() {
        pos = 3;
        AppConstants.POS = pos;
        updateSideTabs(pos);

        findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
        findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);

        isOnHomeScreen = false;
        
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && !(fragment instanceof EarnAndPayFragment)) {

            if (!(fragment instanceof Map))
                getSupportFragmentManager().popBackStack();

            openEarnAndPayFrag();

        }
    }

    /**
     * Fills the home sheet summary. Counts of "0" or "1" take the singular word and anything else
     * the plural: for example "3" with "250" shows "3" plus the plural word and a total of "৳
     * 250". An empty earnings string hides the current-ride strip. Any exception is caught and
     * printed, so a failed update leaves the earlier text in place.
     */
    public void setHomeEarnData(String strOnlineRides, String earnings, String strOfflineRides) {
        try {
            // The loading spinner is hidden even when the values are null and nothing else
            // changes.
            findViewById(R.id.progress_current_ride_info).setVisibility(View.GONE);
            // strOfflineRides is not part of this null test; it is first used inside the block.
            if (strOnlineRides != null && earnings != null) {
                if (strOnlineRides.equals("1") || strOnlineRides.equals("0")) {
                    ((TextView) findViewById(R.id.tv_weekly_status_online)).setText(strOnlineRides + " " + (getResources().getString(R.string.text_ride)));
                } else {
                    ((TextView) findViewById(R.id.tv_weekly_status_online)).setText(strOnlineRides + " " + (getResources().getString(R.string.text_rides)));
                }

                if (strOfflineRides.equals("1") || strOfflineRides.equals("0")) {
                    tvTotalRides.setText(strOfflineRides + " " + (getResources().getString(R.string.text_ride)));
                    ((TextView) findViewById(R.id.tv_weekly_status_offline)).setText(strOfflineRides + " " + (getResources().getString(R.string.text_ride)));
                } else {
                    tvTotalRides.setText(strOfflineRides + " " + (getResources().getString(R.string.text_rides)));
                    ((TextView) findViewById(R.id.tv_weekly_status_offline)).setText(strOfflineRides + " " + (getResources().getString(R.string.text_rides)));
                }

                // The currency sign is added before the text, so an empty string still shows the
                // sign while the strip is hidden.
                tvCurrentDayEarn.setText("৳ " + earnings);

                if (earnings.equalsIgnoreCase(""))
                    llCurrentRideInfo.setVisibility(View.GONE);
                else
                    llCurrentRideInfo.setVisibility(View.VISIBLE);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public way for other classes to place a new map as the root, dropping its previous state.
     */
    public void initiateHome() {
        map();
    }

    /**
     * Writes the three header rate tiles. Any exception is swallowed, so a call made before the
     * views exist does nothing.
     */
    public void setProfilerate(String strCompleteRate, String strAcceptanceRate, String strHourseRate) {
        try {
            tvCompleteRate.setText(strCompleteRate);
            tvHoursRate.setText(strHourseRate);
            tvAcceptanceRate.setText(strAcceptanceRate);
        } catch (Exception e){

        }
    }

    /**
     * Same tiles as setProfilerate, taken straight from the response object, with no exception
     * guard.
     */
    public void setDriverProfileData(NewRequestResponse newRequestResponse) {
        tvCompleteRate.setText(newRequestResponse.getCompletion());
        tvHoursRate.setText(newRequestResponse.getHours());
        tvAcceptanceRate.setText(newRequestResponse.getAcceptance());

    }

    /**
     * Every indicator bar and label is first reset to transparent and to the normal text colour,
     * then only the one matching position is coloured. For example updateSideTabs(4) colours only
     * the trips row. A position outside 0 to 11 leaves all rows plain.
     */
    public void updateSideTabs(int position) {
        // Assigns pos itself, so callers that pass a literal, such as showLiveHelp, also change
        // the stored position.
        this.pos = position;
        // Uses context, so this must not run before onViewCreate has set it.
        int colorTransparent = ContextCompat.getColor(context, R.color.transparent);
        int colorText = ContextCompat.getColor(context, R.color.black_text_color);
        v_home.setBackgroundColor(colorTransparent);
        v_profile.setBackgroundColor(colorTransparent);
        v_inbox.setBackgroundColor(colorTransparent);
        v_earnPay.setBackgroundColor(colorTransparent);
        v_my_trips.setBackgroundColor(colorTransparent);
        v_document.setBackgroundColor(colorTransparent);
        v_FreeBonus.setBackgroundColor(colorTransparent);
        v_Settings.setBackgroundColor(colorTransparent);
        v_ContactUs.setBackgroundColor(colorTransparent);
        v_SignOut.setBackgroundColor(colorTransparent);
        v_offers_news.setBackgroundColor(colorTransparent);
        v_LiveHelp.setBackgroundColor(colorTransparent);
        tvHome.setTextColor(colorText);
        tvProfile.setTextColor(colorText);
        tvInbox.setTextColor(colorText);
        tvEarnPay.setTextColor(colorText);
        tvMyTrips.setTextColor(colorText);
        tvDocument.setTextColor(colorText);
        tvFreeBonus.setTextColor(colorText);
        tvSettings.setTextColor(colorText);
        tvContactUs.setTextColor(colorText);
        tvSignOut.setTextColor(colorText);
        tvOfferNews.setTextColor(colorText);
        tvLiveHelp.setTextColor(colorText);

        int color = ContextCompat.getColor(context, R.color.lite_blue_color);
        int colorCyan = ContextCompat.getColor(context, R.color.lite_blue_color);
        switch (pos) {
            case 0:
                drawer.closeDrawers();
                v_home.setBackgroundColor(color);
                tvHome.setTextColor(colorCyan);
                // Selecting the home bar item runs the bottom navigation listener, which may pop
                // the back stack and show the offline sheet.
                navigation_bottom.setSelectedItemId(R.id.navigation_home);
                break;
            case 1:
                v_profile.setBackgroundColor(color);
                tvProfile.setTextColor(colorCyan);
                break;
            case 2:
                v_inbox.setBackgroundColor(color);
                tvInbox.setTextColor(colorCyan);
                break;
            case 3:
                v_earnPay.setBackgroundColor(color);
                tvEarnPay.setTextColor(colorCyan);
                break;
            case 4:
                v_my_trips.setBackgroundColor(color);
                tvMyTrips.setTextColor(colorCyan);
                break;
            case 5:
                v_document.setBackgroundColor(color);
                tvDocument.setTextColor(colorCyan);
                break;
            case 6:
                v_FreeBonus.setBackgroundColor(color);
                tvFreeBonus.setTextColor(colorCyan);
                break;
            case 7:
                v_Settings.setBackgroundColor(color);
                tvSettings.setTextColor(colorCyan);
                break;
            case 8:
                v_ContactUs.setBackgroundColor(color);
                tvContactUs.setTextColor(colorCyan);
                break;
            case 9:
                v_SignOut.setBackgroundColor(color);
                tvSignOut.setTextColor(colorCyan);
                break;
            case 10:
                v_offers_news.setBackgroundColor(color);
                tvOfferNews.setTextColor(colorCyan);
                break;
            case 11:
                v_LiveHelp.setBackgroundColor(color);
                tvLiveHelp.setTextColor(colorCyan);
                break;

        }
        // The map fragment draws its own header, so it is asked to redraw its colours after the
        // selection changes.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if(fragment != null && fragment instanceof Map) {
            ((Map) fragment).setHeaderColor();
        }
    }

    private void unCheckAll() {
        int size = navigation_bottom.getMenu().size();
        for (int i = 0; i < size; i++) {
        }
    }

    /**
     * Each bar item follows the same rule as the drawer rows: do nothing if its screen is already
     * on top, otherwise pop a non-map screen and add the new one. It returns true to mark the item
     * selected and false for unknown ids.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        Fragment fragment = MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.content);
        switch (item.getItemId()) {
            case R.id.navigation_home :

                // Makes every item in group 0 checkable again with only one checked at a time.
                navigation_bottom.getMenu().setGroupCheckable(0, true, true);

                // Home pops only when a screen is stacked above the map; with the map already on
                // top the tap just keeps the item selected.
                if (fragment != null && !(fragment instanceof Map)) {

                    // A pop after the state has been saved would throw. This branch also runs from
                    // updateSideTabs during startup, before the activity is resumed, so the pop is
                    // skipped then.
                    if (MainActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                        MainActivity.this.getSupportFragmentManager().popBackStack();

                    // Shows the offline goal sheet again for the home view.
                    findViewById(R.id.ll_offline_sheet).setVisibility(View.VISIBLE);
                    isOnHomeScreen = true;

                }
                return true;
            case R.id.navigation_earning:
                findViewById(R.id.ll_offline_sheet).setVisibility(View.GONE);
                navigation_bottom.getMenu().setGroupCheckable(0, true, true);


                // A missing fragment is treated as already correct, so nothing is opened before
                // the first map exists.
                if (fragment != null && !(fragment instanceof EarnAndPayFragment)) {

                    if (!(fragment instanceof Map))
                        MainActivity.this.getSupportFragmentManager().popBackStack();

                    openEarnAndPayFrag();
                    isOnHomeScreen = false;
                }
                return true;
            case R.id.navigation_email:

                findViewById(R.id.ll_offline_sheet).setVisibility(View.GONE);

                navigation_bottom.getMenu().setGroupCheckable(0, true, true);


                if (fragment != null && !(fragment instanceof NewOffer)) {

                    if (!(fragment instanceof Map))
                        MainActivity.this.getSupportFragmentManager().popBackStack();

                    openOfferNewsFragment();
                    isOnHomeScreen = false;
                }

                return true;
            // This case has no null check on the current fragment, unlike the earning and news
            // cases.
            case R.id.navigation_profile:
                findViewById(R.id.ll_offline_sheet).setVisibility(View.GONE);
                navigation_bottom.getMenu().setGroupCheckable(0, true, true);


                if (!(fragment instanceof FreeBonus)) {

                    if (!(fragment instanceof Map))
                        MainActivity.this.getSupportFragmentManager().popBackStack();

                    openFreeBonusFragment();
                    isOnHomeScreen = false;

                }

                return true;
            default:
                return false;
        }
    };

    /**
     * Refreshes the news badge with the stored count when the app-wide notification broadcast
     * arrives. Registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver newNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("NEW-NOTIFICATION","RECEIVE-1");
            showBadge(context,navigation_bottom,R.id.navigation_email,SharedHelper.getIntKey(MainActivity.this,"offer_news_push_count"));

        }
    };

    /**
     * The open helpers share one shape. Close the drawer, add a new instance above the current
     * content, and push it on the back stack so Back removes it and shows the map again.
     */
    private void openEarnAndPayFrag() {
        EarnAndPayFragment earnFragment = new EarnAndPayFragment();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add, not replace, keeps the map attached underneath, so its state survives while this
        // screen is shown.
        transaction.add(R.id.content, earnFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openNotificationFrag() {
        NotificationFragment notificationFragment = new NotificationFragment();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, notificationFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openHomeFragment() {
        findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.VISIBLE);
        navItemIndex = 0;
        CURRENT_TAG = TAG_HOME;
        fragment = new Map();
        Bundle bundle = new Bundle();
        bundle.putBoolean("push", push);
        fragment.setArguments(bundle);
        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
        transaction1.replace(R.id.content, fragment);
        transaction1.commit();
    }

    /**
     * Reached from the NavigationView menu. It replaces the content and records index 2, which
     * makes onBackPressed rebuild the map instead of popping.
     */
    private void openWalletFragment() {
        navItemIndex = 2;
        CURRENT_TAG = TAG_SUMMARY;
        fragment = new SummaryFragment();
        drawer.closeDrawers();
        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
        transaction1.replace(R.id.content, fragment);
        transaction1.addToBackStack(null);
        transaction1.commit();
    }

    /**
     * Like the wallet helper, it replaces the content, with index 3 and the help tag.
     */
    private void openHelpFragment() {
        navItemIndex = 3;
        CURRENT_TAG = TAG_HELP;
        fragment = new Help();
        drawer.closeDrawers();
        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
        transaction1.replace(R.id.content, fragment);
        transaction1.addToBackStack(null);
        transaction1.commit();
    }

    /**
     * Opened by the contact-us row.
     */
    private void openEmailMenuFragment() {

        HelpAndSupportFragment helpAndSupportFragment = new HelpAndSupportFragment();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, helpAndSupportFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Used by both the trips drawer row and the trips item of the NavigationView menu.
     */
    private void openTripHistoryFragment() {

        YourTrips yourTrips = new YourTrips();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, yourTrips);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * The detail screen gets the rate as shown on the header tile, so it reflects the last
     * setProfilerate or setDriverProfileData call.
     */
    private void openAcceptanceRateFragment() {
        AcceptanceDetailsFragment acceptanceDetailsFragment = new AcceptanceDetailsFragment();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("key_rate", tvAcceptanceRate.getText().toString());
        acceptanceDetailsFragment.setArguments(bundle);
        transaction.add(R.id.content, acceptanceDetailsFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Passes the completion tile text the same way.
     */
    private void openCompleteRateFragment() {

        CompletionDetailsFragment completionDetailsFragment = new CompletionDetailsFragment();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("key_rate", tvCompleteRate.getText().toString());
        completionDetailsFragment.setArguments(bundle);

        transaction.add(R.id.content, completionDetailsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Opened from the documents row when that screen is not already on top.
     */
    private void openDocumentFragment() {

        DocumentFragment documentFragment = new DocumentFragment();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, documentFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Opened from the settings row when that screen is not already on top.
     */
    private void openSettingsFragment() {

        AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, appSettingsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Alias used by the NavigationView earnings item.
     */
    private void openEarningFragment() {
        openEarnAndPayFrag();
    }

    /**
     * Shared by the free-bonus drawer row and the profile item of the bottom bar.
     */
    private void openFreeBonusFragment() {
        FreeBonus freeBonus = new FreeBonus();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, freeBonus);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shared by the offer-news drawer row and the email item of the bottom bar.
     */
    private void openOfferNewsFragment() {

        NewOffer newOfferFragment = new NewOffer();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, newOfferFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Passes the hours tile text as "key_rate", like the other rate screens.
     */
    private void openHoursStatFragment() {

        StatsGraphDataFragment statsGraphDataFragment = new StatsGraphDataFragment();
        drawer.closeDrawers();
        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        bundle.putString("key_rate", tvHoursRate.getText().toString());
        statsGraphDataFragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content, statsGraphDataFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

//to load side menu created for drawer
    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Home from this menu does nothing, because the map is always at the bottom of
                    // the container.
                    case R.id.nav_home:
                        break;
                    case R.id.nav_yourtrips:
                        openTripHistoryFragment();
                        break;
                    case R.id.nav_earnings:
                        openEarningFragment();
                        break;
                    case R.id.nav_wallet:
                        openWalletFragment();
                        break;
                    case R.id.nav_help:
                        openHelpFragment();
                        break;
                    // Closes the drawer and sends a fixed store link through the system share
                    // sheet.
                    case R.id.nav_share:
                        drawer.closeDrawers();
                        navigateToShareScreen("https://play.google.com/store/apps/details?id=com.example.provider&hl=en");
                        return true;
                    // Returns right away, so the menu selection is not changed while the
                    // confirmation dialog is open.
                    case R.id.nav_logout:
                        showLogoutDialog();
                        return true;
                    // An unknown item resets navItemIndex, so Back behaves as on the home screen.
                    default:
                        navItemIndex = 0;
                }

                return true;
            }
        });

        //Setting the action bar toggle button so that on tap it opens the menu
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            // Reloads the name and approval badge each time the drawer finishes opening.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    loadNavHeader();
                }
            }
        };
        // Hooks the toggle into the drawer so the toolbar icon follows the drawer's open state;
        // syncState sets the icon for the current state.
        drawer.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /*
     * Load the name and approval status from SharedPreferences
     */

    private void loadNavHeader() {

        // Header name text, built the same way as tv_UserName.
        txtName.setText(SharedHelper.getKey(context, "first_name") + " " + SharedHelper.getKey(context, "last_name"));
        // The approval status sets the badge: "new" or "onboarding" gives yellow waiting text,
        // "banned" gives red, and any other value, including an unexpected one, is shown as
        // approved in green.
        if (SharedHelper.getKey(context, "approval_status").equals("new") || SharedHelper.getKey(context, "approval_status").equals("onboarding")) {
            approvaltxt.setTextColor(Color.YELLOW);
            approvaltxt.setText(getText(R.string.waiting_for_approval));
            status.setImageResource(R.drawable.newuser);
        } else if (SharedHelper.getKey(context, "approval_status").equals("banned")) {
            approvaltxt.setTextColor(Color.RED);
            approvaltxt.setText(getText(R.string.banned));
            status.setImageResource(R.drawable.banned);
        } else {
            approvaltxt.setTextColor(Color.GREEN);
            approvaltxt.setText(getText(R.string.approved));
            status.setImageResource(R.drawable.approved);
        }

        // Only logs the stored picture key; the images themselves are loaded from "avatar".
        utils.print("Profile_PIC", "" + SharedHelper.getKey(context, "picture"));

        SharedHelper.getKey(context, "picture");

    }

    //closes the drawer, returns to the home fragment or exits the app
    @Override
    public void onBackPressed() {
        // An open drawer uses up the first Back press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        // Back has three outcomes. A wallet or help screen opened by replace, shown by a non-zero
        // navItemIndex, is swapped back to a new map. With the map on top the process exits.
        // Otherwise the default handling pops the stacked screen.
        if (shouldLoadHomeFragOnBackPress) {
            // checking if user is on other navigation menu
            if (navItemIndex != 0) {
                // Rebuilds home state by hand: the index, the tag, a new map placed through
                // GoToFragment, and the sheet visibility for position 0.
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                fragment = new Map();
                GoToFragment();
                pos = 0;
                Log.d("CALLED", "BACK PRESS");
                updateChangesOnlineOffline(sharedPreferences);
                return;
            }else if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof Map) {
                // Stores the flag before the process ends, so code that reads
                // "is_activity_destroyed" on the next launch can see it.
                SharedHelper.putKey(this, "is_activity_destroyed", true);
                System.exit(0);
            }

        }
        // Pops the single screen added above the map, or finishes the activity if the back stack
        // is empty.
        super.onBackPressed();
    }

    /***
     * Starts initial home fragment . here open dashboard screen
     */
    private void map() {
        // runOnUiThread runs at once when already on the main thread, so startup calls place the
        // map during onViewCreate.
        runOnUiThread(new Runnable() {
            public void run() {
                // A new Map carries the current push flag in its arguments each time.
                fragment = new Map();
                Bundle bundle = new Bundle();
                bundle.putBoolean("push", push);
                fragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // replace with no back-stack entry makes the map the root, so Back can never pop
                // it away.
                ft.replace(R.id.content, fragment);
                ft.commit();
                // The static manager is set after the transaction is committed on it.
                fragmentManager = getSupportFragmentManager();
            }
        });
    }

    /***
     * Loads the fragment page upon calling this function
     */
    public void GoToFragment() {
        // Places the fragment held in the field; callers must assign it first, as onBackPressed
        // does.
        runOnUiThread(new Runnable() {
            public void run() {
                drawer.closeDrawers();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Replaces without a back-stack entry, so the fragment becomes the new root.
                ft.replace(R.id.content, fragment);
                ft.commit();
            }
        });
    }

    /**
     * Sends plain text made of the given link, " -via " and the app name, and lets the user pick
     * the target app.
     */
    public void navigateToShareScreen(String deepLink) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, deepLink + " -via " + getString(R.string.my_app_name));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Local receiver that reloads the weekly goal whenever the goal broadcast arrives while the
     * activity is resumed.
     */
    BroadcastReceiver rideGoalBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("GOAL-NOTIFICATION","RECEIVE");
            checkWeeklyGoal();
        }
    };

    /**
     * Every registration here has a matching removal in onPause. Unregistering a receiver that was
     * never registered throws, so the two methods must stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Tells the messaging service the app is in front, so it can act on that; onPause clears
        // the flag.
        MyFirebaseMessagingService.Companion.setIS_APP_IN_FOREGROUND(true);
        // Push messages can arrive off the main thread, so they are moved to it before being shown
        // as a snackbar.
        PushManager.getInstance().setPushListner((type, message) -> runOnUiThread(() -> displayMessage(message)));

        if (sharedPreferences != null)
            sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        // Clears all of the app's notifications from the status bar; a failure is only printed.
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();}
        catch (Exception e){
            e.printStackTrace();
        }

        // A global flag asks resume to reselect home, which runs the home branch of the bar
        // listener.
        if (Constants.IS_CALL_ON_RESUME) {
            navigation_bottom.setSelectedItemId(R.id.navigation_home);
        }

        // Shows or removes the news badge from the stored "offer_news_push" flag.
        showBadge();

        // Both the local and the shared position must be home before the online/offline sheet is
        // restored.
        if (pos == 0 && AppConstants.POS == 0 && sharedPreferences != null) {
            Log.d("CALLED", "ON RESUME");
            updateChangesOnlineOffline(sharedPreferences);
        }else
            Log.d("CALLED", "-1");
        try {
           // Asks the application to start its background service; failures are only printed.
           XuberApplication.Companion.getInstance().startMyService();
        }catch (Exception e){
            e.printStackTrace();
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction(NEW_NOTIFICATION_PUSH);
        // Registered with the app context as a normal receiver, so broadcasts with this action
        // from outside the process also reach it.
        registerReceiver(newNotification, filter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GOAL_BROADCAST);

        // The goal receiver is local, so only broadcasts sent through LocalBroadcastManager in
        // this process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(rideGoalBroadcast, intentFilter);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears foreground state and the push listener, so later push messages are not shown as
        // snackbars on a paused screen.
        MyFirebaseMessagingService.Companion.setIS_APP_IN_FOREGROUND(false);
        PushManager.getInstance().setPushListner(null);
        // Stored so other components can tell the activity has left the foreground.
        SharedHelper.putKey(this,"is_activity_background",true);
        if (sharedPreferences != null)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        // Matches the registerReceiver call in onResume.
        unregisterReceiver(newNotification);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(rideGoalBroadcast);

    }

    /**
     * Reconciles the news badge with the stored flag: shows the stored count when set, otherwise
     * removes any badge.
     */
    public void showBadge(){
        if (SharedHelper.getBoolKey(context, "offer_news_push")) showBadge(context,navigation_bottom,R.id.navigation_email);
        else removeBadge(navigation_bottom,R.id.navigation_email);

    }

    private void enableLoc() {

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        mGoogleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                        utils.print("Location error", "Location error " + connectionResult.getErrorCode());
                    }
                }).build();
        mGoogleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true); //this is the key ingredient

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(settingsResult -> {
            final Status status = settingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:

                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {

                        status.startResolutionForResult(MainActivity.this, REQUEST_LOCATION);

                    } catch (IntentSender.SendIntentException e) {

                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    break;
            }
        });
    }


    //handles the result of the overlay permission request
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled here; every other code goes to the superclass, which
        // forwards results to fragments.
        switch (requestCode) {
            case DRAW_OVER_OTHER_APP_PERMISSION:
                //Check if the permission is granted or not.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) { //Permission is not available
                    // The result code is ignored; the permission is checked directly, and a
                    // message is shown if it is still missing.
                    showSnackBar(context.getResources().getString(R.string.msg_draw_over_other_app), frameRoot);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    //API call of logout
    public void logout() {
        // A non-cancelable progress dialog blocks the screen until the request either succeeds or
        // fails.
        customDialog = new CustomDialog(MainActivity.this);
        customDialog.setCancelable(false);
        customDialog.show();
        JSONObject object = new JSONObject();
        try {

            // The body holds only the stored user id; a JSON error is printed and the request is
            // still sent.
            object.put("id", SharedHelper.getKey(MainActivity.this, "user_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.24/api/provider/logout", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On success the background service is stopped, all preferences are cleared, and
                // the sign-in screen starts while this activity finishes.
                drawer.closeDrawers();
                customDialog.dismiss();
                stopService(new Intent(getApplicationContext(), AppService.class));
                SharedHelper.clearSharedPreferences(activity);
                Intent goToLogin = new Intent(activity, SignInPhoneActivity.class);
                // CLEAR_TOP removes any existing sign-in instance above this task so the login
                // screen starts fresh.
                goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToLogin);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Each error dismisses the dialog; the activity stays signed in.
                if (customDialog != null && customDialog.isShowing())
                    customDialog.dismiss();

                NetworkResponse response = error.networkResponse;
                // With no response body, such as a timeout, no message is shown.
                if (response != null && response.data != null) {
                    try {
                        JSONObject errorObj = new JSONObject(new String(response.data));

                        // Status 400, 405 or 500 shows the server's "message" field, or a generic
                        // error when that field is missing. 401 shows nothing, 422 shows the
                        // trimmed server text, 503 reports the server as down, and any other code
                        // asks the user to retry.
                        if (response.statusCode == 400 || response.statusCode == 405 || response.statusCode == 500) {
                            try {
                                displayMessage(errorObj.getString("message"));
                            } catch (Exception e) {
                                displayMessage(getString(R.string.something_went_wrong));
                            }

                        } else if (response.statusCode == 401) {
                        } else if (response.statusCode == 422) {
                            // Falls back to the retry text when the trimmed message is null or
                            // empty.
                            String message = XuberApplication.Companion.trimMessage(new String(response.data));
                            if (message != null && !message.isEmpty())
                                displayMessage(message);
                            else displayMessage(getString(R.string.please_try_again));
                        } else if (response.statusCode == 503) {
                            displayMessage(getString(R.string.server_down));
                        } else {
                            displayMessage(getString(R.string.please_try_again));
                        }
                    } catch (Exception e) {
                        // Reached when the error body is not valid JSON.
                        displayMessage(getString(R.string.something_went_wrong));
                    }

                }

            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                // Every authenticated request sends the XMLHttpRequest marker and the stored
                // access token as a Bearer header.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                Log.e("getHeaders: Token", "" + SharedHelper.getKey(context, "token_type"));
                headers.put("Authorization", "Bearer" + " "+SharedHelper.getKey(context, "access_token"));
                return headers;
            }
        };
        // Queued on the application's shared request queue; the callbacks run later on the main
        // thread.
        XuberApplication.Companion.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    //error message displayed during api calls

    public void displayMessage(String toastString) {
        // Shows the text as a short snackbar anchored to the root frame; the action has no
        // handler.
        Log.e("displayMessage", "" + toastString);
        Snackbar.make(frameRoot, toastString, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    /**
     * Sign-out is offered only when no trip is in progress: CURRENT_STATUS null, empty or
     * "SEARCHING". Any other status shows a toast. Nothing is shown if the activity is finishing.
     */
    private void showLogoutDialog() {
        String currentStatus = SharedHelper.getKey(this, "CURRENT_STATUS");
        if (!isFinishing() && (currentStatus == null || currentStatus.isEmpty() || currentStatus.equals("SEARCHING"))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getString(R.string.sign_out));
            builder.setMessage(getString(R.string.exit_confirm));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            });
            // Choosing No reopens the drawer, returning the user to where the sign-out row was
            // tapped.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                }
            });
            // Back and outside taps cannot close it, so the user must choose Yes or No.
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // The buttons exist only after the dialog is shown, so they are coloured in the show
            // listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

                }
            });
            dialog.show();
        } else
            Toast.makeText(activity, "Unable to perform this action", Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwards the code to the map only when it is the top fragment; otherwise the call does
     * nothing.
     */
    public void matchOtpToStartRide(int otp) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof Map)
            ((Map) fragment).matchOtpToStart(otp);
    }

    /**
     * Hides both sheets only while the home screen is marked visible, so calls made while another
     * screen is open leave those sheets as they are.
     */
    public void hideDriverBottomSheet() {
        if (isOnHomeScreen) {
            Log.d("CALLED", "5");
            findViewById(R.id.llDriverOnlineBottomSheet).setVisibility(View.GONE);
            findViewById(R.id.llDriverOfflineBottomSheet).setVisibility(View.GONE);
        }else
            Log.d("CALLED", "-5");

    }

    /**
     * Restores the correct sheet only when home is visible and the shared position is 0.
     */
    public void showDriverBottomSheet() {
        if (isOnHomeScreen && AppConstants.POS == 0){
            Log.d("CALLED ON/OFF","SHOW BOTTOM SHEET");
            updateOnlineOffline();
        }else
            Log.d("CALLED", "-4");

    }

    /**
     * Only resets the local position, which lets later updateChangesOnlineOffline calls act again.
     */
    public void showDriverBottomSheetIfNeeded() {
        pos = 0;
    }

    /**
     * Restarts this activity with its original intent and no transition animation, so the screen
     * redraws in place.
     */
    public void refreshActivity() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * On Android 6.0 and later the app sends the user to its own overlay settings page when the
     * permission is missing; older versions grant it at install.
     */
    private void askForSystemOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            //If the draw over permission is not available open the settings screen to grant the permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION);
        }
    }

    /**
     * Turns the goal array into two step bars, one in each sheet. An empty or null array hides
     * both sheets and both goal rows.
     */
    public void handleWeeklyGoal(JSONArray weekly_data) {
        if (weekly_data != null && weekly_data.length() != 0) {

            // details holds each entry's "number"; the labels join "percentage" with "% " and the
            // cashback text.
            List<String> detailsList = new ArrayList<>();

            List<String> percentageList = new ArrayList<>();

            // Ends as one past the index of the last entry whose status is true. For example
            // statuses true, true, false, false give 2, and step 2 (zero-based, the third) is
            // marked as current.
            int currentStep = 0;
            try {
                // An entry missing a field stops the loop, keeping the lists built so far.
                for (int i = 0; i < weekly_data.length(); i++) {
                    JSONObject jsonObject = weekly_data.getJSONObject(i);

                    detailsList.add(jsonObject.getString("number"));

                    percentageList.add(jsonObject.getString("percentage") + "% " + getResources().getString(R.string.text_cashback));

                    if (jsonObject.getBoolean("status"))
                        currentStep = i + 1;

                }
            } catch (JSONException ignore) {
            }
            // Both step views get the same count, labels and details, so the online and offline
            // sheets always match.
            if (!percentageList.isEmpty()) {
                Log.d("STEPS", "-- " + currentStep + "  -- total -- " + weekly_data.length());
                ((StepView) findViewById(R.id.goal_weekly_online)).setStepsNumber(weekly_data.length());
                ((StepView) findViewById(R.id.goal_weekly_online)).setSteps(percentageList);
                ((StepView) findViewById(R.id.goal_weekly_online)).setStepDetails(detailsList);

                ((StepView) findViewById(R.id.goal_weekly_offline)).setStepsNumber(weekly_data.length());
                ((StepView) findViewById(R.id.goal_weekly_offline)).setSteps(percentageList);
                ((StepView) findViewById(R.id.goal_weekly_offline)).setStepDetails(detailsList);

                // When every entry has status true, currentStep equals the length. For example 4
                // entries give 4, so the bar moves to the last step at index 3 and is marked done.
                if (currentStep == weekly_data.length()) {
                    Log.d("STEPS", "All STEP DONE");
                    ((StepView) findViewById(R.id.goal_weekly_online)).go(currentStep - 1, true);
                    ((StepView) findViewById(R.id.goal_weekly_online)).done(true);

                    ((StepView) findViewById(R.id.goal_weekly_offline)).go(currentStep - 1, true);
                    ((StepView) findViewById(R.id.goal_weekly_offline)).done(true);
                    Log.d("STEPS", "All STEP DONE-- " + ((StepView) findViewById(R.id.goal_weekly_online)).getCurrentStep() + " total step- " + ((StepView) findViewById(R.id.goal_weekly_online)).getStepCount());

                } else {
                    ((StepView) findViewById(R.id.goal_weekly_online)).go(currentStep, true);

                    ((StepView) findViewById(R.id.goal_weekly_offline)).go(currentStep, true);
                }

                // Both goal rows and their sheets are shown, though the online and offline bottom
                // sheets above still decide which one is visible.
                findViewById(R.id.ll_offline_sheet).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_online_sheet).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_goal_weekly_online).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_goal_weekly_offline).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.ll_offline_sheet).setVisibility(View.GONE);
                findViewById(R.id.ll_online_sheet).setVisibility(View.GONE);
                findViewById(R.id.ll_goal_weekly_online).setVisibility(View.GONE);
                findViewById(R.id.ll_goal_weekly_offline).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.ll_online_sheet).setVisibility(View.GONE);
            findViewById(R.id.ll_offline_sheet).setVisibility(View.GONE);
            findViewById(R.id.ll_goal_weekly_online).setVisibility(View.GONE);
            findViewById(R.id.ll_goal_weekly_offline).setVisibility(View.GONE);

        }
    }

    /**
     * Loads the goal over the network and passes it to handleWeeklyGoal. Nothing on screen changes
     * on a network error. Any exception while building the request is caught and printed.
     */
    private void checkWeeklyGoal() {
        try {
            Log.d("WEEKLY GOAL", "API IS IN PROGRESS");
            // Created on demand because a broadcast can arrive before onViewCreate has set it.
            if (helper == null) {
                helper = new ConnectionHelper(context);
            }

            // With no connection a snackbar is shown and no request is made.
            if (helper.isConnectingToInternet()) {
                Log.d("WEEKLY GOAL", "API IS IN PROGRESS1");


                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://203.0.113.24/api/provider/get-goal", null, response -> {
                    Log.d("WEEKLY GOAL", "" + response.toString());
                    // The response may arrive after the activity is destroyed, so views are
                    // touched only while it is alive and the server reports success.
                    if (!MainActivity.this.isDestroyed() && response.optBoolean("result", false)) {
                        // A missing "data" array is ignored, so the goal rows keep their current
                        // state.
                        JSONArray weekly_data = response.optJSONArray("data");
                        if (weekly_data != null) {
                            handleWeeklyGoal(weekly_data);
                        }
                    }
                }, error -> {
                    Log.d("WEEKLY GOAL", "API has error" + error.getMessage());
                    if (error != null && error.networkResponse != null) {
                        utils.print("Error", error.toString());
                        int code = error.networkResponse.statusCode;
                    }
                }) {
                    @Override
                    public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("X-Requested-With", "XMLHttpRequest");
                        headers.put("Authorization", "Bearer " + SharedHelper.getKey(activity, "access_token"));

                        return headers;
                    }
                };

                // The application's retry policy is set on the request before it is queued.
                XuberApplication.Companion.getInstance().retryPolicy(jsonObjectRequest);
                XuberApplication.Companion.getInstance().addToRequestQueue(jsonObjectRequest);

            } else {
                displayMessage("Oops ! Connect your Internet.");
            }
        } catch (Exception e) {
            Log.d("WEEKLY GOAL", "API IS IN PROGRESS5");
            e.printStackTrace();
        }
    }


}
