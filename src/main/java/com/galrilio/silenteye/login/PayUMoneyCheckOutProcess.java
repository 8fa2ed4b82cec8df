/*
 * Runs a checkout inside a WebView. onCreate reads sku, description and amount from the intent,
 * and getPostString builds a form body signed with a SHA-512 hash that is posted to the payment
 * endpoint. The page reports the outcome by calling the JavaScript bridge exposed as "PayUMoney".
 * Success marks the ad-free purchase, broadcasts it and rechecks purchase state; failure shows a
 * toast and also rechecks; both close the activity.
 */
package com.galrilio.silenteye.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PayUMoneyCheckOutProcess extends AppCompatActivity {

    private static final String MERCHANT_KEY = "YOUR_MERCHANT_KEY";
    /**
     * The salt only ever enters the hash input; it is not sent in the post body, unlike the key.
     */
    private static final String MERCHANT_SALT = "YOUR_MERCHANT_SALT";
    /**
     * Sent as surl and furl, the pages the gateway returns to after the payment.
     */
    private static final String SUCCESS_URL = "https://www.payumoney.com/mobileapp/payumoney/success.php";
    private static final String FAILURE_URL = "https://www.payumoney.com/mobileapp/payumoney/failure.php";

    private WebView webView;
    private ProgressBar progressBar;
    private String sku;
    private String description;
    private String amount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payumoney_checkout);

        sku           = getIntent().getStringExtra("sku");
        description   = getIntent().getStringExtra("product_desc");
        amount        = getIntent().getStringExtra("amount");

        // Init view.
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes PayUJavaScriptInterface to page script under the name PayUMoney.
        webView.addJavascriptInterface(new PayUJavaScriptInterface(), "PayUMoney");

        // The body is encoded as UTF-8 bytes for the POST.
        webView.postUrl("https://secure.payu.in/_payment", getPostString().getBytes(Charset.forName("UTF-8")));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, java.lang.String url) {
                super.onPageFinished(view, url);
                // The progress bar is shown on every page start and hidden on every page finish,
                // so it tracks redirects as well.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap a) {
                super.onPageStarted(view, url, a);
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler) {
                Log.e("Error", "Exception caught!");
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * txnid is the email when one is stored, otherwise country code plus number, so 91 and
     * 9876543210 give 919876543210. firstname is the stored name with spaces removed, so "Ann Lee"
     * becomes "AnnLee". Values are appended without URL encoding.
     */
    private String getPostString() {
        String transactionId = "";
        String email = "";
        if (LoginUtility.getEmail() != null) {
            email = LoginUtility.getEmail();
        }

        if (email != null && !email.isEmpty()) {
            transactionId = email;
        }
        else {
            transactionId = LoginUtility.getLoggedInCountryCode() + LoginUtility.getLogedInNumbr();
        }

        String fName = "";
        if (LoginUtility.getName() != null) {
            fName = LoginUtility.getName().replace(" ","");
        }

        String productInfo = sku;

        StringBuilder postParamsBuffer = new StringBuilder();
        postParamsBuffer.append("key="+MERCHANT_KEY+"&");
        postParamsBuffer.append("txnid="+transactionId+"&");
        postParamsBuffer.append("amount="+amount+"&");
        postParamsBuffer.append("productinfo="+productInfo+"&");
        postParamsBuffer.append("firstname="+fName+"&");
        postParamsBuffer.append("email="+email+"&");
        postParamsBuffer.append("phone=");
        // phone gets "+code+number" only when both parts are non-empty. Otherwise the value is
        // left empty, and either way the separating "&" follows.
        if (LoginUtility.getLogedInNumbr() != null && !LoginUtility.getLogedInNumbr().isEmpty() && LoginUtility.getLoggedInCountryCode() != null && !LoginUtility.getLoggedInCountryCode().isEmpty()) {
            postParamsBuffer.append("+"+ LoginUtility.getLoggedInCountryCode() + LoginUtility.getLogedInNumbr());
        }
        else postParamsBuffer.append(""); postParamsBuffer.append("&");
        postParamsBuffer.append("surl="+ SUCCESS_URL+"&");
        postParamsBuffer.append("furl="+ FAILURE_URL+"&");

        // Request hash input: key|txnid|amount|productinfo|firstname|email|||||||||||salt
        StringBuilder preHashBuilder = new StringBuilder();
        // The same transactionId, amount, productInfo, fName and email feed both the body and the
        // hash, so changing one side alone would make them disagree.
        preHashBuilder.append(MERCHANT_KEY+"|");
        preHashBuilder.append(transactionId+"|");
        preHashBuilder.append(amount+"|");
        preHashBuilder.append(productInfo+"|");
        preHashBuilder.append(fName+"|");
        preHashBuilder.append(email+"|||||||||||");
        preHashBuilder.append(MERCHANT_SALT);

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            messageDigest.update(preHashBuilder.toString().getBytes());
            byte[] bytes = messageDigest.digest();
            String hash = bytesToHexString(bytes);
            postParamsBuffer.append("hash="+hash+"&");
            Log.i("tag", "SHA result is " + hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The last parameter, so it has no trailing "&".
        postParamsBuffer.append("service_provider="+"payu_paisa");
        return postParamsBuffer.toString();
    }

    /**
     * Masks each byte to 0–255 before formatting and pads single digits. Byte -1 gives "ff" and
     * byte 10 gives "0a", so a 64-byte SHA-512 digest becomes 128 lowercase hex characters.
     */
    private static String bytesToHexString(byte[] data) {
        StringBuffer stringBuffer = new StringBuffer();
        for(int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(0xFF & data[i]);
            if(hex.length() == 1) stringBuffer.append('0');
            stringBuffer.append(hex);
        }
        return stringBuffer.toString();
    }

    /**
     * Bridge methods are called from the page on a WebView thread, not the main thread, so each
     * one posts its UI work through runOnUiThread.
     */
    private final class PayUJavaScriptInterface {

        PayUJavaScriptInterface() { }

        @JavascriptInterface
        public void success(long id, final String paymentId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).showPurchaseThankyouToast();
                   NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).setAdsPurchaseByPayU(true);

                    Intent intent = new Intent("OnAdsFreePurchasedBrodcast");
                    LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).sendBroadcast(intent);
                   LoginUtility.checkIfPurchased(false,null);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void failure(long id, final String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PayUMoneyCheckOutProcess.this,getString(R.string.trans_failed),8000).show();
                    LoginUtility.checkIfPurchased(false, null);
                    finish();
                }
            });
        }

    }
}
