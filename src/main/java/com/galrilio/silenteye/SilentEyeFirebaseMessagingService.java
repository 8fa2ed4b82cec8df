/*
 * Reacts to each push message received by ignoring its payload and, only when the app is an active
 * device admin, asking Utility.startStopServiceAccording to start or stop services.
 */
package com.galrilio.silenteye;

import android.util.Log;

import com.galrilio.silenteye.device_admin.DeviceAdminSettings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SilentEyeFirebaseMessagingService extends FirebaseMessagingService {


    public SilentEyeFirebaseMessagingService() {
        super();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        Log.e("Morgan","onMessageReceived");
        // Messages are only logged while device admin is off, so a push has no effect without
        // admin rights.
        if(DeviceAdminSettings.isDeviceAdmin(this))
        {
            Utility.startStopServiceAccording();
        }

    }
}
