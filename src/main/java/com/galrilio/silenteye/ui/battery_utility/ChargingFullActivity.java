/*
 * Activity that only sets the battery-charged layout, taking the rest of its behavior from
 * BaseActivity.
 */
package com.galrilio.silenteye.ui.battery_utility;

import android.os.Bundle;

import com.galrilio.silenteye.BaseActivity;
import com.galrilio.silenteye.R;

public class ChargingFullActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_charged);
    }

}
