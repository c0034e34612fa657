/*
 * Robolectric tests for the driver's edit-profile screen, each on a backend of its own because
 * they change the seeded driver. openProfile waits until the status line shows, which marks the
 * profile as loaded. Dialog helpers wait for the newest AlertDialog holding a given field, fill
 * it, and confirm it; OTP dialogs are filled with the code the backend reports it texted. Tests
 * drive the date picker, the file picker result and the OTP flows for mobile, emergency contact,
 * passcode and recovery number. They then check toasts, stored keys and what a freshly opened
 * profile shows.
 */
package com.garriza.drivilldriver;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.activity.EditProfileUpdated;
import com.garriza.drivilldriver.ui.activity.notifications.NotificationsActivity;

import org.junit.After;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

import droidninja.filepicker.FilePickerActivity;
import server.ProfileApi;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    /** These tests change the seeded driver, so each gets a backend of its own; other tests keep the shared one. */
    @Before
    public void onAServerOfItsOwn() {
        // The private server must be in place before signIn, so the sign-in and every profile
        // change reach it.
        ownServer();
        signIn();
    }

    @After
    public void sharedServer() {
        backToSharedServer();
    }

    private static EditProfileUpdated openProfile() {
        EditProfileUpdated profile = Robolectric.buildActivity(EditProfileUpdated.class).setup().get();
        // The status line turns visible once the profile has loaded, so the texts read after this
        // include the driver's details.
        waitFor(() -> profile.findViewById(R.id.tvProfileStatus).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static AlertDialog dialogWith(int field) {
        // Requiring the field tells successive dialogs apart: after the passcode dialog is
        // confirmed, this keeps waiting until the OTP dialog with its own field is the latest one
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(field) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog fill(AlertDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        // Returning the dialog lets two fields be filled in one chained call before a button is
        // clicked.
        return dialog;
    }

    /** Types the OTP the backend texted to the number into the OTP dialog and confirms it. */
    private static AlertDialog enterTextedOtp(String mobile) {
        // The code comes from the backend for that number, so it is the one the app checks
        // against.
        AlertDialog dialog = fill(dialogWith(R.id.etAddRecoveryOtp), R.id.etAddRecoveryOtp, ProfileApi.textedOtp(server, mobile));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static void waitForToast(String text) {
        // A missing toast gives null, which equals never matches, so the wait goes on until the
        // expected text appears.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileShowsTheDriversDetails() {
        List<String> texts = texts(openProfile());
        assertTrue(texts.toString(), texts.containsAll(List.of("Karim Hossain", "01700000000", "Male", "1988-04-12",
                "01900000000", "01811111111", "3 Lifetime rides", "4.5", "Your account is approved")));
    }

    @Test
    public void editedProfileWithANewPhotoIsSavedAndShownNextTime() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // An 8 by 8 JPEG in the public pictures folder gives the file picker a file to list; the
        // permissions let the camera button go on to the picker.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "selfie.jpg"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        EditProfileUpdated profile = openProfile();
        // The stored picture key is kept so the end of the test can show that the upload replaced
        // it.
        String photo = SharedHelper.getKey(profile, "picture");
        profile.findViewById(R.id.ib_edit_profile).performClick();
        ((EditText) profile.findViewById(R.id.etFName)).setText("Karim Uddin Hossain");
        ((Spinner) profile.findViewById(R.id.spinnerGender)).setSelection(1);

        profile.findViewById(R.id.tvDob).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        // The first picker must not allow any day later than eighteen years back from today.
        assertTrue(dob.getDatePicker().getMaxDate() <= adult.getTimeInMillis());
        dob.updateDate(1985, Calendar.MAY, 14);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper applies the first pick before the picker is opened again.
        shadowOf(profile.getMainLooper()).idle();
        profile.findViewById(R.id.tvDob).performClick();   // corrected to a later day
        dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // After choosing 1985, the reopened picker's max date must still allow the later 1990 day,
        // so it is not limited to the earlier choice.
        assertTrue(dob.getDatePicker().getMaxDate() >= new GregorianCalendar(1990, Calendar.MAY, 14).getTimeInMillis());
        dob.updateDate(1990, Calendar.MAY, 14);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        profile.findViewById(R.id.ib_camera).performClick();
        // The camera button starts the picker for a result; that intent starts FilePickerActivity,
        // the image row is clicked, and its result code and intent go back to the profile, which
        // then loads the image as a bitmap.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        shadowOf((ListView) picker.findViewById(android.R.id.list)).clickFirstItemContainingText("selfie.jpg");
        shadowOf(profile).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ImageView image = profile.findViewById(R.id.img_profile);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        texts(profile);  // the screen is drawn: the spinner tells its choice
        profile.findViewById(R.id.btn_update).performClick();
        // A successful update finishes the screen, so the toast and the stored keys are checked
        // only after that.
        waitFor(profile::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        // The name, gender, date of birth and photo changed, but the stored mobile number stays
        // the seeded one.
        assertEquals("01700000000", SharedHelper.getKey(profile, "mobile_no"));
        List<String> texts = texts(openProfile());
        assertTrue(texts.toString(), texts.containsAll(List.of("Karim Uddin Hossain", "Female", "1990-05-14")));
        assertNotEquals(photo, SharedHelper.getKey(profile, "picture"));
    }

    @Test
    public void aChangedMobileAndTheEmergencyNumberAreVerifiedByOtp() {
        EditProfileUpdated profile = openProfile();
        profile.findViewById(R.id.ib_edit_profile).performClick();
        TextView mobile = profile.findViewById(R.id.tvVerifyMobile), emergency = profile.findViewById(R.id.tvVerifyEmergency);

        ((EditText) profile.findViewById(R.id.mobile_no)).setText("01755555555");
        // Editing the number resets its label to Verify, and it reads Verified only after the OTP
        // texted to the new number is confirmed.
        assertEquals("Verify", mobile.getText().toString());
        mobile.performClick();
        enterTextedOtp("01755555555");
        waitFor(() -> mobile.getText().toString().equals("Verified"));

        ((EditText) profile.findViewById(R.id.et_emergencyContactNumber)).setText("1966666666");
        // The emergency number goes through the same Verify to Verified flow, with the OTP sent to
        // that number.
        assertEquals("Verify", emergency.getText().toString());
        emergency.performClick();
        enterTextedOtp("1966666666");
        waitFor(() -> emergency.getText().toString().equals("Verified"));

        profile.findViewById(R.id.btn_update).performClick();
        waitFor(profile::isFinishing);
        List<String> texts = texts(openProfile());
        // Both verified numbers are saved by the update and shown when the profile is reopened.
        assertTrue(texts.toString(), texts.containsAll(List.of("01755555555", "1966666666")));
    }

    @Test
    public void passcodeIsChangedWithAnOtp() {
        EditProfileUpdated profile = openProfile();
        profile.findViewById(R.id.tvChangePasscode).performClick();
        // The old and new passcodes are entered first, and then an OTP sent to the driver's own
        // mobile confirms the change.
        fill(fill(dialogWith(R.id.etOldPasscode), R.id.etOldPasscode, "1234"), R.id.etNewPasscode, "5678")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enterTextedOtp(DRIVER_MOBILE);
        waitForToast("Passcode updated");
        // The new passcode is also kept in local storage, not only on the backend.
        assertEquals("5678", SharedHelper.getKey(profile, "passcode"));
    }

    @Test
    public void aPasscodeNotOf4DigitsIsRefused() {
        EditProfileUpdated profile = openProfile();
        profile.findViewById(R.id.tvChangePasscode).performClick();
        AlertDialog dialog = fill(fill(dialogWith(R.id.etOldPasscode), R.id.etOldPasscode, "1234"), R.id.etNewPasscode, "56");
        // A two-digit new passcode is refused at once with a toast, and the dialog stays open so
        // it can be corrected.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("The new passcode must be 4 digits", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    private static AlertDialog askForRecoveryOtp(EditProfileUpdated profile, String mobile) {
        profile.findViewById(R.id.tvRecoveryNo).performClick();
        // Confirming the number dialog brings up the OTP dialog, which is returned once it shows.
        fill(dialogWith(R.id.etRecoveryPhoneNo), R.id.etRecoveryPhoneNo, mobile).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialogWith(R.id.etAddRecoveryOtp);
    }

    @Test
    public void recoveryNumberIsUpdatedWithAnOtp() {
        EditProfileUpdated profile = openProfile();
        askForRecoveryOtp(profile, "01822222222");
        Dialog otp = enterTextedOtp("01822222222");
        TextView recovery = profile.findViewById(R.id.tvRecoveryNo);
        waitFor(() -> recovery.getText().toString().equals("01822222222"));
        // The OTP dialog closes only after a matching code, once the new number appears on screen.
        assertFalse(otp.isShowing());
    }

    @Test
    public void anOtpThatDoesNotMatchIsRefused() {
        EditProfileUpdated profile = openProfile();
        // A code that does not match gets a toast, the dialog stays open, and the recovery number
        // keeps its seeded value.
        AlertDialog otp = fill(askForRecoveryOtp(profile, "01822222222"), R.id.etAddRecoveryOtp, "0000");
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The OTP does not match");
        assertTrue(otp.isShowing());
        assertEquals("01811111111", ((TextView) profile.findViewById(R.id.tvRecoveryNo)).getText().toString());
    }

    @Test
    public void theBellOpensNotifications() {
        EditProfileUpdated profile = openProfile();
        profile.findViewById(R.id.ib_notifications).performClick();
        // The bell button starts NotificationsActivity, the same screen NotificationsTest covers.
        assertTrue(follow(profile) instanceof NotificationsActivity);
    }
}
