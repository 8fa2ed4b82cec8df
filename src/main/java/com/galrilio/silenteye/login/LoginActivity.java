/*
 * Collects a phone number and a country code from the picker and validates them through
 * LoginUtility.isPhoneNumberValidate. When they are valid, it hands the normalized number and code
 * to OTPVerifyActivity.
 */
package com.galrilio.silenteye.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galrilio.silenteye.R;
import com.hbb20.CountryCodePicker;

public class LoginActivity extends AppCompatActivity {

    private CountryCodePicker countryCodePicker;
    private EditText phoneNumberEditTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        countryCodePicker = findViewById(R.id.ccp);
        phoneNumberEditTxt = findViewById(R.id.phoneNumberEditTxt);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginTapped();
            }
        });
    }

    private void onLoginTapped() {
        PhoneValidateResponse response = LoginUtility.isPhoneNumberValidate(
                phoneNumberEditTxt.getText().toString().trim(), countryCodePicker.getSelectedCountryCode());
        if (!response.isValid()) {
            phoneNumberEditTxt.setError(getString(R.string.invalid_phone_number));
            return;
        }
        Intent intent = new Intent(this, OTPVerifyActivity.class);
        // The extras carry the parsed national number and country code, not the raw text, so
        // spacing or a typed "+" prefix is already resolved.
        intent.putExtra("phonenumber", response.getPhone());
        intent.putExtra("code", response.getCode());
        startActivity(intent);
        // finish removes this screen, so going back from the OTP screen does not return here.
        finish();
    }
}
