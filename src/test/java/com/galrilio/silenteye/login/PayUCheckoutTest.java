/*
 * Robolectric tests of the web checkout screen against the payment backend server. setUp stores a
 * logged-in number, counts ads-free purchase broadcasts and opens the screen with a product and an
 * amount. The shadow WebView captures the form the screen posts instead of loading it. callPage
 * plays the payment page calling back through the JavaScript bridge, and waitForPurchase polls
 * until billing reports the purchase.
 */
package com.galrilio.silenteye.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.backend.PaymentBackendServer;
import com.galrilio.silenteye.billing.NewBillingSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayUCheckoutTest.PostingWebView.class)
public class PayUCheckoutTest {

    /**
     * Replaces postUrl for every WebView in these tests, keeping the last URL and the body decoded
     * as UTF-8 so the test can compare the exact form.
     */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String url;
        String data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = new String(data, StandardCharsets.UTF_8);
        }
    }

    private final SilentEyeApplication app = SilentEyeApplication.getApplication();
    private final NewBillingSingleton billing = NewBillingSingleton.getInstance(app);
    private int purchases;
    private PayUMoneyCheckOutProcess activity;

    @Before
    public void setUp() throws Exception {
        // Started before the screen is created and stopped in tearDown, so each test gets a fresh
        // server run.
        PaymentBackendServer.start();
        LoginUtility.setCountryCode("91");
        LoginUtility.setNumber("9876543210");
        // Registered on the shared LocalBroadcastManager; purchases belongs to this test instance,
        // so it starts at 0.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                purchases++;
            }
        }, new IntentFilter(NewBillingSingleton.OnAdsFreePurchasedBrodcast));
        Intent intent = new Intent(app, PayUMoneyCheckOutProcess.class).putExtra("sku", "com.silenteye.adfree")
                .putExtra("product_desc", "Lifetime").putExtra("amount", "56.05");
        activity = Robolectric.buildActivity(PayUMoneyCheckOutProcess.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        PaymentBackendServer.stop();
    }

    private void callPage(String method) throws Exception {
        // Looks up the object the screen registered under the name PayUMoney and calls its method
        // that takes a long and a String, here with 1 and pay_1.
        Object js = Shadow.<PostingWebView>extract(activity.findViewById(R.id.web_view)).getJavascriptInterface("PayUMoney");
        java.lang.reflect.Method call = js.getClass().getMethod(method, long.class, String.class);
        // Needed when the bridge object's class is not public, since reflection otherwise refuses
        // even its public methods.
        call.setAccessible(true);
        call.invoke(js, 1L, "pay_1");
    }

    private void waitForPurchase() throws InterruptedException {
        // Polls for up to 250 × 20 ms, about 5 seconds, draining the main looper each time so
        // replies posted there run. On timeout it returns without failing and leaves the following
        // assertion to do that.
        for (int i = 0; i < 250 && !billing.isAdsPurchased(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsTheHashedFormForTheStoredLogin() throws Exception {
        PostingWebView web = Shadow.extract(activity.findViewById(R.id.web_view));
        // The hash input joins key, transaction id, amount and product with pipes, then 13 more
        // pipes and the salt; the transaction id is the country code followed by the number, 91
        // and 9876543210.
        String hashed = "YOUR_MERCHANT_KEY|919876543210|56.05|com.silenteye.adfree" + "|".repeat(13) + "YOUR_MERCHANT_SALT";
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(hashed.getBytes(StandardCharsets.UTF_8));
        assertEquals("https://secure.payu.in/_payment", web.url);
        // Expects the whole form as one string, with empty first name and email, the phone with
        // its country code, and the hash as 128 lowercase hex digits; %0128x keeps the leading
        // zeros that BigInteger would drop from the 64-byte digest.
        assertEquals("key=YOUR_MERCHANT_KEY&txnid=919876543210&amount=56.05&productinfo=com.silenteye.adfree"
                + "&firstname=&email=&phone=+919876543210&surl=https://www.payumoney.com/mobileapp/payumoney/success.php"
                + "&furl=https://www.payumoney.com/mobileapp/payumoney/failure.php&hash="
                + String.format("%0128x", new BigInteger(1, digest)) + "&service_provider=payu_paisa", web.data);
    }

    @Test
    public void failedPaymentClosesAndStillAsksTheBackend() throws Exception {
        // The backend already reports transaction 919876543210 as paid, so the screen's check with
        // the backend still buys ads-free even after the page reports failure.
        PaymentBackendServer.markPaidForTest("919876543210");
        callPage("failure");
        assertEquals(app.getString(R.string.trans_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        waitForPurchase();
        assertTrue(billing.isAdsPurchased());
        // This path sets the purchase without sending the ads-free broadcast, unlike the success
        // path below.
        assertEquals(0, purchases);
    }

    @Test
    public void successfulPaymentBuysAndCloses() throws Exception {
        callPage("success");
        // The success result is handled through the main looper, so the looper is drained before
        // the toast, the purchase, the single broadcast and the closing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.purchase_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isAdsPurchased());
        assertEquals(1, purchases);
        assertTrue(activity.isFinishing());
    }
}
