/*
 * Keeps one battery notification, under Constants.BatteryNotificationId, in step with
 * battery-status intents passed to onPhoneCharge. A full status always builds a high-importance
 * "full" notification. Otherwise the stored builder's text is updated and reposted, or a charging
 * notification is built if none exists or the last one was the full alert. The builder and
 * isFullNotificationBuilt are the state shared between these paths. cleanUp cancels the
 * notification and drops the singleton, so the next getInstance starts fresh.
 */
package com.galrilio.silenteye;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.ui.battery_utility.ChargingFullActivity;

public class ChargingHandler
{
    private static ChargingHandler instance;
    /**
     * Holds the builder from the last createNotification call, which onPhoneCharge reuses for
     * cheap text-only updates.
     */
    private NotificationCompat.Builder builder;
    /**
     * When true, the stored builder is the full alert, so a later non-full intent must rebuild
     * rather than just change the text.
     */
    private boolean isFullNotificationBuilt;
    /**
     * Lets callers test for an instance without creating one the way getInstance would.
     */
    public static boolean isInstanceAvilable()
    {
        return (instance!=null);
    }

    public static ChargingHandler getInstance()
    {
        if(instance==null)
        {
            instance=new ChargingHandler();
        }

        return instance;
    }

    /**
     * A missing level reads as 0 and a missing status as -1, which counts as not full. When not
     * full and a charging notification's builder exists, only its text is changed and reposted
     * under id 10. The preference is not checked again, and the title and flags stay as they were
     * built. After a full notification, a charging one is built again.
     */
    public void onPhoneCharge(Intent batteryStatus)
    {
        // Get battery level and whether the battery is full
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Despite its name, this is true only for BATTERY_STATUS_FULL. For example,
        // BATTERY_STATUS_CHARGING gives false and takes the text-update path.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_FULL;

        if(isCharging)
        {
            // Every intent that reports full rebuilds and reposts the full notification, because
            // createNotification first cancels the old one.
            showHideNotificationForCharging(level,true);
        }else
        {
            if(builder!=null && !isFullNotificationBuilt) {
                builder.setContentText(" Battery Charged : " + level);
                NotificationManager mNotificationManager = (NotificationManager) SilentEyeApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(Constants.BatteryNotificationId, builder.build());
            }
            else
            {
                showHideNotificationForCharging(level,false);
            }
        }
    }


    private void showHideNotificationForCharging(int level,boolean isFull)
    {
        // The key defaults to true when unset. When it is false, nothing is posted and the builder
        // keeps its previous value.
        boolean shouldShowNotification= PreferenceUtils.getInstance().getBoolean("shouldShowChargingNotificationAndAlert",true);
        if(shouldShowNotification)
        {
            createNotification(isFull,level);
        }
    }

    private void removeNotification()
    {
        NotificationManager mNotificationManager = (NotificationManager) SilentEyeApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Constants.BatteryNotificationId);
    }

    private void createNotification(boolean isFullBatteryNotification,int level)
    {
        // The previous notification under the same id is cancelled before the new one is built.
        removeNotification();
        Context context=SilentEyeApplication.getApplication();
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN, null);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context,
        // and CLEAR_TASK replaces any existing task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.setClass(SilentEyeApplication.getApplication(), ChargingFullActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(SilentEyeApplication.getApplication(),
                1, notificationIntent, 0);

        // This channel id must match the one created below on API 26 and later. A channel keeps the
        // importance it was first created with, so the full alert has a channel of its own.
        String channelId = isFullBatteryNotification ? "BatteryFullNotificationChannelId" : "BatteryStatusNotificationChannelId";
        // This is recorded before building, so onPhoneCharge knows on the next intent which kind
        // the builder holds.
        isFullNotificationBuilt = isFullBatteryNotification;
        builder=new NotificationCompat.Builder(SilentEyeApplication.getApplication(), channelId);
        builder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setAutoCancel(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if(isFullBatteryNotification==true)
        {

            builder.setContentTitle("Battery Is Full");
            builder.setContentText(" Battery Full");
            // Ongoing keeps the user from swiping it away. Auto-cancel still removes it when
            // tapped.
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_REMINDER);
            // With highPriority set to true, the system may launch ChargingFullActivity directly
            // or show a heads-up instead.
            builder.setFullScreenIntent(pendingIntent, true);

        }else
        {
            builder.setContentTitle("Battery In Charging");
            builder.setContentText(" Battery Charged : "+level);
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }


        // Channels exist only from API 26. On older versions the builder's priority decides how
        // intrusive the notification is.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "Silent Eye";// The user-visible name of the channel.
            NotificationChannel mChannel;
            if(isFullBatteryNotification==true) {
                mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            }else
            {
                mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            }
            // Both channels are silent and without vibration. Re-creating an existing channel id
            // does not change its importance or sound.
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Posting under the same id replaces any notification already shown with it.
        mNotificationManager.notify(Constants.BatteryNotificationId, builder.build());
    }

    /**
     * After this, getInstance builds a new handler whose isFullNotificationBuilt starts false.
     */
    public void cleanUp()
    {
        removeNotification();
        builder =null;
        instance=null;
    }
}
