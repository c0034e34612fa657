/*
 * Walks through app start and sign-in under Robolectric, from SplashActivity to the main screen,
 * against the shared server. Each test builds the first activity itself and follows the intents it
 * starts. The helpers at the bottom type into fields, fill the four OTP boxes, answer the system's
 * permission request and find bottom sheets by their fragment tags. OTPs are read back from the
 * server through ProfileApi.textedOtp rather than fixed in the test. Results are checked through
 * the next started activity, toasts, dialog messages and values SharedHelper stored on the
 * application context.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garriza.app.ui.activityUi.permission.AppPermission;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.activity.MainActivity;
import com.garriza.drivilldriver.ui.activity.SigninUI.SignInPhoneActivity;
import com.garriza.drivilldriver.ui.activity.SplashActivity;
import com.garriza.drivilldriver.ui.activity.TermsConditions;
import com.garriza.drivilldriver.ui.activity.signupUI.SignupActivity;
import com.garriza.drivilldriver.ui.activity.welcomeUI.WelcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.ProfileApi;

/** App start and sign-in: splash, welcome slides, location permission, phone + OTP, account recovery, terms. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * The application context, used for the app's preferences, strings and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startSignedOutOpensTheWelcomeSlides() {
        Activity welcome = openWelcome();
        assertTrue(texts(welcome).toString(), texts(welcome).contains("Drive when you want"));
        assertTrue(texts(welcome).contains("Go online whenever it suits you and take the trips near you."));
    }

    @Test
    public void startWithoutNetworkSaysSo() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> texts(splash).contains(app.getString(R.string.something_went_wrong_net)));
        // Without a network the splash shows its message and starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void slidesLeadToThePermissionAskAndAGrantToSignIn() {
        Activity welcome = openWelcome();
        ViewPager pager = welcome.findViewById(R.id.welcomeViewPager);
        ViewGroup dots = welcome.findViewById(R.id.mainViewPagerIndicator);
        // There is one dot per slide, so there are three slides.
        assertEquals(3, dots.getChildCount());
        // Next reaches pages 1 and 2. At each step Get started stays hidden, the new page's dot is
        // selected and the first dot is cleared.
        for (int page = 1; page <= 2; page++) {
            assertEquals(View.GONE, welcome.findViewById(R.id.tvGetStarted).getVisibility());
            welcome.findViewById(R.id.tvNext).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertTrue(dots.getChildAt(page).isSelected() && !dots.getChildAt(0).isSelected());
        }
        assertTrue(texts(welcome).contains("Get paid your way"));
        // On the last slide Next is hidden and Get started takes its place.
        assertEquals(View.GONE, welcome.findViewById(R.id.tvNext).getVisibility());
        welcome.findViewById(R.id.tvGetStarted).performClick();

        Activity permission = follow(welcome);
        assertTrue(permission instanceof AppPermission);
        permission.findViewById(R.id.btnCurrentLoc).performClick();
        answerPermissions(permission, PackageManager.PERMISSION_DENIED);
        // A denial is answered with a dialog asking for both permissions.
        assertEquals(app.getString(R.string.allow_both_permission), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Back closes the permission screen and leaves the slides ready for another try.
        permission.findViewById(R.id.iv_back).performClick();
        assertTrue(permission.isFinishing());

        welcome.findViewById(R.id.tvGetStarted).performClick();
        Activity again = follow(welcome);
        again.findViewById(R.id.btnCurrentLoc).performClick();
        List<String> asked = Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions);
        assertFalse(asked.toString(), asked.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));   // refused with foreground on Android 11+
        answerPermissions(again, PackageManager.PERMISSION_GRANTED);
        // A grant moves on to phone sign-in.
        assertTrue(follow(again) instanceof SignInPhoneActivity);
    }

    @Test
    public void signInWithPhoneAndOtpOpensTheMainScreen() {
        FragmentActivity signIn = Robolectric.buildActivity(SignInPhoneActivity.class).setup().get();
        DialogFragment sheet = requestOtp(signIn, DRIVER_MOBILE);
        // The toast can be read at once, because requestOtp has already waited for the sheet.
        assertEquals("OTP sent to " + DRIVER_MOBILE, ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.mobile_msg) + " " + DRIVER_MOBILE,
                ((TextView) sheet.requireView().findViewById(R.id.tvVerificationMobile)).getText().toString());
        verify(sheet, ProfileApi.textedOtp(server, DRIVER_MOBILE));
        assertEquals(MainActivity.class.getName(), nextStarted(signIn));
        assertEquals("true", SharedHelper.getKey(app, "loggedIn"));
        assertEquals("Karim", SharedHelper.getKey(app, "first_name"));
        assertEquals("1234", SharedHelper.getKey(app, "passcode"));
        assertEquals("1", SharedHelper.getKey(app, "alert_notification"));   // the settings' app-notifications switch reads it
    }

    @Test
    public void aNewNumberGoesOnToSignUp() {
        FragmentActivity signIn = Robolectric.buildActivity(SignInPhoneActivity.class).setup().get();
        DialogFragment sheet = requestOtp(signIn, "01555555555");
        verify(sheet, ProfileApi.textedOtp(server, "01555555555"));
        assertEquals(SignupActivity.class.getName(), nextStarted(signIn));
        Activity signUp = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.etPhone)).setText("1555555555");   // as its field keeps a number it verified
        assertEquals("Verified", ((TextView) signUp.findViewById(R.id.tv_verifyOTP)).getText().toString());
    }

    @Test
    public void aShortOrWrongOtpIsRefused() {
        FragmentActivity signIn = Robolectric.buildActivity(SignInPhoneActivity.class).setup().get();
        DialogFragment sheet = requestOtp(signIn, DRIVER_MOBILE);
        // "12" fills the first two boxes and clears the other two, so the code is refused as
        // incomplete.
        verify(sheet, "12");
        assertEquals(app.getString(R.string.valid_otp_msg), ShadowToast.getTextOfLatestToast());
        String otp = ProfileApi.textedOtp(server, DRIVER_MOBILE);
        // A wrong four-digit code is made by adding one to the texted code: "4821" becomes "4822".
        // "9999" would grow to five digits, so "1000" is used instead.
        verify(sheet, otp.equals("9999") ? "1000" : String.valueOf(Integer.parseInt(otp) + 1));
        waitFor(() -> "The OTP does not match".equals(ShadowToast.getTextOfLatestToast()));
        // After a mismatch the sheet stays open and no activity is started.
        assertTrue(sheet.isAdded());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));  // the wait before a resend
        // Once that wait has passed, the resend button is enabled.
        assertTrue(sheet.requireView().findViewById(R.id.btnResend).isEnabled());
    }

    @Test
    public void retrieveAccountByRecoveryNumberSignsIn() {
        FragmentActivity signIn = Robolectric.buildActivity(SignInPhoneActivity.class).setup().get();
        DialogFragment sheet = openRetrieveAccount(signIn);
        ((EditText) sheet.requireView().findViewById(R.id.etRetrieve)).setText("01911111111");
        sheet.requireView().findViewById(R.id.btnResetLink).performClick();
        RecyclerView accounts = sheet.requireView().findViewById(R.id.rvFetchNumbers);
        waitFor(() -> accounts.getAdapter() != null);
        // The sheet's window is measured and laid out by hand so the RecyclerView creates its rows
        // before the first one is read.
        layOut(sheet.requireDialog().getWindow().getDecorView());
        TextView account = (TextView) accounts.getChildAt(0);
        // Only the last four digits of the matched account show; the rest are masked.
        assertEquals("XXXXXX1111", account.getText().toString());
        account.performClick();

        waitFor(() -> "Verify to get your recovery number".equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing message into "null", so the wait keeps polling instead of
        // throwing on null.
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("Please enter 4 digits"));
        assertEquals("Please enter 4 digits OTP to verify your recovery mobile number", dialogMessage());
        String otp = ProfileApi.textedOtp(server, "01711111111");  // texted to the recovery number
        AlertDialog otpDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) otpDialog.findViewById(R.id.etAddRecoveryOtp)).setText(otp);
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(signIn));
        assertEquals("Jamal", SharedHelper.getKey(app, "first_name"));
    }

    @Test
    public void termsOpenFromTheRecoverySheet() {
        FragmentActivity signIn = Robolectric.buildActivity(SignInPhoneActivity.class).setup().get();
        openRetrieveAccount(signIn).requireView().findViewById(R.id.tvTermsCond).performClick();
        Activity terms = follow(signIn);
        assertTrue(terms instanceof TermsConditions);
        waitFor(() -> texts(terms).toString().contains(
                "1. Drivers must hold a valid driving licence and keep their vehicle papers up to date."));
    }

    @Test
    public void startSignedInChecksTheProfileAndOpensTheMainScreen() {
        // loggedIn holds the app's own "true" string resource, the value its start compares
        // against.
        SharedHelper.putKey(app, "loggedIn", app.getString(R.string.True));
        SharedHelper.putKey(app, "access_token", server.signIn(DRIVER_MOBILE));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void startWithAProfileWithoutPushTokenSignsOut() {
        SharedHelper.putKey(app, "loggedIn", app.getString(R.string.True));
        SharedHelper.putKey(app, "access_token", server.signIn("01711111111"));  // signed up where push had no token
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(SignInPhoneActivity.class.getName(), nextStarted(splash));
        // The splash signs out: it shows the relogin message and clears the stored token.
        assertTrue(texts(splash).contains(app.getString(R.string.something_went_wrong_net_need_relogin)));
        assertEquals("", SharedHelper.getKey(app, "access_token"));
    }

    // ---- the user's steps ----

    private Activity openWelcome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the welcome screen only after its checks, so the helper waits for that
        // intent before following it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity welcome = follow(splash);
        assertTrue(welcome instanceof WelcomeScreen);
        texts(welcome);  // lays the pager out, which adds its pages
        return welcome;
    }

    /** Answers the system's permission dialog for the permissions last asked. */
    private static void answerPermissions(Activity activity, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Asking for permissions also records a started activity for the system's dialog. It is
        // consumed here, so later checks see only what the app itself starts.
        shadowOf(activity).getNextStartedActivity();  // the system's permission dialog
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        // Granting at the application level too makes the app's later permission checks agree with
        // the answer passed below.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        waitFor(() -> true);
    }

    private static DialogFragment requestOtp(FragmentActivity signIn, String mobile) {
        ((EditText) signIn.findViewById(R.id.etPhone)).setText(mobile);
        signIn.findViewById(R.id.btnSendOtp).performClick();
        return sheet(signIn, "VerifyOtp");
    }

    private static void verify(DialogFragment sheet, String otp) {
        int[] boxes = {R.id.etOtp_1, R.id.etOtp_2, R.id.etOtp_3, R.id.etOtp_4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) sheet.requireView().findViewById(boxes[i])).setText(i < otp.length() ? otp.substring(i, i + 1) : "");
        }
        sheet.requireView().findViewById(R.id.btnVerify).performClick();
    }

    private static DialogFragment openRetrieveAccount(FragmentActivity signIn) {
        signIn.findViewById(R.id.tvRetrieveAccount).performClick();
        return sheet(signIn, "RetrieveAccount");
    }

    private static DialogFragment sheet(FragmentActivity activity, String tag) {
        // The sheet must exist and already have a view, because callers go straight to
        // requireView, which throws before the view is created.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String nextStarted(Activity activity) {
        // peek waits without consuming the intent and the get below consumes it, so a later call
        // sees only the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown, or when the latest dialog has no message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void layOut(View root) {
        // The width is fixed at 1080 pixels and the height may grow up to 1920. The root is then
        // placed at the height it measured.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }
}
