/*
 * Lets the user type a phone number, choose a country in a CountryCodePicker and add an optional
 * message, then passes the joined number and the message to Utility.openInWhatsapp when the button
 * is tapped. onCreateView only inflates the layout into the inherited view field.
 * onActivityCreated then finds the child views through that field, presets the picker from the SIM
 * country and wires the button. If the host activity was started with a data Uri containing "tel",
 * the number is prefilled, with any leading "+" country code moved into the picker.
 */
package com.galrilio.silenteye.ui.open_in_whatsapp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.ui.BaseFragment;
import com.hbb20.CountryCodePicker;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

public class OpenWhatsapp extends BaseFragment {

    private EditText phoneNumberTextFiled;
    private Button btnOpenInWhatsApp;
    private CountryCodePicker countryCodePicker;
    private EditText contentTxt;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The inherited view field is what onActivityCreated searches for child views, so every
        // lookup there depends on this assignment having run first.
        view = inflater.inflate(R.layout.fragment_open_whatsapp, container, false);

        getActivity().setTitle("Unsaved Whatsapp");

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        phoneNumberTextFiled = view.findViewById(R.id.phoneNumberEditTxt);
        countryCodePicker = view.findViewById(R.id.ccp);
        TelephonyManager tm = (TelephonyManager) SilentEyeApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country ISO code sets the picker's starting country; a country code parsed
        // from an incoming tel Uri below can replace it.
        String countryCodeValue = tm.getSimCountryIso();

        countryCodePicker.setCountryForNameCode(countryCodeValue);
        phoneNumberTextFiled.setSelection(phoneNumberTextFiled.getText().length());

        contentTxt = view.findViewById(R.id.content_txt);
        btnOpenInWhatsApp = view.findViewById(R.id.btnopeninwhatsapp);

        btnOpenInWhatsApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Empty or whitespace-only input shows the error on the field and opens nothing.
                if (phoneNumberTextFiled.getText() == null ||
                        phoneNumberTextFiled.getText().toString().trim().isEmpty()) {
                    phoneNumberTextFiled.setError(getResources().getString(R.string.whatsapp_number_error));
                    return;
                }
                // The picker's code and the typed text are joined as they stand, untrimmed: a
                // picker code of 44 and a field holding 7700900123 give 447700900123.
                String id = countryCodePicker.getSelectedCountryCode() + phoneNumberTextFiled.getText().toString();
                Utility.openInWhatsapp(id, getActivity(), contentTxt.getText().toString());
            }
        });

        // The number can arrive in the data Uri of the intent that started the host activity.
        Uri data = getActivity().getIntent().getData();

        if (data != null) {
            String dataString = data.toString();
            if (dataString.contains("tel")) {
                String phoneNumber = dataString.replace("tel:", "");

                //the number carries a country code: select it in the picker and strip it from the number
                if (phoneNumber.contains("+")) {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(SilentEyeApplication.getApplication());
                    try {
                        // The leading + lets libphonenumber parse without a default region. For
                        // tel:+447700900123 the country code is 44, the picker switches to 44 and
                        // removing "+44" leaves 7700900123 for the field. If parsing throws, the
                        // number keeps its + and code and goes into the field unchanged.
                        Phonenumber.PhoneNumber phoneNumberProto = phoneNumberUtil.parse(phoneNumber, "");
                        int countryCode = phoneNumberProto.getCountryCode();
                        if(countryCode>0) {
                            countryCodePicker.setCountryForPhoneCode(countryCode);
                        }
                        phoneNumber = phoneNumber.replace("+"+countryCode,"");
                    } catch (NumberParseException e) {
                        System.err.println("NumberParseException was thrown: " + e.toString());
                    }
                }
                phoneNumberTextFiled.setText(phoneNumber);
                // Moves the cursor to the end of the prefilled number.
                phoneNumberTextFiled.setSelection(phoneNumberTextFiled.getText().length());
            }
        }
    }

    @Override
    protected String getMintBannerAdId() {
        return "YOUR_MINT_BANNER_AD_ID";
    }
}
