/*
 * Runs the screen that sells the lifetime ad-free product through Google Play billing or through
 * two server-backed checkouts: one hands off to the Paytm app, the other to RazCheckoutProcess.
 * Both server paths need a logged-in phone number or email; without one, paymentVia remembers the
 * chosen path, a login starts, and onPurchaseItemTapped re-runs that path once login succeeds.
 * After checkout the stored order id goes back to the server to read the transaction status. On
 * success NewBillingSingleton records the purchase and OnAdsFreePurchasedBrodcast is sent, which
 * the shared local receiver answers by closing the screen.
 */
package com.galrilio.silenteye.premium;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.SkuDetails;
import com.galrilio.silenteye.BaseActivity;
import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.galrilio.silenteye.login.LoginUtility;
import com.galrilio.silenteye.login.RazCheckoutProcess;
import com.truecaller.android.sdk.TruecallerSDK;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.ArrayUtils;

public class GoPremium extends BaseActivity {

    /**
     * Full-screen overlay shown while a server call or an external checkout is pending, and hidden
     * again in each callback branch.
     */
    private RelativeLayout fullScreenProgressLayout;
    private Button go_premium;
    private TextView premium_price;
    /**
     * Set from the launching intent's "isFromNotification" extra, and read by onBackPressed to
     * decide how the screen closes.
     */
    private boolean isFromNotification =false;
    private ProgressBar progressBar;

    /**
     * Built in onPtmItemTapped and read later by handlePytmResponse, so it must survive until the
     * Paytm result comes back.
     */
    private String orderId;
    /**
     * Set just before the Paytm app is launched and cleared in onPause and after the Paytm result
     * is handled; onResume hides the overlay only while it is true.
     */
    private boolean isAlertOfPaytm;
    /**
     * Holds "ptm" or "pau" for the path the user picked, so a login that finishes later can resume
     * the same path; null means fall back to Play billing.
     */
    private String paymentVia;

    /**
     * Request code for the Paytm launch; onActivityResult matches it to route the result to
     * handlePytmResponse.
     */
    static final int  paytmActivityResponse= 2345;
    /**
     * Order id returned by the server for the RazCheckoutProcess path; onResume checks its status
     * and then clears it.
     */
    private String razOrderId;
    private boolean isRazScreenOpened =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_premium);
        LoginUtility.init();
        LoginUtility.initGoogleSignIn(this);
        fullScreenProgressLayout =findViewById(R.id.progress_bar_layout);
        premium_price =findViewById(R.id.premium_price);
        go_premium=findViewById(R.id.go_premium_btn);
        progressBar =findViewById(R.id.progressBar);
        if(getIntent()!=null) {
            if(getIntent().getExtras()!=null) {
                if(getIntent().getExtras().getBoolean("isFromNotification",false)==true) {
                    isFromNotification=true;
                }
            }
        }

        // The price receiver is only needed while the price is still unknown; setPrice below shows
        // a spinner until the PriceFetched broadcast calls it again.
        if(!NewBillingSingleton.getInstance(this).isPriceFetched) {
             // register price fetched broadcast
            try {
                LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).registerReceiver(localBroadcastReciver, new IntentFilter("PriceFetched"));
            } catch (Exception e) {

            }
        }
        setPrice();
        // google play layout
        go_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open google wallet
                openGoogleWallet();
            }
        });


        // inject broadcast for on purchase success
        try {
            // The same receiver is registered again for the purchase-success action; it is a
            // single object, so one unregister call later removes it for every action.
            LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).registerReceiver(localBroadcastReciver, new IntentFilter("OnAdsFreePurchasedBrodcast"));
        } catch (Exception e) {
        }
        // Both server-backed buttons start by recording their path in paymentVia and then
        // requiring a login before any order is created.
        findViewById(R.id.patmlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPtmItemTapped();
            }
        });


        findViewById(R.id.cardlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauItemTapped();
            }
        });
        findViewById(R.id.gooLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoogleWallet();
            }
        });

        // setupUI;
        if(LoginUtility.getPaytmVersion(this)==null) {
            // A null Paytm version is taken as the app being unavailable, so that option is
            // hidden; onPtmItemTapped repeats the check before launching.
            findViewById(R.id.patmlayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this flag on every pause means onResume only hides the overlay if the flag was
        // set again after this pause.
        isAlertOfPaytm =false;


    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isAlertOfPaytm) {
            fullScreenProgressLayout.setVisibility(View.GONE);
        }

        // Runs once per return from RazCheckoutProcess: the order id is set only after a valid
        // order, and both values are cleared below so a later resume does not query the same order
        // again.
        if(isRazScreenOpened == true && razOrderId!=null) {
            checkRazOrderStatus();
        }
        razOrderId =null;
        isRazScreenOpened =false;
    }

    /**
     * Asks the server for the final state of razOrderId; the overlay stays visible until the
     * callback arrives.
     */
    private void checkRazOrderStatus() {
        fullScreenProgressLayout.setVisibility(View.VISIBLE);
        LoginUtility.updateRazorResponse(razOrderId, new LoginUtility.PytServiceResponse() {
            @Override
            public void onPytmCheckSum(boolean bool, JSONObject jsonObject) {

                fullScreenProgressLayout.setVisibility(View.GONE);
                if(bool) {

                    try {
                        // A false "status" ends here without any toast; only a true status with
                        // txn_status "s" grants the purchase, and any other txn_status shows the
                        // failure toast.
                        if(jsonObject.getBoolean("status")==true) {
                            if(jsonObject.getString("txn_status").equals("s")) {
                                NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).showPurchaseThankyouToast();
                                // The purchase flag is set before the broadcast so that whatever
                                // reacts to the broadcast already sees the product as bought.
                                NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).setAdsPurchaseByServer(true);
                                // show screen
                                Intent intent = new Intent("OnAdsFreePurchasedBrodcast");
                                LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).sendBroadcast(intent);

                            } else {
                                // show trans failed
                                Toast.makeText(SilentEyeApplication.getApplication(),R.string.trans_failed,Toast.LENGTH_LONG).show();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SilentEyeApplication.getApplication(),R.string.in_app_error,Toast.LENGTH_LONG).show();


                    }


                } else {
                    // show error
                    Toast.makeText(SilentEyeApplication.getApplication(),R.string.in_app_error,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Ignores its argument and always returns the lifetime description string.
     */
    private String getDescriptionForSku(SkuDetails skuDetails) {
        return getString(R.string.life_time_description);
    }


    /**
     * Starts the RazCheckoutProcess path: requires login and an email, asks the server for an
     * order priced by getPriceFromSKU, then opens the checkout screen with that order id.
     */
    private void onPauItemTapped() {

        paymentVia = "pau";
        // Returning here leaves paymentVia set to "pau", so onPurchaseItemTapped re-enters this
        // method after login finishes.
        if (login() == false) {
            return;
        }
        String email = LoginUtility.getEmail();
        if(email==null||email.isEmpty()) {
            Toast.makeText(SilentEyeApplication.getApplication(),R.string.in_app_error,Toast.LENGTH_LONG).show();
            return;
        }

        // get Details;
       final SkuDetails sku = NewBillingSingleton.getInstance(GoPremium.this).productDetailOfProduct(NewBillingSingleton.ProductType.AddFree);
         fullScreenProgressLayout.setVisibility(View.VISIBLE);
        // The amount and currency sent here match the extras given to the checkout screen below,
        // so the order and the charge use the same discounted figure.
        LoginUtility.getRazOrder(email, "SLife", sku.getPriceCurrencyCode(),
                getPriceFromSKU(sku), new LoginUtility.PytServiceResponse() {
                    @Override
                    public void onPytmCheckSum(boolean bool, JSONObject jsonObject) {
                        fullScreenProgressLayout.setVisibility(View.GONE);
                        if(bool==false) {
                            // error
                            Toast.makeText(SilentEyeApplication.getApplication(),R.string.trans_failed,Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // Here "status" is read as an int, with 0 meaning failure; a missing
                            // key or non-numeric value jumps to the catch, which shows nothing.
                            int status = jsonObject.getInt("status");
                            if(status== 0) {
                                // error
                                Toast.makeText(SilentEyeApplication.getApplication(),R.string.trans_failed,Toast.LENGTH_LONG).show();
                                return;
                            }

                            final String order_id = jsonObject.getString("order_id");
                            if(order_id==null||order_id.isEmpty()) {
                                // error
                                Toast.makeText(SilentEyeApplication.getApplication(),R.string.trans_failed,Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Stored before the checkout screen starts so that onResume can query
                            // it when the user comes back.
                            razOrderId = order_id; // for future use;
                            Intent intent = new Intent(GoPremium.this,RazCheckoutProcess.class);
                            intent.putExtra("amount",getPriceFromSKU(sku));
                            intent.putExtra("currency",sku.getPriceCurrencyCode());
                            intent.putExtra("order_id",order_id);
                            intent.putExtra("product_desc",getDescriptionForSku(sku));
                            startActivity(intent);
                            // Set after startActivity, so this flag is true before the activity
                            // pauses and onResume sees it on return.
                            isRazScreenOpened =true;

                        } catch (Exception e) {
                            // error
                        }


                    }
                });


    }

    /**
     * Whole currency units come from integer division of the micros, then a 5 percent discount is
     * taken. Example: 59,990,000 micros gives 59 (the fraction is dropped), and 59 minus 2.95
     * gives 56.05; with no SKU the base is 59, which also gives 56.05.
     */
    private double getPriceFromSKU(SkuDetails sku) {
        double price = 0;
        if(sku!=null) {
            price =  sku.getPriceAmountMicros() / 1000000L;
        } else {
            price = 59;
        }
        return price - (price/100)*5;
    }

    /**
     * Starts the Paytm path: requires login and an email, builds a local order id, gets a
     * transaction token from the server, then launches the Paytm activity that suits the installed
     * version.
     */
    private void onPtmItemTapped() {
        paymentVia ="ptm";
        if(login()==false) {
            return;
        }
        String email = LoginUtility.getEmail();
        if(email==null||email.isEmpty()) {
            Toast.makeText(SilentEyeApplication.getApplication(),R.string.in_app_error,Toast.LENGTH_LONG).show();
            return;
        }

        // ************ create order Id;
         orderId = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        // The order id is the current time in seconds, then "_" and the first two email characters
        // when the email is longer than 3, then a random 0 to 999 with no separator. Example:
        // seconds "1000", email "abcd@x", random 42 gives "1000_ab42".
        if(email.length()>3) {
             orderId = orderId + "_"+email.substring(0,2);
        }
         int random =  new Random().nextInt(1000);
         orderId = orderId + random;

        SkuDetails sku = NewBillingSingleton.getInstance(GoPremium.this).productDetailOfProduct(NewBillingSingleton.ProductType.AddFree);
        double amount = getPriceFromSKU(sku);

        // callBack
        fullScreenProgressLayout.setVisibility(View.VISIBLE);
        // An empty listener makes the overlay clickable, so it consumes taps and the buttons
        // underneath cannot start a second order while this one is pending.
        fullScreenProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The amount is sent as a string built from the double, so 56.05 goes as "56.05"; the same
        // value is passed to the Paytm app below.
        LoginUtility.getPytCheckSum(orderId, email, "SLife", "" + amount, new LoginUtility.PytServiceResponse() {
            @Override
            public void onPytmCheckSum(boolean status, JSONObject jsonObject) {
                if(status==false) {
                    Toast.makeText(SilentEyeApplication.getApplication(),R.string.trans_failed,Toast.LENGTH_LONG).show();
                    fullScreenProgressLayout.setVisibility(View.GONE);
                    return;
                }
                String txnToken = null;
                try {
                    JSONObject body = jsonObject.getJSONObject("body");
                    // A missing "body" or "txnToken" throws and is swallowed, leaving txnToken
                    // null, which the next check turns into a failure toast.
                    if(body!=null&&body.getString("txnToken")!=null) {
                        txnToken = body.getString("txnToken");
                    }
                } catch (Exception e) {
                   // error
                }
                if(txnToken==null||txnToken.isEmpty()) {
                    Toast.makeText(SilentEyeApplication.getApplication(),R.string.trans_failed,Toast.LENGTH_LONG).show();
                    fullScreenProgressLayout.setVisibility(View.GONE);
                    return;
                }

                // The version is read again because the app may have been removed since the screen
                // was built.
                String version = LoginUtility.getPaytmVersion(GoPremium.this);
                if(version==null) {
                    Toast.makeText(GoPremium.this,R.string.in_app_error,Toast.LENGTH_LONG).show();
                    fullScreenProgressLayout.setVisibility(View.GONE);
                    return;
                }

                // Only versions ranked strictly above 8.6.0 use the newer activity with flat
                // extras; 8.6.0 itself and older versions use the splash activity with a "bill"
                // bundle.
                if(LoginUtility.versionCompare(version,"8.6.0") >= 0 && !version.equals("8.6.0") ) {
              // call new
                    fullScreenProgressLayout.setVisibility(View.VISIBLE);
                    // Set after the overlay is shown so the pause caused by the launch clears it
                    // and onResume does not hide the overlay while the result is still coming.
                    isAlertOfPaytm = true;
                    Intent checkOutIntent = new Intent();
                    checkOutIntent.setComponent(new ComponentName("net.one97.paytm", "net.one97.paytm.AJRRechargePaymentActivity"));
                    checkOutIntent.putExtra("paymentmode", 2);
                    checkOutIntent.putExtra("enable_paytm_invoke", true);
                    checkOutIntent.putExtra("paytm_invoke", true);
                    checkOutIntent.putExtra("price", ""+amount);
                    checkOutIntent.putExtra("nativeSdkEnabled", true);
                    checkOutIntent.putExtra("orderid", orderId);
                    checkOutIntent.putExtra("txnToken", txnToken);
                    checkOutIntent.putExtra("mid", "YOUR_PAYTM_MID"); // Mid
                    startActivityForResult(checkOutIntent, paytmActivityResponse);
                } else {
                    // call old
                    fullScreenProgressLayout.setVisibility(View.VISIBLE);
                    isAlertOfPaytm = true;
                    Intent paytmintent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("nativeSdkForMerchantAmount", amount);
                    bundle.putString("orderid", orderId);
                    bundle.putString("txnToken", txnToken);
                    bundle.putString("mid", "YOUR_PAYTM_MID");
                    // The older entry point reads amount, order id, token and merchant id from the
                    // nested bundle rather than from top-level extras.
                    paytmintent.setComponent(new ComponentName("net.one97.paytm", "net.one97.paytm.AJRJarvisSplash"));
                    paytmintent.putExtra("paymentmode", 2);
                    paytmintent.putExtra("bill", bundle);
                    startActivityForResult(paytmintent, paytmActivityResponse);

                }
            }
        });

    }

    /**
     * Both Play buttons go straight to NewBillingSingleton; this path needs no login and no server
     * order.
     */
    private void openGoogleWallet() {
        NewBillingSingleton.getInstance(GoPremium.this).purchaseItem(GoPremium.this, NewBillingSingleton.ProductType.AddFree);
    }


    // intant handle
    private void onPurchaseItemTapped() {
        // Resumes the path remembered in paymentVia after a login; with no remembered path it
        // falls back to a Play billing purchase.
        if(paymentVia!=null) {
            // call payment intant
            try {
                // Callers can be a broadcast receiver or a login callback, so the retry is posted
                // to the UI thread because it touches views; if posting throws, the same dispatch
                // runs directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(paymentVia.equals("ptm")) {
                            onPtmItemTapped();
                        } else if (paymentVia.equals("pau")) {
                            onPauItemTapped();
                        }
                    }
                });
            } catch (Exception e) {
                if(paymentVia.equals("ptm")) {
                    onPtmItemTapped();
                } else if (paymentVia.equals("pau")) {
                    onPauItemTapped();
                }
            }
        } else {
            NewBillingSingleton.getInstance(GoPremium.this).purchaseItem(GoPremium.this, NewBillingSingleton.ProductType.AddFree);
        }
    }

    /**
     * Shows the Play price once NewBillingSingleton reports it fetched, otherwise a spinner;
     * PriceFetched calls it again later.
     */
    public void setPrice() {
        if(NewBillingSingleton.getInstance(GoPremium.this).isPriceFetched) {
            progressBar.setVisibility(View.GONE);
            premium_price.setVisibility(View.VISIBLE);
            SkuDetails premirumSku =NewBillingSingleton.getInstance(GoPremium.this).productDetailOfProduct(NewBillingSingleton.ProductType.AddFree);
            if(premirumSku!=null) {
                String price = premirumSku.getPrice();
               premium_price.setText(price);
            }
            String currencyCode = premirumSku.getPriceCurrencyCode();

            // When the Play currency is not in Constants.supportedCurrency, the server-backed
            // options and their label are hidden and only the Play button is shown.
            if(!ArrayUtils.contains(Constants.supportedCurrency,currencyCode)) {
                findViewById(R.id.paymentLayout).setVisibility(View.GONE);
                findViewById(R.id.payViaTxt).setVisibility(View.GONE);
                go_premium.setVisibility(View.VISIBLE);
            }


        } else {
            progressBar.setVisibility(View.VISIBLE);
            premium_price.setVisibility(View.GONE);

        }
    }

    /**
     * One receiver serves three actions: a fetched price refreshes the display, a login success
     * resumes the pending path, and a completed purchase closes the screen.
     */
    private BroadcastReceiver localBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                    // Any exception, including one from a null action, is swallowed so a bad
                    // broadcast cannot crash the screen.
                    if(intent.getAction().equals("PriceFetched")) {
                        // price is fetched ;
                        setPrice();
                    } else if (intent.getAction().equals("LoginSuccessFul")) {
                        onPurchaseItemTapped();
                    } else if (intent.getAction().equals("OnAdsFreePurchasedBrodcast")) {
                        // Both branches call finish, so the screen closes whether or not it was
                        // opened from a notification.
                        if(isFromNotification==true) {
                            finish();
                        } else {
                            finish();
                        }

                    }
            } catch (Exception e) {

            }


        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is nulled after unregistering so that a second unregister, here or in
        // onBackPressed, is skipped.
        try {
            if(localBroadcastReciver!=null) {
                LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).unregisterReceiver(localBroadcastReciver);
                localBroadcastReciver =null;
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {

        try {
            if(localBroadcastReciver!=null) {
                LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).unregisterReceiver(localBroadcastReciver);
                localBroadcastReciver =null;
            }
        } catch (Exception e) {

        }
        // When opened from a notification the screen calls finish directly; otherwise the default
        // back handling runs.
        if(isFromNotification==true) {
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Returns true when a logged-in phone number or email exists; otherwise it registers for
     * LoginSuccessFul, starts a login, and returns false so the caller stops and is re-entered
     * later.
     */
    private boolean login() {
        String phone = LoginUtility.getLogedInNumbr();
        if(phone!=null) {
            if(!phone.isEmpty()) {
                return true;
            }
        }
        String mail = LoginUtility.getEmail();
        if(mail!=null) {
            if(!mail.isEmpty()) {
                return true;
            }
        }
        // move to login Intant;
        LocalBroadcastManager.getInstance(GoPremium.this).registerReceiver(localBroadcastReciver, new IntentFilter("LoginSuccessFul"));

        // The receiver is registered before the login starts so a quick success broadcast is not
        // missed.
        loginWithOtp();
        return false;
    }


    private void loginWithOtp() {
        // A true result is treated as already logged in and the pending path runs at once;
        // otherwise the overlay stays up until the sign-in result reaches onActivityResult.
        if (LoginUtility.loginWithGoogle(this)) {
            onPurchaseItemTapped();
        } else {
            fullScreenProgressLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The intent from the Paytm app is not read; the outcome comes only from the server lookup by
     * orderId.
     */
    private void handlePytmResponse(Intent intent) {
        fullScreenProgressLayout.setVisibility(View.VISIBLE);
        // hit server and get transaction status;
        LoginUtility.updatePaytmResponse(orderId, new LoginUtility.PytServiceResponse() {
            @Override
            public void onPytmCheckSum(boolean isSuccess, JSONObject jsonObject) {
                fullScreenProgressLayout.setVisibility(View.GONE);
                if(isSuccess && jsonObject!=null) {
                    try {
                        // "s" grants the purchase, "f" shows the failure toast, and any other
                        // value shows the generic error; a missing key lands in the catch and
                        // shows nothing.
                        String txnstatus = jsonObject.getString("txn_status");
                        if(txnstatus.equals("s")) {

                            NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).showPurchaseThankyouToast();
                            NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).setAdsPurchaseByServer(true);
                            // show screen
                            Intent intent = new Intent("OnAdsFreePurchasedBrodcast");
                            LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).sendBroadcast(intent);
                        } else if (txnstatus.equals("f")) {
                            // TRANSACTION FAILED ;
                            Toast.makeText(GoPremium.this, getString(R.string.trans_failed), Toast.LENGTH_LONG).show();
                        } else {
                            // TRANSACTION ERROR
                            Toast.makeText(SilentEyeApplication.getApplication(),R.string.in_app_error,Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    Toast.makeText(SilentEyeApplication.getApplication(),R.string.trans_failed,Toast.LENGTH_LONG).show();
                }
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // paymentVia is cleared here, so a later login success falls back to Play billing instead
        // of starting Paytm again.
        if (requestCode == paytmActivityResponse) {
            handlePytmResponse(data);
            isAlertOfPaytm=false;
            paymentVia = null;
        } else if (requestCode == LoginUtility.GOOGLE_SIGN_IN) {
            // google sign in;
            LoginUtility.handleGoogleLogin(data, new LoginUtility.LoginFeedback() {
                @Override
                public void loginSuccesfullyDone() {
                    onPurchaseItemTapped();
                }

                @Override
                public void loginFailed() {
                    fullScreenProgressLayout.setVisibility(View.GONE);
                    Toast.makeText(GoPremium.this,R.string.trans_failed,Toast.LENGTH_LONG).show();
                }

                @Override
                public void userCancelledVerificationViaTrueCaller() {
                    Toast.makeText(GoPremium.this,R.string.trans_failed,Toast.LENGTH_LONG).show();
                    fullScreenProgressLayout.setVisibility(View.GONE);
                }

                @Override
                public void trueCallerLoginFailed() {

                }

                @Override
                public void moveToOTPLogin() {

                }
            });

        } else {
            // Every other result is passed to the Truecaller SDK, and any exception it throws is
            // ignored.
            try {
                TruecallerSDK.getInstance().onActivityResultObtained(this,resultCode,data);
            } catch (Exception e) {

            }
        }


    }
}
