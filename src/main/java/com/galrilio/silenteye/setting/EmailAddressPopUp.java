/*
 * Lets the user edit the stored email address. The field is prefilled from preferences, the entry
 * is checked with Utility.isValidEmail on the button tap, and then it is either saved and the
 * screen closed, or rejected with a toast and the screen left open. The first address ever saved
 * also turns the email notification flag on.
 */
package com.galrilio.silenteye.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.galrilio.silenteye.BaseActivity;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;

public class EmailAddressPopUp extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_address_dialog);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.email_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText editText = findViewById(R.id.edittext);

        // Read once at creation. Null means no address has been saved yet, and the click handler
        // reuses this captured value to spot the first save.
        final String emailAddress = PreferenceUtils.getInstance().getString("EmailAddress");
        if (emailAddress != null) {
            editText.setText(emailAddress);
        }
        Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getText().toString();
                if (Utility.isValidEmail(s))  {
                    // Only on the first save of an address is notification switched on. Later
                    // edits leave EmailNotifcationEnable as the user last set it.
                    if(emailAddress == null)
                    {
                        PreferenceUtils.getInstance().putPreference("EmailNotifcationEnable", true);
                    }
                    PreferenceUtils.getInstance().putPreference("EmailAddress", s);
                    // SettingActivity reloads the address and the flag in its onResume, so closing
                    // here is enough to update that screen.
                    finish();
                }else {
                    Toast.makeText(EmailAddressPopUp.this, R.string.email_validation, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }
}
