/*
 * Drives the sign-up screens and the later edit screens under Robolectric, then checks which
 * activity starts next and what toasts or dialogs appear. Before each test a small JPEG is written
 * to public Pictures storage and the camera and storage permissions are granted, so any photo
 * field can be filled by picking document.jpg in the real file picker. The helpers click, type,
 * tap, pick and confirm dates, and most of them idle the main looper afterwards so posted work
 * runs before the next step. Tests that need a driver on the server call seededDriver first. The
 * refused-save test switches to its own server and restores the shared one in a finally block.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.activity.MainActivity;
import com.garriza.drivilldriver.ui.activity.signupUI.PersonalInfoActivity;
import com.garriza.drivilldriver.ui.activity.signupUI.SignupActivity;
import com.garriza.drivilldriver.ui.activity.signupUI.UpdatePersonalInfoActivity;
import com.garriza.drivilldriver.ui.activity.signupUI.UpdateVehicleInfoActivity;
import com.garriza.drivilldriver.ui.activity.signupUI.VehicleInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Year;

import javax.imageio.ImageIO;

import droidninja.filepicker.FilePickerActivity;

import server.SignupApi;

/** Sign-up in three steps, and the later edits of personal and vehicle documents from the Documents screen. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTest {

    /**
     * A single application instance per test object, used for the pref writes, the permission
     * grants and the popup lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A photo of a document on the phone, and leave to pick it. */
    @Before
    public void photoOnThePhone() throws IOException {
        // mkdirs comes before the write because ImageIO writes into an existing directory and does
        // not create one; if the directory already exists, mkdirs only returns false.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // An 8x8 RGB image is enough to give the picker a file named document.jpg to list;
        // pickPhoto relies on exactly that name.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "document.jpg"));
        // Granting these permissions up front means the photo fields open the picker directly,
        // with no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signed in as the seeded driver, with the prefs sign-in leaves. */
    private void seededDriver() {
        signIn();
        // These prefs stand in for what sign-in leaves behind; the passcode 1234 is the one the
        // vehicle-edit tests accept, while 9999 is expected to be refused.
        SharedHelper.putKey(app, "user_id", "1");
        SharedHelper.putKey(app, "passcode", "1234");
        SharedHelper.putKey(app, "vehicle_type", "CAR");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs the handlers the click posted, so dialogs and started
        // activities are already visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the visible row or item showing this text under root (laid out first); false if there is none. */
    private static boolean tap(View root, String text) {
        // A list creates its rows only during layout, so a freshly shown popup or dialog is
        // measured and laid out at 1080x1920 first; otherwise find would search an empty list.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View found = find(root, text);
        if (found != null) found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The return value reports whether a match was found; when nothing matched, the looper is
        // still idled and nothing is clicked.
        return found != null;
    }

    /**
     * Depth-first search in child order that returns the first exact full-text match; a subtree
     * that is not VISIBLE is skipped as a whole, and EditTexts never match, so text typed into a
     * field is never mistaken for a row.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens a picker field (an inline list or a list dialog) until its list has the item, and picks it. */
    private static void pick(Activity a, int field, String item) {
        // Each attempt clicks the field, then searches a dialog only if this click opened a new
        // one (compared against before), and otherwise searches the activity's own window for an
        // inline list.
        waitFor(() -> {
            Dialog before = ShadowDialog.getLatestDialog();
            click(a, field);
            Dialog list = ShadowDialog.getLatestDialog();
            View root = list != before && list != null ? list.getWindow().getDecorView() : a.getWindow().getDecorView();
            if (tap(root, item)) return true;
            // If the item is missing, for example because the list is still loading, the dialog
            // this click opened is dismissed, so the next attempt opens a fresh one instead of
            // stacking dialogs.
            if (list != before && list != null) list.dismiss();
            return false;
        });
    }

    /** In the file picker the screen opened, picks the photo on the phone. */
    private static void pickPhoto(Activity a) {
        // The field starts the picker for a result; the next line removes the same intent from the
        // plain started queue, so that next() later sees only the screen that follows the step.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        // The picker is built from the very intent the screen sent, and after the row is clicked
        // its result code and data are handed back to the screen as if the picker had returned.
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        shadowOf((ListView) picker.findViewById(android.R.id.list)).clickFirstItemContainingText("document.jpg");
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the date picker the field opened on its preset date. */
    private static void pickDate(Activity a, int field) {
        click(a, field);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog waitForDialog() {
        // Succeeds only when the latest dialog is an appcompat AlertDialog that is showing, so a
        // leftover dismissed dialog or a framework dialog does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Class<?> next(Activity a) {
        // The peek only checks for a started activity; the next line then consumes the intent, so
        // a second call looks at the activity started after it, and the class is resolved from the
        // component name.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        try {
            return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void stepOneVerifiesThePhoneRegistersAndOpensStepTwo() {
        Activity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        click(a, R.id.img_profile);
        pickPhoto(a);
        type(a, R.id.edt_name, "Jamal Uddin");
        type(a, R.id.etPhone, "01987654321");
        click(a, R.id.tv_verifyOTP);
        AlertDialog otp = waitForDialog();
        ((EditText) otp.findViewById(R.id.etComments)).setText(SignupApi.otpSentTo(server, "1987654321"));
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The verify button's text changing to "Verified" is the only sign this test uses that the
        // OTP was accepted.
        waitFor(() -> text(a, R.id.tv_verifyOTP).equals("Verified"));

        click(a, R.id.tv_gender);
        // Gender is picked from a popup window rather than a dialog, so tap searches the
        // application's latest popup content view.
        assertTrue(tap(shadowOf(app).getLatestPopupWindow().getContentView(), "Female"));
        ((Spinner) a.findViewById(R.id.spinner_payment_withdrawal)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.et_bPhone, "01712345678");
        type(a, R.id.edt_passcode, "4321");
        click(a, R.id.frameEnlistmentCertificate);
        pickPhoto(a);
        pickDate(a, R.id.tv_enlistment_date);
        type(a, R.id.et_certificate_number, "EC-2024-5531");
        click(a, R.id.frameRegistrationCard);
        pickPhoto(a);
        pickDate(a, R.id.tv_registration_card_date);
        type(a, R.id.et_registration_card_number, "RC-7781");
        click(a, R.id.btn_next_signup);

        assertEquals(PersonalInfoActivity.class, next(a));
        assertEquals("Female", text(a, R.id.tv_gender));
        // The phone number is saved under mobile_no exactly as typed, with its leading zero.
        assertEquals("01987654321", SharedHelper.getKey(app, "mobile_no"));
    }

    @Test
    public void stepOneRefusesToGoOnWithoutAProfilePhoto() {
        Activity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(a, R.id.edt_name, "Jamal Uddin");
        click(a, R.id.btn_next_signup);
        // The refusal shows up as the error string somewhere in the view tree, and no activity is
        // started.
        assertTrue(texts(a).contains(a.getString(R.string.err_profile_pic)));
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
    }

    /** Step 2 as the user fills it: a car with its class, a location, licence details and photo. */
    private Activity fillStepTwo(String vehicleType, String licenceNo) {
        Activity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        type(a, R.id.edt_pasport_number, "BX7654321");
        type(a, R.id.edt_licence_number, licenceNo);
        pick(a, R.id.tv_vehicle_type, vehicleType);
        // A class type is picked only for Car; the Bike path leaves that field unset.
        if (vehicleType.equals("Car")) pick(a, R.id.tvClassType, "Premium");
        pick(a, R.id.tv_loc, "Chattogram");
        click(a, R.id.rl_licence_img);
        pickPhoto(a);
        // The method ends by pressing next and does not wait, so each caller decides what outcome
        // to wait for.
        click(a, R.id.btnNext);
        return a;
    }

    @Test
    public void stepTwoSavesTheDocumentsAndOpensStepThree() {
        seededDriver();
        Activity a = fillStepTwo("Car", "DK1122334455");
        assertEquals(VehicleInfoActivity.class, next(a));
        assertEquals("Your documents have been saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepTwoReportsAFailedUploadWhenTheSessionHasEnded() {
        // Only an ended-session token is set here and seededDriver is not called, so the upload is
        // expected to be answered as unauthorized.
        SharedHelper.putKey(app, "access_token", "ended-session");
        Activity a = fillStepTwo("Bike", "DK6655443322");
        AlertDialog error = waitForDialog();
        assertEquals(a.getString(R.string.unauthorized_error), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void stepThreeSavesTheVehicleAndOpensTheMainScreen() {
        seededDriver();
        Activity a = fillStepThree("DHA-KA-22-7788");
        click(a, R.id.btnUpload);

        AlertDialog popup = waitForDialog();
        assertTrue(((TextView) popup.findViewById(android.R.id.message)).getText().toString().startsWith("Your account is under review"));
        // Accepting the review popup is what starts MainActivity.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class, next(a));
    }

    @Test
    public void stepThreeShowsARefusedOrFailedSaveAndStays() {
        ownServer();
        try {
            seededDriver();
            // A token for a different driver is used so that saving the seeded driver's own
            // vehicle number is refused as a duplicate, and the refusal arrives as a toast.
            SharedHelper.putKey(app, "access_token", server.signIn("01711111111"));
            Activity a = fillStepThree("DHA-GA-11-2345");  // the seeded driver's car
            click(a, R.id.btnUpload);
            waitFor(() -> "The vehicle number has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
            // The second attempt uses an ended session, which is reported in a dialog instead;
            // after both failures the screen stays open.
            SharedHelper.putKey(app, "access_token", "ended-session");
            click(a, R.id.btnUpload);
            AlertDialog error = waitForDialog();
            assertEquals(a.getString(R.string.unauthorized_error), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
            assertEquals(null, shadowOf(a).peekNextStartedActivity());
        } finally {
            // Running in finally means the shared server is restored even when an assertion above
            // fails.
            backToSharedServer();
        }
    }

    /** Step 3 as the user fills it: a Toyota Premio with its papers and photos. */
    private Activity fillStepThree(String vehicleNumber) {
        Activity a = Robolectric.buildActivity(VehicleInfoActivity.class).setup().get();
        // The year is taken from the clock, two years before the current one, so the value picked
        // moves with the calendar instead of being fixed.
        String year = String.valueOf(Year.now().getValue() - 2);
        pick(a, R.id.tv_brand_name, "Toyota");
        pick(a, R.id.tv_model_name, "Premio");
        pick(a, R.id.tv_year, year);
        pick(a, R.id.tv_region_name, "Dhaka Metro");
        pick(a, R.id.tv_category, "Sedan");
        type(a, R.id.edt_digits, vehicleNumber);
        type(a, R.id.edt_tax_number, "TT-1001");
        type(a, R.id.edt_fitness_name, "FT-2002");
        type(a, R.id.edt_insurance, "INS-3003");
        // Each photo field starts its own picker, so pickPhoto must follow every click to consume
        // that picker before the next field is clicked.
        for (int photo : new int[] {R.id.rl_fitness_img, R.id.rl_insurance_img, R.id.ivBtnVehPic}) {
            click(a, photo);
            pickPhoto(a);
        }
        return a;
    }

    private Activity openVehicleEdit() {
        Activity a = Robolectric.buildActivity(UpdateVehicleInfoActivity.class).setup().get();
        // The screen loads its values asynchronously; it is returned only once both the number and
        // the model are filled.
        waitFor(() -> !text(a, R.id.edt_digits).isEmpty() && !text(a, R.id.tv_model_name).isEmpty());
        return a;
    }

    private static void enterPasscode(Activity a, String passcode) {
        click(a, R.id.btnUpload);
        AlertDialog dialog = waitForDialog();
        ((EditText) dialog.findViewById(R.id.etComments)).setText(passcode);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vehicleEditIsPrefilledAndSavedAfterThePasscode() {
        seededDriver();
        Activity a = openVehicleEdit();
        assertEquals("Toyota", text(a, R.id.tv_brand_name));
        // nanoTime % 90 + 10 varies the middle part between runs; for example, nanoTime 1000 gives
        // 1000 % 90 = 10, plus 10 = 20, so the number is DHA-TA-20-4455.
        String number = "DHA-TA-" + (System.nanoTime() % 90 + 10) + "-4455";
        type(a, R.id.edt_digits, number);
        enterPasscode(a, "1234");
        waitFor(a::isFinishing);
        assertEquals("Your vehicle info has been updated", ShadowToast.getTextOfLatestToast());
        // Reopening the screen shows that the new number came back from the server and not just
        // from the field that was edited.
        assertEquals(number, text(openVehicleEdit(), R.id.edt_digits));
    }

    @Test
    public void vehicleEditWhoseBrandsAreRefusedClosesItsLoader() {
        seededDriver();
        SharedHelper.putKey(app, "user_id", "99");  // no such driver on the server
        Robolectric.buildActivity(UpdateVehicleInfoActivity.class).setup();
        waitFor(() -> "No such driver".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast, the loader dialog must already be closed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vehicleEditRefusesAWrongPasscode() {
        seededDriver();
        Activity a = openVehicleEdit();
        enterPasscode(a, "9999");
        assertEquals("Wrong Passcode", ShadowToast.getTextOfLatestToast());
        // After a wrong passcode the screen stays open, with only the toast shown.
        assertTrue(!a.isFinishing());
    }

    @Test
    public void personalInfoEditIsPrefilledAndSaved() {
        seededDriver();
        Activity a = Robolectric.buildActivity(UpdatePersonalInfoActivity.class).setup().get();
        // All four loaded fields are awaited before typing, so that a value loaded late cannot
        // overwrite the typed licence.
        waitFor(() -> !text(a, R.id.edt_licence_number).isEmpty() && text(a, R.id.tv_vehicle_type).equals("Car")
                && !text(a, R.id.tvClassType).isEmpty() && !text(a, R.id.tv_loc).isEmpty());
        // For example, a nanoTime of 1234567890123 gives 567890123, so the licence is DK567890123.
        String licence = "DK" + System.nanoTime() % 1000000000L;
        type(a, R.id.edt_licence_number, licence);
        click(a, R.id.btnNext);
        waitFor(a::isFinishing);
        assertEquals("Your personal info has been updated", ShadowToast.getTextOfLatestToast());
        Activity again = Robolectric.buildActivity(UpdatePersonalInfoActivity.class).setup().get();
        // A fresh screen that shows the new licence confirms the save reached the server.
        waitFor(() -> text(again, R.id.edt_licence_number).equals(licence));
    }
}
