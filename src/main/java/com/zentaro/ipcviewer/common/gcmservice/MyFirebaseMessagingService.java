/*
 * Firebase Cloud Messaging receiver that turns an incoming message into a system notification.
 * Each data pair of the message is copied into a Bundle, which is attached as extras to an intent
 * that opens LoginActivity, so tapping the notification delivers that data. A notification is
 * posted only when the message also carries a notification part, whose title and body are shown on
 * the alarms channel.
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

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.userinterface.LoginActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Only hands the token to the superclass; nothing here stores or forwards it.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map data = remoteMessage.getData();

        // Messages with no data map produce no notification at all.
        if (data != null) {
            Bundle bundle = new Bundle();
            Iterator iterator = data.entrySet().iterator();

            while (iterator.hasNext()) {
                // FCM data maps hold string keys and string values, so these casts match what
                // getData returns.
                Map.Entry pair = (Map.Entry) iterator.next();
                String key = (String) pair.getKey();
                String value = (String) pair.getValue();
                bundle.putString(key, value);
            }

            String message = null;
            // A data-only message, one without a notification part, ends here and nothing is
            // shown.
            if (remoteMessage.getNotification() != null) {
                message = remoteMessage.getNotification().getBody();
                String title = remoteMessage.getNotification().getTitle();

                Context con = getApplication().getBaseContext();
                Intent intent2show = new Intent(con, LoginActivity.class);
                intent2show.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                // context such as a service, and SINGLE_TOP reuses LoginActivity if it is already
                // on top.
                intent2show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                long notifyId;
                // Masking keeps only the low 28 bits, so the cast to int is always non-negative;
                // for example, low bits of 0x1234567 give request code 19088743. Request codes
                // that change from one millisecond to the next keep PendingIntents apart, so
                // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
                notifyId = System.currentTimeMillis() & 0xFFFFFFFL;
                PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) notifyId, intent2show,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder;
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                        getString(R.string.alarms_channel_id));


                notificationBuilder.setSmallIcon(R.drawable.ic_launcher_transparent);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setSound(defaultSoundUri);
                // The pattern waits 1000 ms and then vibrates for 1000 ms.
                notificationBuilder.setVibrate(new long[]{1000, 1000});
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // A random id per message adds a new notification instead of replacing the
                // previous one, unless two ids happen to collide.
                notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
            }
        }
    }
}
