/*
 * Opens the Razorpay checkout from the order details in its launch intent. It closes itself when
 * the payment succeeds, when it fails, or when the options cannot be built.
 */
package com.galrilio.silenteye.login;

import android.app.Activity;
import android.os.Bundle;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

public class RazCheckoutProcess extends Activity implements PaymentResultListener {

    private static final String RAZORPAY_KEY_ID = "YOUR_RAZORPAY_KEY_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing amount reads as 0.
            double amount = getIntent().getDoubleExtra("amount", 0);
            JSONObject options = new JSONObject();
            options.put("name", "Silent Eye");
            options.put("description", getIntent().getStringExtra("product_desc"));
            options.put("order_id", getIntent().getStringExtra("order_id"));
            options.put("currency", getIntent().getStringExtra("currency"));
            // The amount is sent in the smallest currency unit: 49.99 times 100 is 4998.999...,
            // which Math.round turns into 4999.
            options.put("amount", Math.round(amount * 100));
            Checkout checkout = new Checkout();
            checkout.setKeyID(RAZORPAY_KEY_ID);
            checkout.open(this, options);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        finish();
    }

    @Override
    public void onPaymentError(int code, String response) {
        finish();
    }
}
