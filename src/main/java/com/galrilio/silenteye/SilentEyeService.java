/*
 * Keeps a battery-state receiver registered for as long as the service lives. Each battery change
 * goes to ChargingHandler while a power source is reported. The handler is cleaned up when the
 * phone is unplugged or the service stops.
 */
package com.galrilio.silenteye;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Background service started by Utility.startStopServiceAccording. It feeds the battery
 * broadcasts to ChargingHandler while the phone is plugged in.
 */
public class SilentEyeService extends Service {

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_PLUGGED is 0 on battery power and non-zero for any kind of charger.
            if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
                ChargingHandler.getInstance().onPhoneCharge(intent);
            } else if (ChargingHandler.isInstanceAvilable()) {
                ChargingHandler.getInstance().cleanUp();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and a phone that is already plugged in is handled immediately.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent, which is ignored here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        if (ChargingHandler.isInstanceAvilable()) {
            ChargingHandler.getInstance().cleanUp();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
