/*
 * Exercises alarm push under Robolectric. Starting MainActivity or a token refresh queues
 * registration work, drainJobs waits for it, and each camera's stored topic is then compared with
 * what the cloud reports through getMcPush().subscriptionGet. Messages are fed straight into
 * MyFirebaseMessagingService and GcmListener, and tap follows the posted notification through
 * LoginActivity and MainActivity to the camera it opens, if any. The last test toggles the
 * crashlyticsEnabled preference and reads the log entries under the Crashlytics tag.
 */
package com.zentaro.ipcviewer.common.gcmservice;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.miscellaneous.CrashlyticsHelper;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.userinterface.LoginActivity;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;
import com.zentaro.ipcviewer.common.userinterface.TabViewActivity;
import com.zentaro.megracloud.PushSubscribedTopicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarm push: the registration jobs subscribe the cameras' topics at the cloud, a message posts a
 * notification whose tap opens the camera it names, and crash reports follow their setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /** Waits for the work enqueued on the JobIntentServices so far, then runs the main looper. */
    private static void drainJobs() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in queue order, so once this marker counts down,
        // everything queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // Idling afterwards delivers what the finished jobs posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "topic/authenticator" of each topic the cloud holds for the device token. */
    private static List<String> subscribed(String token) {
        List<String> topics = new ArrayList<>();
        boolean[] done = {false};
        // The callback is delivered through a Handler on the test's main looper, so waitFor must
        // run that looper while it polls the flag; the one-element array lets the lambda set the
        // flag.
        app().getMcPush().subscriptionGet(token, 2, "en", new Handler(), (error, list) -> {
            for (PushSubscribedTopicItem item : list)
                topics.add(item.getGuid() + "/" + item.getAuthenticator());
            done[0] = true;
        });
        waitFor(() -> done[0]);
        return topics;
    }

    private static String topicOf(Camera c) {
        // Uses the same "guid/authenticator" form that subscribed builds, so a camera's stored
        // data and the cloud's list compare as whole strings.
        return c.getPushTopic() + "/" + c.getPushAuthenticatorSubscription();
    }

    @Test
    public void cameraListSubscribesCameraTopicsForTheFirebaseToken() throws Exception {
        camera.setValue("alarm_push_linkage", "1");
        Camera hall = addManualCamera("Hall");
        Intent start = new Intent(app(), MainActivity.class).putExtra("c", -1);

        // The first start fetches the token; each start of the camera list registers with it.
        Robolectric.buildActivity(MainActivity.class, start).setup();
        // The token is fetched asynchronously; only once it is in the model does the second start
        // below have one to register with.
        waitFor(() -> app().getModel().getDevicetoken() != null);
        drainJobs();
        Robolectric.buildActivity(MainActivity.class, start).setup();
        drainJobs();
        // Polled, because the topic is written to the shared Camera object after the camera has
        // answered, and waitFor also runs the main-thread callbacks that may do so.
        waitFor(() -> hall.getPushTopic() != null);

        // The stored push device id must equal the id the camera reports.
        assertEquals(camera.getValue("id"), hall.getPushDeviceId());
        assertEquals(List.of(topicOf(hall)), subscribed(app().getModel().getDevicetoken()));
    }

    @Test
    public void tokenRefreshSubscribesOnlyCamerasThatAnswer() throws Exception {
        Camera hall = addManualCamera("Hall");
        Camera locked = addManualCamera("Locked");
        locked.setAuthPassword("wrong");

        // Calls onTokenRefresh directly on a created service, so no real token change is needed to
        // trigger registration.
        Robolectric.buildService(GcmInstanceIdListener.class).create().get().onTokenRefresh();
        drainJobs();
        waitFor(() -> hall.getPushTopic() != null);

        String token = app().getModel().getDevicetoken();
        assertNotNull(token);
        assertEquals(List.of(topicOf(hall)), subscribed(token));
        // A camera that refused is left without push data (so the next run asks it again).
        assertNull(locked.getPushTopic());
        assertEquals(0, locked.getPushLastCheck());
    }

    /** Follows a notification's tap: LoginActivity, then the camera list, then what it opens. */
    private static Intent tap(Notification notification) {
        // getSavedIntent is what the notification's PendingIntent would start, and a tap must
        // enter the app through LoginActivity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Drains every activity MainActivity started during setup and returns the first that
        // targets TabViewActivity, skipping intents without a component; null means the list
        // stayed open.
        for (Intent next; (next = shadowOf(list).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(TabViewActivity.class.getName()))
                return next;
        }
        return null;
    }

    @Test
    public void alarmNotificationOpensItsCameraOrTheList() {
        // Stored cloud credentials let LoginActivity forward straight to the camera list when tap
        // follows the notification.
        app().getModel().setMegraCloudUsername("someone");
        app().getModel().setMegraCloudPassword("pw");
        addManualCamera("Hall");
        Camera yard = addManualCamera("Yard");
        // Only Yard, index 1 in the list, carries the camera's id as its push device id, so the
        // message's ipc-id must pick Yard and not Hall.
        yard.setPushDeviceId(camera.getValue("id"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle message = new Bundle();
        message.putString("from", "sender");
        message.putString("gcm.notification.title", "Alarm");
        message.putString("gcm.notification.body", "Motion at Yard");
        message.putString("ipc-id", camera.getValue("id").toLowerCase());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));

        // The first notification must be on the alarms channel, and that channel must have been
        // created.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        String channel = app().getString(R.string.alarms_channel_id);
        assertEquals(channel, notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals("Motion at Yard", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tap(notification);
        // Extra "c" of 1 is Yard's index; the toolbar title below confirms which camera it names.
        assertEquals(1, opened.getIntExtra("c", -1));
        TabViewActivity tab = Robolectric.buildActivity(TabViewActivity.class, opened).create().get();
        assertEquals("Yard", ((TextView) tab.findViewById(R.id.toolbar_title)).getText().toString());
        manager.cancelAll(); // as the tap does (auto cancel)

        // Through the older GCM receiver, for a camera not in the list: the list stays.
        Bundle notificationPart = new Bundle();
        notificationPart.putString("title", "Alarm");
        notificationPart.putString("body", "Motion");
        Bundle data = new Bundle();
        data.putBundle("notification", notificationPart);
        // No stored camera has this id, so tap ends on the camera list and returns null.
        data.putString("ipc-id", "00A0B1999999");
        Robolectric.buildService(GcmListener.class).create().get().onMessageReceived("sender", data);
        // Still one notification: the Firebase one was cancelled above, so this one comes from
        // GcmListener.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertNull(tap(shadowOf(manager).getAllNotifications().get(0)));

        // A data-only message shows nothing.
        message.remove("gcm.notification.title");
        message.remove("gcm.notification.body");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // The count stays at one, so nothing new was posted for the data-only message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void crashReportsFollowTheirSetting() {
        RuntimeException error = new RuntimeException("failure");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("crashlyticsEnabled", false).commit();
        CrashlyticsHelper.logError(error);
        CrashlyticsHelper.testCrash();
        // With reports off, neither logError nor testCrash writes under the Crashlytics tag, and
        // testCrash does not throw.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("crashlyticsEnabled", true).commit();
        CrashlyticsHelper.logError(error);
        // With reports on, the very Throwable that was passed in is logged, checked by identity.
        assertSame(error, ShadowLog.getLogsForTag("Crashlytics").get(0).throwable);
    }
}
