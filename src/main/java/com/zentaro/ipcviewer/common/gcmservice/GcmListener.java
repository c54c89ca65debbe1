/*
 * Turns an incoming cloud message that carries a notification bundle into a system notification.
 * Tapping the notification opens LoginActivity with the message's data attached as extras.
 * Messages with no data, or with no notification bundle, are dropped without any notice.
 */
package com.zentaro.ipcviewer.common.gcmservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.userinterface.LoginActivity;

import java.util.Random;

public class GcmListener extends GcmListenerService
{
    public GcmListener()
    {
    	super();
    }

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        if (data != null)
        {
            // Copies the data so the intent gets every key of the message, including the
            // notification bundle itself.
            Bundle extras = new Bundle(data);
            Bundle notification = data.getBundle("notification");

            if (notification != null)
            {
            	String message = notification.getString("body");
            	String title = notification.getString("title");
           	
                Context context = getApplication().getBaseContext();
                Intent intent = new Intent(context, LoginActivity.class);
                
                intent.putExtras(extras);
                // NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP
                // reuses LoginActivity when it is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
        		
                // The mask keeps the low 28 bits of the clock, so the cast gives a nonnegative
                // request code. Messages arriving at different milliseconds get separate pending
                // intents, and FLAG_UPDATE_CURRENT refreshes the extras if two codes match.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xFFFFFFFl), intent, PendingIntent.FLAG_UPDATE_CURRENT);
               
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.alarms_channel_id));
                
                builder.setSmallIcon(R.drawable.ic_launcher_transparent);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                builder.setSound(defaultSoundUri);
                builder.setVibrate(new long[]{1000, 1000});
            
                NotificationManagerCompat manager = NotificationManagerCompat.from(getApplicationContext());
                // A random ID gives each message its own notification instead of replacing the
                // previous one.
                manager.notify(new Random().nextInt(), builder.build());
            }
        }
    }
}
