/*
 * Drives the premium purchase screen under Robolectric against a local payment backend, which
 * setUp starts and tearDown stops. It covers the Play billing path, the card and wallet checkouts,
 * and the sign-in step in front of them. Each test opens the screen through open() or through the
 * intent from MainActivity's menu, clicks a layout, then idles the main looper or polls with
 * waitFor. The outcome is read from a toast, a started intent or the billing singleton's purchase
 * flag. The singleton and the supported-currency array are shared static state, so tearDown clears
 * test purchases and puts the saved array back after every test.
 */
package com.galrilio.silenteye.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.galrilio.silenteye.MainActivity;
import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.backend.PaymentBackendServer;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.galrilio.silenteye.login.RazCheckoutProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GoPremiumTest {

    /**
     * Captured per test instance so tearDown can restore the array that
     * unsupportedCurrencyLeavesOnlyThePlayButton replaces; otherwise the single-currency array
     * would stay in place for later tests in the same run.
     */
    private final String[] currencies = Constants.supportedCurrency;
    /**
     * The same singleton the screen uses, so tests can set its connection code and price flag
     * before the screen starts, and read isAdsPurchased afterwards.
     */
    private final NewBillingSingleton billing = NewBillingSingleton.getInstance(SilentEyeApplication.getApplication());
    /**
     * Kept in a field because a test pauses and resumes the activity that open() or a menu-built
     * controller created.
     */
    private ActivityController<GoPremium> controller;

    @Before
    public void setUp() throws Exception {
        PaymentBackendServer.start();
    }

    @After
    public void tearDown() {
        PaymentBackendServer.stop();
        // Purchases added with addPurchaseForTest would otherwise remain, and a later test would
        // find the ad-free product already owned.
        BillingClient.clearPurchasesForTest();
        Constants.supportedCurrency = currencies;
    }

    private GoPremium open() {
        // setup runs create through visible; idling then drains posted work, such as showing the
        // price, before callers inspect views.
        controller = Robolectric.buildActivity(GoPremium.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
     * round so callbacks posted from background threads can run. A condition already true returns
     * at once, and a timeout fails through the final assertTrue.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 250 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /**
     * True only when the latest toast equals the given string resource exactly; with no toast
     * shown yet the result is false.
     */
    private boolean toast(int text) {
        return SilentEyeApplication.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A stored email under this key lets the card and wallet buttons go straight to checkout
     * instead of starting sign-in, as loginFirstWithGoogleSignInFailing shows.
     */
    private void signIn() {
        PreferenceUtils.getInstance().putPreference("LoggedInEmail", "buyer@example.com");
    }

    @Test
    public void menuShowsPriceAndPlayPurchaseEndsUnpaidUnlessBought() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_go_premium);
        // as on a fresh start: billing not yet connected, no price yet
        billing.billingResCode = 1;
        billing.isPriceFetched = false;
        // Only create() runs at first, so the progress bar can be checked while billing is
        // unconnected; the later start and resume show the price and hide it.
        controller = Robolectric.buildActivity(GoPremium.class, shadowOf(main).getNextStartedActivity()).create();
        GoPremium premium = controller.get();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.progressBar).getVisibility());
        controller.start().resume().visible();
        assertEquals(View.GONE, premium.findViewById(R.id.progressBar).getVisibility());
        // The card and wallet checkouts below ask for 56.05, which is 95 per cent of this 59.00.
        assertEquals("₹ 59.00", ((TextView) premium.findViewById(R.id.premium_price)).getText().toString());
        assertEquals(View.GONE, premium.findViewById(R.id.patmlayout).getVisibility());

        // With no test purchase recorded, the Play flow ends with the error toast and the screen
        // stays open.
        premium.findViewById(R.id.gooLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toast(R.string.in_app_error));
        assertFalse(billing.isAdsPurchased() || premium.isFinishing());

        // Once the ad-free product is recorded, the same click thanks the user, sets the purchase
        // flag and finishes the screen.
        BillingClient.addPurchaseForTest(NewBillingSingleton.ProductType.AddFree.toString());
        premium.findViewById(R.id.gooLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toast(R.string.purchase_thanks));
        assertTrue(billing.isAdsPurchased() && premium.isFinishing());
        // the restore at each billing connect keeps it; a donation is consumed once
        BillingClient.addPurchaseForTest(NewBillingSingleton.ProductType.Donation.toString());
        // Run twice: the first pass consumes the donation and toasts thanks, and the second finds
        // nothing left to consume, so no toast appears while the ad-free purchase still counts.
        billing.setupPurchaseItem();
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        billing.setupPurchaseItem();
        assertTrue(billing.isAdsPurchased() && ShadowToast.getTextOfLatestToast() == null);
    }

    @Test
    public void unsupportedCurrencyLeavesOnlyThePlayButton() {
        // A currency list without INR hides the payment rows and their heading, leaving only the
        // Play button, which still gives the error toast.
        Constants.supportedCurrency = new String[]{"USD"};
        GoPremium premium = open();
        assertEquals(View.GONE, premium.findViewById(R.id.paymentLayout).getVisibility());
        assertEquals(View.GONE, premium.findViewById(R.id.payViaTxt).getVisibility());
        premium.findViewById(R.id.go_premium_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toast(R.string.in_app_error));
    }

    @Test
    public void cardPaymentOpensCheckoutWithDiscountAndChecksStatusOnReturn() throws Exception {
        signIn();
        GoPremium premium = open();
        premium.findViewById(R.id.cardlayout).performClick();
        // A one-element array lets the lambda store the intent it finds, since lambdas can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(premium).getNextStartedActivity()) != null);
        Intent checkout = started[0];
        assertEquals(RazCheckoutProcess.class.getName(), checkout.getComponent().getClassName());
        // 56.05 is 59.00 less five per cent; the tolerance only absorbs floating point error.
        assertEquals(56.05, checkout.getDoubleExtra("amount", 0), 1e-9);
        assertEquals("INR", checkout.getStringExtra("currency"));
        assertTrue(checkout.getStringExtra("order_id").startsWith("order_"));
        assertEquals(premium.getString(R.string.life_time_description), checkout.getStringExtra("product_desc"));
        // Starting the checkout activity with the same intent shows that it forwards to the
        // payment library's checkout activity.
        RazCheckoutProcess raz = Robolectric.buildActivity(RazCheckoutProcess.class, checkout).setup().get();
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(raz).getNextStartedActivity().getComponent().getClassName());

        // Pausing and resuming makes the screen check the order status; the backend reports no
        // payment, so the failure toast appears and nothing is unlocked.
        controller.pause().resume();
        waitFor(() -> toast(R.string.trans_failed));
        assertFalse(billing.isAdsPurchased());
    }

    @Test
    public void paytmUsesCheckoutByVersionAndAsksStatus() throws Exception {
        // A package with this name and version makes the wallet row visible, and its version name
        // picks which of its activities the checkout targets.
        PackageInfo paytm = new PackageInfo();
        paytm.packageName = "net.one97.paytm";
        paytm.versionName = "8.10.1";
        shadowOf(SilentEyeApplication.getApplication().getPackageManager()).installPackage(paytm);
        signIn();
        GoPremium premium = open();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.patmlayout).getVisibility());
        premium.findViewById(R.id.patmlayout).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(premium).getNextStartedActivityForResult()) != null);
        // Asserting the request code ties the result delivered below to this checkout call.
        assertEquals(2345, started[0].requestCode);
        assertEquals("net.one97.paytm.AJRRechargePaymentActivity", started[0].intent.getComponent().getClassName());
        assertEquals("56.05", started[0].intent.getStringExtra("price"));
        assertFalse(started[0].intent.getStringExtra("txnToken").isEmpty());
        // RESULT_OK still leads to a status check, and the backend's answer decides the outcome:
        // failure toast, no purchase.
        shadowOf(premium).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        waitFor(() -> toast(R.string.trans_failed));
        assertFalse(billing.isAdsPurchased());

        // Reinstalling with an older version name switches the target activity, so the version
        // alone decides the entry point.
        paytm.versionName = "8.6.0";
        shadowOf(premium.getPackageManager()).installPackage(paytm);
        premium.findViewById(R.id.patmlayout).performClick();
        waitFor(() -> (started[0] = shadowOf(premium).getNextStartedActivityForResult()) != null);
        assertEquals("net.one97.paytm.AJRJarvisSplash", started[0].intent.getComponent().getClassName());
    }

    @Test
    public void loginFirstWithGoogleSignInFailing() {
        GoPremium premium = open();
        premium.findViewById(R.id.cardlayout).performClick();
        // Without a stored email, the card click starts sign-in for result with request code 121
        // and shows the blocking progress layout.
        ShadowActivity.IntentForResult signIn = shadowOf(premium).getNextStartedActivityForResult();
        assertEquals(121, signIn.requestCode);
        assertEquals(View.VISIBLE, premium.findViewById(R.id.progress_bar_layout).getVisibility());
        // A cancelled sign-in hides the progress layout and shows the failure toast, and no
        // checkout starts.
        shadowOf(premium).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, premium.findViewById(R.id.progress_bar_layout).getVisibility());
        assertTrue(toast(R.string.trans_failed));
    }
}
