/*
 * Builds a high-priority message notification on the "SilentNotificationNormalChannel" channel
 * with the app logo as its large icon. It posts it only when asked, and returns the builder either
 * way so callers can post or change it themselves.
 */
package com.galrilio.silenteye;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galrilio.silenteye.application.SilentEyeApplication;

public class NotificationUtils
{

    /**
     * A null context falls back to the application. The logo bitmap is decoded again on every
     * call.
     */
    public static NotificationCompat.Builder dispatchNotifcation(Context context, String title,String message,PendingIntent notificationIntentPending,boolean shouldShowNotification)
    {
        if(context==null)
        {
            context=SilentEyeApplication.getApplication();
        }
        Bitmap logo = BitmapFactory.decodeResource(SilentEyeApplication.getApplication().getResources(),
                R.drawable.logo2);

        // This channel id must match the one created below on API 26 and later.
        NotificationCompat.Builder notiBuilder=new NotificationCompat.Builder(context, "SilentNotificationNormalChannel");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notiBuilder.setSmallIcon(R.drawable.ic_stat_name);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setLargeIcon(logo);
        notiBuilder.setContentIntent(notificationIntentPending);
        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText(message);
        notiBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notiBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notiBuilder.setCategory(Notification.CATEGORY_MESSAGE);

        // When false, neither the channel is created nor anything posted. The caller only gets the
        // configured builder.
        if(shouldShowNotification)
        {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                CharSequence name = "Silent Eye Notification";// The user-visible name of the channel.
                NotificationChannel mChannel = new NotificationChannel("SilentNotificationNormalChannel",name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setSound(null, null);
                mChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // The fixed id 9 means each posted call replaces the previous notification from this
            // method.
            mNotificationManager.notify(9, notiBuilder.build());
        }
        return notiBuilder;
    }
}
