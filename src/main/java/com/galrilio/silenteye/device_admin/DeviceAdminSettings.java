/*
 * Names the app's DeviceAdminReceiver component and asks DevicePolicyManager whether it is an
 * active admin. Utility uses both to request and to remove admin rights.
 */
package com.galrilio.silenteye.device_admin;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * The app's device admin receiver. Being admin lets the app watch failed unlock attempts.
 */
public class DeviceAdminSettings extends DeviceAdminReceiver {

    public static ComponentName getComponentName(Context context) {
        // The same component serves the request, the check and the removal, so all three refer to
        // one admin.
        return new ComponentName(context, DeviceAdminSettings.class);
    }

    public static boolean isDeviceAdmin(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager.isAdminActive(getComponentName(context));
    }
}
