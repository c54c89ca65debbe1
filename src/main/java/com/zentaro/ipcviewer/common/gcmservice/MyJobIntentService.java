/*
 * Background job that fills in missing push subscription data for cameras and sends the device's
 * list of subscribed topics to the push service. Each run first posts the current list. Then, for
 * every camera lacking a push device id, topic or authenticator subscription, it produces a
 * connection and queries status and after that push information. It writes the results into the
 * camera, saves the model through the application and posts the list again. All reads and writes
 * go to the shared application Model, and connection callbacks are dispatched through the Handler
 * _hdl.
 */
package com.zentaro.ipcviewer.common.gcmservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionPushResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatusResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.megracloud.PushSubscribedTopicItem;
import com.zentaro.megracloud.PushSubscriptionSetCompletion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MyJobIntentService extends JobIntentService {
    private static final String TAG = "GcmRegistration";
    public static final int JOB_ID = 1;
    /**
     * The application model is captured when the service object is built, and it is the same
     * instance that updateOnce mutates.
     */
    private Model _model = ApplicationEx.getApplication().getModel();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the service, and all
     * connection and push callbacks are delivered through it.
     */
    private Handler _hdl = new Handler();
    /**
     * The language code of the default locale, fixed at construction and sent with every
     * subscription set.
     */
    private String _deviceLanguage = Locale.getDefault().getLanguage();

    /**
     * Every intent is enqueued under the same JOB_ID, which JobIntentService requires for a given
     * service class.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, MyJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // The intent's contents are not read, so every enqueued intent triggers the same full
        // update. Synchronizing on the constant TAG makes concurrent onHandleWork calls run
        // updateOnce one at a time, and any exception is printed and swallowed so the job still
        // finishes.
        try {
            synchronized (TAG) {
                updateOnce();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current list first, so cameras that already have full push data are reported even
     * if no refresh happens.
     */
    public void updateOnce() {
        postResults();
        for (int i = 0; i < _model.getCameras().size(); i++) {
            final Camera camera = _model.getCameras().get(i);
            // A camera is refreshed only if at least one of the three push fields is null or
            // empty; cameras with all three filled are skipped entirely.
            if (camera.getPushDeviceId() == null || camera.getPushDeviceId().length() <= 0
                    || camera.getPushTopic() == null || camera.getPushTopic().length() <= 0
                    || camera.getPushAuthenticatorSubscription() == null || camera.getPushAuthenticatorSubscription().length() <= 0) {
                final long currentTime = Calendar.getInstance().getTime().getTime();
                // Both values are in milliseconds, so the threshold is 300 ms: with a last check
                // at 1000, a current time of 1250 skips the camera and 1300 proceeds.
                if (currentTime - camera.getPushLastCheck() >= 300) {
                    ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, camera,
                            new ConnectionFactoryCompletion() {
                                @Override
                                public void onCompleted(String error, final Connection connection) {
                                    // A non-empty error ends the attempt for this camera with no
                                    // retry scheduled here.
                                    if (error == null || error.length() <= 0) {
                                        connection.queryStatus(_hdl, new CompletionDelegate() {
                                            @Override
                                            public void onCompleted(Object o) {
                                                ConnectionBaseResponse response = (ConnectionBaseResponse) o;
                                                // status 2 means the request succeeded
                                                if (response.getStatus() != ConnectionStatus.SUCCESSFUL)
                                                    return;
                                                // The connection cache for this camera is extended
                                                // only after a successful status query.
                                                ApplicationEx.getApplication().getConnectionFactory().extendCache(camera);
                                                // The status response supplies the id that later
                                                // becomes the camera's push device id.
                                                final ConnectionStatusResponse response1 = (ConnectionStatusResponse) response;
                                                connection.queryPush(_hdl, new CompletionDelegate() {
                                                    @Override
                                                    public void onCompleted(Object o) {
                                                        ConnectionBaseResponse response2 = (ConnectionBaseResponse) o;
                                                        if (response2.getStatus() != ConnectionStatus.SUCCESSFUL)
                                                            return;
                                                        ConnectionPushResponse response3 = (ConnectionPushResponse) response2;
                                                        // All four fields, including the last-check time,
                                                        // are written only after both queries succeed, so a
                                                        // failure at any earlier step leaves the camera
                                                        // eligible again on the next run.
                                                        camera.setPushLastCheck(currentTime);
                                                        camera.setPushDeviceId(response1.getId());
                                                        camera.setPushTopic(response3.getTopic());
                                                        camera.setPushAuthenticatorSubscription(response3.getAuthenticatorSubscription());
                                                        ApplicationEx.getApplication().setModel();
                                                        // Posting again now includes this camera, because
                                                        // its topic and subscription are set.
                                                        postResults();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * No mode is excluded, and the token comes from the model's stored device token.
     */
    private void postResults() {
        ArrayList<PushSubscribedTopicItem> cameras = getPushCameras(false, false, false);
        String token = _model.getDevicetoken();
        sendPushCameras(cameras, token);
    }

    /**
     * A null token is ignored. Otherwise the list is sent for the given token with cameras of mode
     * 2 left out.
     */
    public void deleteToken(String token) {
        if (token == null) return;
        ArrayList<PushSubscribedTopicItem> cameras = getPushCameras(false, false, true);
        sendPushCameras(cameras, token);
    }

    private void sendPushCameras(ArrayList<PushSubscribedTopicItem> cameras, String token) {
        // The completion discards the string it receives, so the outcome of the push request is
        // not checked.
        PushSubscriptionSetCompletion completion = new PushSubscriptionSetCompletion() {
            @Override
            public void onSubscriptionSetCompletion(String s) {
            }
        };
        ApplicationEx.getApplication().getMcPush().subscriptionSet(token, 2, _deviceLanguage, cameras, _hdl, completion);
    }

    /**
     * Each flag drops the cameras whose mode is 0, 1 or 2 respectively; cameras of any other mode
     * are never dropped by mode. A camera missing its topic or subscription is always left out.
     * For example, with a mode 0 camera and a mode 2 camera that both have both fields set,
     * (false, false, true) returns only the mode 0 camera.
     */
    private ArrayList<PushSubscribedTopicItem> getPushCameras(boolean mode0skip, boolean mode1skip, boolean mode2skip) {
        ArrayList<PushSubscribedTopicItem> cameras = new ArrayList<>();
        for (int i = 0; i < _model.getCameras().size(); i++) {
            Camera camera = _model.getCameras().get(i);
            if (camera.getMode() == 0 && mode0skip) {
                continue;
            }
            if (camera.getMode() == 1 && mode1skip) {
                continue;
            }
            if (camera.getMode() == 2 && mode2skip) {
                continue;
            }
            String topic = camera.getPushTopic();
            String subscription = camera.getPushAuthenticatorSubscription();
            if (topic == null || topic.length() == 0) {
                continue;
            }
            if (subscription == null || subscription.length() == 0) {
                continue;
            }
            PushSubscribedTopicItem cam = new PushSubscribedTopicItem(camera.getPushTopic(), camera.getPushAuthenticatorSubscription());
            cameras.add(cam);
        }
        return cameras;
    }
}
