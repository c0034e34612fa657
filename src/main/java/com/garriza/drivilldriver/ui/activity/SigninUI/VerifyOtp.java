/*
 * Collects a four-digit one-time code in a bottom sheet, one character per field, and passes it as
 * an int to the hosting activity's hitVerifyLogin, so the host must be a SignInPhoneActivity for
 * the cast to succeed. The mobile number comes from the fragment arguments and is shown in a
 * label. A 60-second countdown keeps the resend button disabled and shows the seconds left on it.
 * Text changes in the first four fields move focus forward as digits are typed.
 */
package com.garriza.drivilldriver.ui.activity.SigninUI;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garriza.app.base.BaseBottomSheetFragment;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.Utilities.Utilities;

public class VerifyOtp extends BaseBottomSheetFragment implements TextWatcher {
    private EditText etOtp_1, etOtp_2,
            etOtp_3, etOtp_4, etOtp_5;
    private Button btnVerify, btnResend;
    private TextView tvVerificationMobile;
    private String otp, mobile;
    private ImageView iv_back;
    private VerifyOtp verifyOtp;

    /**
     * Runs 60 s in 1 s ticks; the label uses whole seconds by integer division, so 59400 ms left
     * shows "59 Resend". The timer exists before the views are bound, hence the null checks on
     * btnResend.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (btnResend != null) {
                btnResend.setText((millisUntilFinished / 1000) + " Resend");
            }
        }

        @Override
        public void onFinish() {
            if (btnResend != null) {
                btnResend.setText("Resend");
                btnResend.setEnabled(true);
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.bottomsheet_verify_otp;
    }


    @Override
    public void getContentView(View view) {
        // Kept so the anonymous click listener can pass the fragment, where `this` would be the
        // listener.
        verifyOtp = this;
        etOtp_1 = view.findViewById(R.id.etOtp_1);
        etOtp_2 = view.findViewById(R.id.etOtp_2);
        etOtp_3 = view.findViewById(R.id.etOtp_3);
        etOtp_4 = view.findViewById(R.id.etOtp_4);
        etOtp_5 = view.findViewById(R.id.etOtp_5);
        btnVerify = view.findViewById(R.id.btnVerify);
        btnResend = view.findViewById(R.id.btnResend);
        tvVerificationMobile = view.findViewById(R.id.tvVerificationMobile);
        iv_back = view.findViewById(R.id.iv_back);
        // The fragment itself is the watcher, so onTextChanged runs for edits in any of these four
        // fields.
        etOtp_1.addTextChangedListener(this);
        etOtp_2.addTextChangedListener(this);
        etOtp_3.addTextChangedListener(this);
        etOtp_4.addTextChangedListener(this);

        // Arguments must be set before the view is built; a missing bundle throws here.
        otp = getArguments().getString("otp");
        mobile = getArguments().getString("mobile_no");

        tvVerificationMobile.setText(getMActivity().getResources().getString(R.string.mobile_msg) + " " + mobile);
        etOtp_1.requestFocus();
        btnResend.setEnabled(false);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int otpNumber = 0;
                // Only the first four fields form the code.
                String enteredOtp = etOtp_1.getText().toString().trim() +
                        etOtp_2.getText().toString().trim() +
                        etOtp_3.getText().toString().trim() +
                        etOtp_4.getText().toString().trim();

                // Any non-empty text is parsed before the length check, and leading zeros are lost
                // in the int: "0123" is sent as 123.
                if (enteredOtp.length() > 0) {
                    otpNumber = Integer.parseInt(enteredOtp);
                }
                // Only exactly four characters reach the host; anything else shows a toast.
                if (enteredOtp.trim().length() == 4) {
                    Log.e("SignUpResponse--EditOtp", "verifying entered otp");
                    ((SignInPhoneActivity) getMActivity()).hitVerifyLogin(verifyOtp, otpNumber);
                } else {
                    Utilities.showToast(getMActivity(), getResources().getString(R.string.valid_otp_msg));
                }
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button and restarts the 60 s countdown; onFinish re-enables it.
                if (countDownTimer != null) {
                    btnResend.setEnabled(false);
                    countDownTimer.start();
                }
            }
        });
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Stops ticks from updating a button after its view is destroyed.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignores which field changed and rechecks from the first one, putting focus on the field
        // after the last filled one. For example, with fields 1 and 2 filled, focus ends on field
        // 3. Deleting text never moves focus back.
        if (etOtp_1.getText().toString().trim().length() > 0) {
            etOtp_2.requestFocus();
            if (etOtp_2.getText().toString().trim().length() > 0)
                etOtp_3.requestFocus();
            if (etOtp_3.getText().toString().trim().length() > 0)
                etOtp_4.requestFocus();

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
