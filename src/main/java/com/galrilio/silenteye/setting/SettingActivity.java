/*
 * Shows and edits the app's settings, keeping each control in step with PreferenceUtils. The
 * intruder detection and daily quote switches pass their new state to Utility. The quote time is
 * picked in a TimePickerDialog, stored as "hour:minute" text and turned back into a 12-hour label.
 * The attempt count is chosen in a radio dialog whose button tags carry the values. The email
 * section exists only when NewBillingSingleton reports the ads purchase; it opens
 * EmailAddressPopUp, and onResume reloads what that screen saved.
 */
package com.galrilio.silenteye.setting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.billing.NewBillingSingleton;

import java.util.Calendar;

public class SettingActivity extends AppCompatActivity
{

    /**
     * Package-private view references. The three email-related ones stay null unless the ads
     * purchase check passes in onCreate.
     */
    TextView txtNumberOfAttempts;
    Switch intruderDetectionSwitch;
    Switch quote_notification_switch;
    Switch email_notification_switch;
    TextView txtDailyQuoteTime;
    LinearLayout emailAddressLinearLayout;
    TextView txtEmailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting);
        setSupportActionBar(toolbar);
        txtNumberOfAttempts = findViewById(R.id.txtNumberOfAttempts);
        txtDailyQuoteTime = findViewById(R.id.quote_notification_time);
        intruderDetectionSwitch = findViewById(R.id.intruderDetectionSwitch);
        // The switches take their stored state before their listeners are attached, so this
        // initial setChecked does not trigger the Utility calls.
        intruderDetectionSwitch.setChecked(PreferenceUtils.getInstance().getBoolean("enableSilentEye"));
        quote_notification_switch = findViewById(R.id.quote_notification_switch);
        quote_notification_switch.setChecked(PreferenceUtils.getInstance().getBoolean("DailyQuoteNotificationEnable"));
        setTxtAttempt(PreferenceUtils.getInstance().getInt("number_of_attempts_preference"));

        intruderDetectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Utility.enableDisableSilentEye(intruderDetectionSwitch.isChecked());
            }
        });

        quote_notification_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Utility.enableDisableDailyNotification(quote_notification_switch.isChecked());
            }
        });

        updateDailyQuoteTimeOnUI();
        TextView txtVersion = findViewById(R.id.version);
        txtVersion.setText("v "+Utility.getVersionName(this));
        // Without the purchase the whole email block is hidden, and email_notification_switch,
        // txtEmailAddress and emailAddressLinearLayout are never assigned.
        if(!NewBillingSingleton.getInstance(this).isAdsPurchased())
        {
            findViewById(R.id.email_notification_layout).setVisibility(View.GONE);
        }
        else {
            email_notification_switch = findViewById(R.id.email_notification_switch);
            txtEmailAddress = findViewById(R.id.email_address);
            txtEmailAddress.setText(Utility.getEmailAddress());
            email_notification_switch.setChecked(PreferenceUtils.getInstance().getBoolean("EmailNotifcationEnable"));
            email_notification_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Enabling is refused while no address is stored. The setChecked(false) call
                    // re-enters this listener with isChecked false, which takes the else branch
                    // and passes false to enableDisableEmailNotification.
                    if(isChecked && PreferenceUtils.getInstance().getString("EmailAddress") == null) {
                        email_notification_switch.setChecked(false);
                        Toast.makeText(SettingActivity.this, R.string.enter_email_first, Toast.LENGTH_LONG).show();
                    } else {
                        Utility.enableDisableEmailNotification(isChecked);
                    }
                }
            });

            emailAddressLinearLayout = findViewById(R.id.email_address_layout);
            emailAddressLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Any address saved there is shown when this activity resumes.
                    startActivity(new Intent(SettingActivity.this, EmailAddressPopUp.class));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this reload repeats the first fill. After
        // EmailAddressPopUp has saved a first address and turned the flag on, setChecked here
        // changes the switch, fires the listener above with true, and calls
        // enableDisableEmailNotification(true) now that an address exists.
        if(NewBillingSingleton.getInstance(this).isAdsPurchased()) {
            txtEmailAddress = findViewById(R.id.email_address);
            txtEmailAddress.setText(Utility.getEmailAddress());
            email_notification_switch = findViewById(R.id.email_notification_switch);
            email_notification_switch.setChecked(PreferenceUtils.getInstance().getBoolean("EmailNotifcationEnable"));
        }
    }

    /**
     * Chooses the action by the clicked view's id; views with any other id are ignored.
     */
    public void settingsItemClick(View view)
    {
        if(view.getId() == R.id.unlockAttempts)
        {
            showNumberOfAttemptView();
        }
        else if(view.getId() == R.id.quote_notification_timer)
        {
            showTimerForNotification();
        }
    }



    private void showTimerForNotification()
    {

        // The picker always opens at the current clock time, not at the stored notification time.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                Log.e("selectedHour",""+selectedHour);
                // The hour is stored in 0-23 with no zero padding even though the picker shows
                // 12-hour mode (the false argument), so 7:05 pm is stored as "19:5". Writing it
                // before updateDailyQuoteTimeOnUI matters because that method reads the preference
                // back.
                PreferenceUtils.getInstance().putPreference("DailyQuoteNotificationTime",selectedHour+":"+selectedMinute);
                updateDailyQuoteTimeOnUI();
                Utility.setDailyQuoteNotification();
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Notification Time");
        mTimePicker.show();
    }

    private void showNumberOfAttemptView()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radio_view);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        final TextView textView = dialog.findViewById(R.id.btSelectedAttempts);

        dialog.show();
        int preferenceValue = PreferenceUtils.getInstance().getInt("number_of_attempts_preference");
        ((RadioButton)radioGroup.findViewWithTag(""+preferenceValue)).setChecked(true);
        // A one-element array so the anonymous listeners can change it. It starts at the stored
        // value, so confirming without touching the radios saves the same count again.
        final int[] selectedRadioButtonValue = {preferenceValue};
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A value of zero or less is not saved and the dialog stays open.
                if(selectedRadioButtonValue[0] > 0)
                {
                    setTxtAttempt(selectedRadioButtonValue[0]);
                    dialog.dismiss();
                    PreferenceUtils.getInstance().putPreference("number_of_attempts_preference",selectedRadioButtonValue[0]);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton selectedRadioButton = dialog.findViewById(checkedId);
                // The tag text is parsed into the attempt count that the confirm handler will
                // save.
                selectedRadioButtonValue[0] = Integer.valueOf(selectedRadioButton.getTag().toString());
            }
        });
    }


    public void setTxtAttempt(int attemptNo)
    {
        String s = "Take Photos after "+attemptNo+" Attempts";
        txtNumberOfAttempts.setText(s);
    }

    /**
     * Rebuilds the 12-hour label from the stored "hour:minute" text. "19:5" gives h "19" and m
     * "5"; 19 is above 11, so the suffix is pm, and above 12, so h becomes "7". Padding then gives
     * "07:05 pm". "12:30" keeps h 12 and gives "12:30 pm", and "0:15" becomes "00:15 am".
     */
    public void updateDailyQuoteTimeOnUI()
    {
        String time = PreferenceUtils.getInstance().getString("DailyQuoteNotificationTime");
        String[] time_array = time.split(":");
        String h = time_array[0];
        String m = "";
        String type = "am";
        if(time_array.length > 1)
        {
            m = time_array[1];
            if(Integer.valueOf(time_array[0]) > 11)
            {
                type = "pm";
                if(Integer.valueOf(time_array[0]) > 12)
                {
                    int value = Integer.valueOf(time_array[0]);
                    int newValue  = value - 12;
                    h = ""+newValue;
                }
            }
        }
        // Pads only single-character values, so "7" becomes "07" but "07" is left unchanged.
        if(Integer.valueOf(h) < 10 && h.length() < 2)
        {
            h = "0"+h;
        }

        if(Integer.valueOf(m) < 10 && m.length() < 2)
        {
            m = "0"+m;
        }

        txtDailyQuoteTime.setText(h+":"+m+" "+type);
    }
}
