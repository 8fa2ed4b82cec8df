/*
 * Keeps the logged-in identity in the shared preferences and provides the steps around it. Phone
 * numbers are checked and normalized with a lazily created PhoneNumberUtil. Google sign-in either
 * reuses the last account or starts the sign-in screen, whose result the caller passes to
 * handleGoogleLogin. Payment calls post form data to the backend on a new thread and hand the
 * parsed JSON, or a failure, to a PytServiceResponse on the main thread. checkIfPurchased wraps
 * that callback so a purchase is recorded before the caller hears of it.
 */
package com.galrilio.silenteye.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

public class LoginUtility {

    /**
     * Preference keys for the stored login; all of them live in the one file behind
     * PreferenceUtils.
     */
    private static final String KEY_NUMBER = "LoggedInNumber";
    private static final String KEY_CODE = "LoggedInCountryCode";
    private static final String KEY_EMAIL = "LoggedInEmail";
    private static final String KEY_NAME = "LoggedInName";
    private static final String KEY_TRUECALLER = "TrueCallerLogin";
    /**
     * Request code for the sign-in activity; the caller's onActivityResult should match it before
     * passing the data to handleGoogleLogin.
     */
    public static final int GOOGLE_SIGN_IN = 121;

    /**
     * Created once by init and shared afterwards; isPhoneNumberValidate calls init itself.
     */
    private static PhoneNumberUtil phoneNumberUtil;
    /**
     * Set by initGoogleSignIn and kept for later attempts; loginWithGoogle creates it when it is
     * still null.
     */
    private static GoogleSignInClient googleSignInClient;

    /**
     * Callback for every backend post. isSuccess is true exactly when a 200 response was parsed as
     * JSON; otherwise jsonObject is null.
     */
    public interface PytServiceResponse {
        void onPytmCheckSum(boolean isSuccess, JSONObject jsonObject);
    }

    /**
     * Of these, only loginSuccesfullyDone and loginFailed are called from this class.
     */
    public interface LoginFeedback {
        void loginSuccesfullyDone();

        void loginFailed();

        void userCancelledVerificationViaTrueCaller();

        void trueCallerLoginFailed();

        void moveToOTPLogin();
    }

    public static void init() {
        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.createInstance(SilentEyeApplication.getApplication());
        }
    }

    public static String getLogedInNumbr() {
        return PreferenceUtils.getInstance().getString(KEY_NUMBER);
    }

    public static void setNumber(String number) {
        PreferenceUtils.getInstance().putPreference(KEY_NUMBER, number);
    }

    public static String getLoggedInCountryCode() {
        return PreferenceUtils.getInstance().getString(KEY_CODE);
    }

    public static void setCountryCode(String code) {
        PreferenceUtils.getInstance().putPreference(KEY_CODE, code);
    }

    public static String getEmail() {
        return PreferenceUtils.getInstance().getString(KEY_EMAIL);
    }

    public static String getName() {
        return PreferenceUtils.getInstance().getString(KEY_NAME);
    }

    public static void setTrueCallerLogin(boolean trueCallerLogin) {
        PreferenceUtils.getInstance().putPreference(KEY_TRUECALLER, trueCallerLogin);
    }

    public static String getPhoneNumber() {
        try {
            TelephonyManager manager = (TelephonyManager) SilentEyeApplication.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may be null or empty when the SIM does not provide it. A missing
            // phone permission surfaces as SecurityException, which is also mapped to null.
            return manager == null ? null : manager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Example: code "44" with phone "7700900123" is parsed as "+447700900123". When it is valid,
     * phone becomes the national significant number and code becomes "44". Any parse failure or
     * invalid number leaves the response invalid.
     */
    public static PhoneValidateResponse isPhoneNumberValidate(String phone, String code) {
        PhoneValidateResponse response = new PhoneValidateResponse();
        init();
        try {
            // The SIM's line number usually carries its own "+<code>" already.
            String full = phone.startsWith("+") ? phone : "+" + code + phone;
            // A null region works only because the string always starts with "+".
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(full, null);
            if (phoneNumberUtil.isValidNumber(number)) {
                response.setValid(true);
                response.setPhone(phoneNumberUtil.getNationalSignificantNumber(number));
                response.setCode(String.valueOf(number.getCountryCode()));
            }
        } catch (Exception e) {
            response.setValid(false);
        }
        return response;
    }

    public static void initGoogleSignIn(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, options);
    }

    public static boolean loginWithGoogle(Activity activity) {
        // A cached account with an email is stored at once and reported as success without showing
        // any screen.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null && account.getEmail() != null) {
            storeAccount(account);
            return true;
        }
        if (googleSignInClient == null) {
            initGoogleSignIn(activity);
        }
        // Returns false because the result arrives later, through the caller's onActivityResult
        // with GOOGLE_SIGN_IN.
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), GOOGLE_SIGN_IN);
        return false;
    }

    public static void handleGoogleLogin(Intent data, LoginFeedback feedback) {
        GoogleSignInAccount account = null;
        try {
            // getResult throws when sign-in failed or was cancelled, and that counts as a failed
            // login just like a missing email.
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(Exception.class);
        } catch (Exception e) {
            account = null;
        }
        if (account == null || account.getEmail() == null) {
            feedback.loginFailed();
            return;
        }
        storeAccount(account);
        feedback.loginSuccesfullyDone();
    }

    private static void storeAccount(GoogleSignInAccount account) {
        PreferenceUtils.getInstance().putPreference(KEY_EMAIL, account.getEmail());
        // A missing display name leaves any previously stored name unchanged.
        if (account.getDisplayName() != null) {
            PreferenceUtils.getInstance().putPreference(KEY_NAME, account.getDisplayName());
        }
    }

    public static String getPaytmVersion(Context context) {
        try {
            // Returns null when the package is not installed.
            return context.getPackageManager().getPackageInfo("net.one97.paytm", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares dot-separated versions part by part and returns the first nonzero difference, so
     * only its sign is meaningful. Example: "8.10.2" against "8.9" gives 10 - 9 = 1. "1.2" against
     * "1.2.0" gives 0, since a missing part counts as 0.
     */
    public static int versionCompare(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = versionPart(a, i) - versionPart(b, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        // Non-digits are stripped, so "3b" reads as 3. A part with no digits, or an index past the
        // end, reads as 0.
        String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static void getRazOrder(String email, String product, String currency, double amount,
                                   PytServiceResponse response) {
        // The amount is sent in Double's text form; for example, 49.0 becomes "49.0".
        post("razorpay/order", response, "email", email, "product", product, "currency", currency,
                "amount", String.valueOf(amount));
    }

    public static void updateRazorResponse(String orderId, PytServiceResponse response) {
        post("razorpay/status", response, "order_id", orderId);
    }

    public static void getPytCheckSum(String orderId, String email, String product, String amount,
                                      PytServiceResponse response) {
        post("paytm/checksum", response, "order_id", orderId, "email", email, "product", product,
                "amount", amount);
    }

    public static void updatePaytmResponse(String orderId, PytServiceResponse response) {
        post("paytm/status", response, "order_id", orderId);
    }

    /**
     * Asks the backend whether this login has bought; when it has, the purchase is stored and,
     * with broadcast, "OnAdsFreePurchasedBrodcast" is sent.
     */
    public static void checkIfPurchased(final boolean broadcast, final PytServiceResponse response) {
        String email = getEmail();
        // Without an email, the login is the country code followed by the number; for example,
        // "91" and "9876543210" give "919876543210".
        String login = email != null && !email.isEmpty() ? email : getLoggedInCountryCode() + getLogedInNumbr();
        post("purchase/status", new PytServiceResponse() {
            @Override
            public void onPytmCheckSum(boolean isSuccess, JSONObject jsonObject) {
                // optBoolean yields false when "purchased" is absent, so only a true value records
                // the purchase.
                if (isSuccess && jsonObject.optBoolean("purchased")) {
                    SilentEyeApplication app = SilentEyeApplication.getApplication();
                    NewBillingSingleton.getInstance(app).setAdsPurchaseByServer(true);
                    if (broadcast) {
                        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("OnAdsFreePurchasedBrodcast"));
                    }
                }
                // The caller hears the result only after the purchase flag is stored; response may
                // be null here.
                if (response != null) {
                    response.onPytmCheckSum(isSuccess, jsonObject);
                }
            }
        }, "login", login);
    }

    private static void post(final String path, final PytServiceResponse response, final String... params) {
        // The base URL is read on the calling thread, and each path is appended to it directly, as
        // in base + "paytm/status".
        final String baseUrl = SilentEyeApplication.getApplication().getString(R.string.payment_backend_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // Params are key/value pairs: ("order_id", "A1") becomes "order_id=A1". Pairs
                    // are joined with "&", values are URL-encoded, a null value is sent as empty,
                    // and an odd trailing key is ignored.
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(params[i]).append('=')
                                .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    connection.setRequestMethod("POST");
                    // Each timeout is 15 seconds; a timeout throws into the catch below and is
                    // reported as a failure.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Any status other than 200 leaves json null, which the callback reports as a
                    // failure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, read);
                        }
                        in.close();
                        json = new JSONObject(bytes.toString("UTF-8"));
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    json = null;
                }
                final JSONObject answer = json;
                // The callback is posted to the main looper so callers may touch views; response
                // must be non-null at this point.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        response.onPytmCheckSum(answer != null, answer);
                    }
                });
            }
        }).start();
    }
}
