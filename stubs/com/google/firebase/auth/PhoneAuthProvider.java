// Stand-in for Firebase Auth's phone provider: "sends" a code by logging it as an SMS would show it.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class PhoneAuthProvider {

    public static class ForceResendingToken {
        private ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        options.auth.sentCodes.put(verificationId, code);
        Log.i("SMS", options.phoneNumber + ": " + code + " is your verification code");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                options.callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        // A credential needs the id that onCodeSent handed out.
        if (verificationId == null) {
            throw new IllegalArgumentException("verificationId is required");
        }
        return new PhoneAuthCredential(verificationId, code);
    }
}
