/*
 * Runs a phone-number login by one-time code. The number and country code from the launching
 * intent go into inputPhoneValidation. If the stored login already matches that number, the SMS
 * step is skipped. Otherwise Firebase is asked to text a code, and its callback keeps the
 * verification id and resend token that onSubmitClicked and ResendCode use later. A correct code
 * is turned into a credential and signed in; success stores the number through LoginUtility, then
 * closes the screen with a local broadcast, while a 30-second countdown gates the resend link
 * throughout.
 */
package com.galrilio.silenteye.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class OTPVerifyActivity extends AppCompatActivity {

    private final static String TAG = "OTPVerifyActivity";
    private OtpEditText mOtpEditText;
    private String phoneNumber;
    private String countryCode;
    /**
     * Expected code length. The same value caps what the field accepts and is the exact length
     * onSubmitClicked requires.
     */
    private static final int OTP_LNGTH = 6;
    /**
     * Stays null until onCodeSent fires. A later resend overwrites it, so it always belongs to the
     * most recently sent code.
     */
    String verificationId;
    ImageView editPhoneNumber;
    ProgressBar progressBar;
    TextView resend_timer;
    CountDownTimer resendCountDown;
    /**
     * Set false by startTimer and true by onFinish. It lets enableInputField re-enable input
     * without making resend clickable before the countdown ends.
     */
    boolean resendCountDownFinished;
    /**
     * Filled by onCodeSent. It is attached only to resend requests, so the first request never
     * carries one.
     */
    PhoneAuthProvider.ForceResendingToken forceResendingToken;
    /**
     * Built only in initiateVerification. It stays null if there was no launching intent, and then
     * the start-up check returns without sending anything.
     */
    PhoneValidateResponse inputPhoneValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        progressBar = findViewById(R.id.progressBar);
        resend_timer = findViewById(R.id.resend_timer);
        resend_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResendCode();
            }
        });
        editPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OTPVerifyActivity.this, LoginActivity.class);
                startActivity(intent);
                finishAfterTransition();
            }
        });

        // The countdown starts before any code is requested, so resend is unavailable for the
        // first 30 seconds.
        startTimer();

        mOtpEditText = findViewById(R.id.inputCode);
        mOtpEditText.setMaxLength(OTP_LNGTH);
        enableInputField(true);

        // Must run before the next call, which reads inputPhoneValidation.
        initiateVerification();

        doPhoneNumberVerifcationOnStartUp();
    }

    /**
     * Treats the number as already verified when the stored login number validates and both its
     * phone and code equal the incoming ones. For example, a stored 91 and 9876543210 matching the
     * intent's 91 and 9876543210 skips the SMS and shows the magic icon. In any other case,
     * including no stored number, it sends a fresh code.
     */
    private void doPhoneNumberVerifcationOnStartUp() {

        if (inputPhoneValidation == null) {
            return;
        }

        String phoneNum = LoginUtility.getPhoneNumber();
        String countryCode = LoginUtility.getLoggedInCountryCode();
        if (phoneNum != null && !phoneNum.isEmpty()) {
            PhoneValidateResponse response = LoginUtility.isPhoneNumberValidate(phoneNum,
                    countryCode);
            if (response.isValid() && response.getPhone() != null && inputPhoneValidation.getPhone().equals(response.getPhone()) && inputPhoneValidation.getCode().equals(response.getCode())) {
                LoginUtility.setCountryCode(inputPhoneValidation.getCode());
                LoginUtility.setTrueCallerLogin(false);
                LoginUtility.setNumber(inputPhoneValidation.getPhone());
                Toast.makeText(this, R.string.login_successful, Toast.LENGTH_LONG).show();
                showCompleted(true);
                return;
            }
        }

        callFirebaseToSendOtp(false);

    }

    private void callFirebaseToSendOtp(boolean resend) {

        // The dialled number is "+", then the code, then the phone, so 91 and 9876543210 become
        // +919876543210. Firebase gets 45 seconds for automatic code retrieval.
        PhoneAuthOptions.Builder builder =
                PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                        .setPhoneNumber("+" + inputPhoneValidation.getCode() + inputPhoneValidation.getPhone())       // Phone number to verify
                        .setTimeout(45L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity for callback binding
                        .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onVerificationCompleted(PhoneAuthCredential credential) {
                                // An automatically retrieved code only fills the field. Signing in
                                // still goes through onSubmitClicked.
                                mOtpEditText.setText(credential.getSmsCode());
                            }

                            @Override
                            public void onVerificationFailed(FirebaseException e) {
                                Log.e("hello", "onVerificationFailed");
                                Toast.makeText(OTPVerifyActivity.this, R.string.in_app_error, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCodeSent(@NonNull String verificationId,
                                                   @NonNull PhoneAuthProvider.ForceResendingToken token) {
                                super.onCodeSent(verificationId, token);
                                forceResendingToken = token;
                                OTPVerifyActivity.this.verificationId = verificationId;
                                // Uses the application context, so the toast does not depend on
                                // this activity still being shown.
                                Toast.makeText(SilentEyeApplication.getApplication(), R.string.otpsent, Toast.LENGTH_LONG).show();

                            }
                        });

        // The token is applied only for a resend, and only once an earlier onCodeSent has supplied
        // one; otherwise the request goes out as a first send.
        if (resend && forceResendingToken != null) {
            builder.setForceResendingToken(forceResendingToken);
        }

        PhoneAuthProvider.verifyPhoneNumber(builder.build());
    }


    /**
     * Disables resend and counts 30 seconds in 1-second ticks. onTick rounds the remaining
     * milliseconds and rewrites the label only when the rounded second changes. For example, 29995
     * ms rounds to 30, so ticks that land slightly early or late do not repeat a number.
     * secondsLeft starts at 0, so the first tick always writes.
     */
    private void startTimer() {
        resend_timer.setClickable(false);
        resend_timer.setTextColor(ContextCompat.getColor(this, R.color.white));
        resendCountDownFinished = false;
        resendCountDown = new CountDownTimer(30000, 1000) {
            int secondsLeft = 0;

            public void onTick(long ms) {
                float seconds = ms / 1000F;
                if (Math.round(seconds)!= secondsLeft) {
                    secondsLeft = Math.round(seconds);
                    resend_timer.setText(getString(R.string.resendOtp) +"( " + secondsLeft +" )");
                }
            }

            public void onFinish() {
                resendCountDownFinished = true;
                // Re-enables the link directly, even while input is hidden. enableInputField then
                // reapplies the rule on its next call.
                resend_timer.setClickable(true);
                resend_timer.setText( getString(R.string.resendOtp));
                resend_timer.setTextColor(ContextCompat.getColor(OTPVerifyActivity.this, R.color.white));
            }

        }.start();
    }

    /**
     * Posts its work to the UI thread because it is also reached from Firebase completion
     * callbacks. Enabling shows the container, focuses the field, clears it and restores the
     * heading. Disabling only hides the container.
     */
    void enableInputField(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View container = findViewById(R.id.inputContainer);
                if (enable) {
                    container.setVisibility(View.VISIBLE);
                    mOtpEditText.requestFocus();
                    mOtpEditText.setText("");
                    ((TextView) findViewById(R.id.textView)).setText(getString(R.string.hi));

                } else {
                    container.setVisibility(View.GONE);
                }

                // Resending stays off while the code is checked, and until the countdown ends.
                findViewById(R.id.resend_timer).setClickable(enable && resendCountDownFinished);

            }
        });
    }

    /**
     * Reads the "phonenumber" and "code" extras and shows them as +code+phone. The holder is
     * marked valid without any check.
     */
    void initiateVerification() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("phonenumber");
            countryCode = intent.getStringExtra("code");
            ((TextView) findViewById(R.id.numberText)).setText("+" + countryCode + phoneNumber);

            inputPhoneValidation = new PhoneValidateResponse();
            inputPhoneValidation.setCode(countryCode);
            inputPhoneValidation.setPhone(phoneNumber);
            inputPhoneValidation.setValid(true);
        }
    }

    /**
     * The countdown restarts before the request, so the link is already unclickable while the
     * resend is in flight.
     */
    public void ResendCode() {
        startTimer();
        callFirebaseToSendOtp(true);
    }

    /**
     * Takes a View so it can serve as a click handler. Input is rejected unless it is exactly
     * OTP_LNGTH characters and a code has been sent. verifyOtp returns at once, so the in-progress
     * heading, hidden input and progress bar appear before the sign-in result arrives.
     */
    public void onSubmitClicked(View view) {
        String text = mOtpEditText.getText().toString();
        // No code can be checked before one has been sent.
        if (text.isEmpty() || text.length() != OTP_LNGTH || verificationId == null) {
            Toast.makeText(this, R.string.invalid_otp, Toast.LENGTH_LONG).show();
        } else {
            hideKeypad();
            verifyOtp(text);
            ((TextView) findViewById(R.id.textView)).setText(getString(R.string.inprogress));
            enableInputField(false);
            progressBar.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks stop writing to this activity's views. startTimer runs
        // in onCreate, so the timer is never null here.
        resendCountDown.cancel();
    }

    /**
     * magic picks the icon: true is the start-up match path that skipped the SMS, false is a
     * normal code sign-in. Both paths hide editing, input and progress, then after 800 ms finish
     * and send the "LoginSuccessFul" local broadcast through the application context.
     */
    void showCompleted(boolean magic) {
        ImageView checkmark = findViewById(R.id.checkmarkImage);
        if (magic)
            checkmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_magic));
        else
            checkmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checkmark));
        editPhoneNumber.setVisibility(View.GONE);
        checkmark.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        hideKeypad();
        enableInputField(false);

        // After a short delay, close this screen and broadcast the login success.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        Intent intent = new Intent("LoginSuccessFul");
                        LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).sendBroadcast(intent);
                    }
                }, 800);
    }

    /**
     * Only acts when some view has focus, since the keyboard is hidden through that view's window
     * token.
     */
    private void hideKeypad() {
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Pairs the stored verificationId with the typed code. On success it stores the same login
     * values as the start-up match path. On failure it hides progress, re-enables input, and shows
     * invalid_otp for a rejected code or in_app_error for any other error.
     */
    private void verifyOtp(String verificationCode) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);

        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, store the login and update the UI
                            LoginUtility.setCountryCode(inputPhoneValidation.getCode());
                            LoginUtility.setTrueCallerLogin(false);
                            LoginUtility.setNumber(inputPhoneValidation.getPhone());
                            Toast.makeText(OTPVerifyActivity.this, R.string.login_successful, Toast.LENGTH_LONG).show();
                            showCompleted(false);
                        } else {
                            // Sign in failed, display a message and update the UI
                            progressBar.setVisibility(View.GONE);
                            enableInputField(true);
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                Toast.makeText(OTPVerifyActivity.this, R.string.invalid_otp, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(OTPVerifyActivity.this, R.string.in_app_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }
}
