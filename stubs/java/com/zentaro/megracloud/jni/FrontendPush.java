/*
 * Stand-in for the native push controller of the cloud SDK and its cloud service (see
 * FrontendCloud): topics, and the topics each device token subscribes. Sending to a topic takes
 * the topic's sending authenticator and counts the devices subscribed to it with its subscription
 * authenticator; delivering the message to them is not part of this stand-in.
 */
package com.zentaro.megracloud.jni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FrontendPush {

    static class Ctrl extends FrontendCloud.Context {
    }

    /** Write context handed to onCtrlSubscriptionSet, collecting the topics given to CtrlSubscriptionSetOne. */
    static class Subscription extends FrontendCloud.Context {
        final ArrayList<String[]> topics = new ArrayList<>();
    }

    /** Topics by guid: {sending authenticator, subscription authenticator}. */
    private static final Map<String, String[]> _topics = new LinkedHashMap<>();
    /** Subscriptions by device token. */
    private static final Map<String, Subscription> _subscriptions = new LinkedHashMap<>();

    static void clear() {
        _topics.clear();
        _subscriptions.clear();
    }

    public static long CtrlInit(boolean production) {
        synchronized (FrontendCloud.LOCK) {
            return FrontendCloud.open(new Ctrl());
        }
    }

    public static void CtrlDestroy(long ctxCtrl) {
        synchronized (FrontendCloud.LOCK) {
            FrontendCloud.close(ctxCtrl);
        }
    }

    public static String CtrlError(long ctxCtrl) {
        synchronized (FrontendCloud.LOCK) {
            return FrontendCloud.error(ctxCtrl);
        }
    }

    public static boolean CtrlTopicCreate(long ctxCtrl, FrontendPushCtrlTopicCreateCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (FrontendCloud.get(ctxCtrl, Ctrl.class) == null) return false;
            String guid = FrontendCloud.token(32);
            String[] authenticators = { FrontendCloud.token(32), FrontendCloud.token(32) };
            _topics.put(guid, authenticators);
            callback.onCtrlTopicCreate(guid, authenticators[0], authenticators[1]);
            return true;
        }
    }

    public static boolean CtrlTopicSend(long ctxCtrl, String topicGuid, String topicAuthenticator, String messageGuid, String messageTags, FrontendPushCtrlTopicSendCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            String[] authenticators = _topics.get(topicGuid);
            if (authenticators == null || !authenticators[0].equals(topicAuthenticator)) return FrontendCloud.fail(c, "Not authorised to send to this topic");
            int count = 0;
            for (Subscription subscription : _subscriptions.values()) {
                for (String[] topic : subscription.topics) {
                    if (topic[0].equals(topicGuid) && authenticators[1].equals(topic[1])) count++;
                }
            }
            callback.onCtrlTopicSend(count);
            return true;
        }
    }

    /** Replaces the topics the device subscribes with those handed to CtrlSubscriptionSetOne during the callback. */
    public static boolean CtrlSubscriptionSet(long ctxCtrl, String deviceToken, int deviceType, String deviceLanguage, FrontendPushCtrlSubscriptionSetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            if (deviceToken == null || deviceToken.isEmpty()) return FrontendCloud.fail(c, "No device token");
            Subscription subscription = new Subscription();
            long write = FrontendCloud.open(subscription);
            try {
                callback.onCtrlSubscriptionSet(write);
            } finally {
                FrontendCloud.close(write);
            }
            _subscriptions.put(deviceToken, subscription);
            return true;
        }
    }

    public static void CtrlSubscriptionSetOne(long ctxCtrl, String guid, String authenticator) {
        synchronized (FrontendCloud.LOCK) {
            Subscription subscription = FrontendCloud.get(ctxCtrl, Subscription.class);
            if (subscription != null) subscription.topics.add(new String[] { guid, authenticator });
        }
    }

    public static boolean CtrlSubscriptionGet(long ctxCtrl, String deviceToken, int deviceType, String deviceLanguage, FrontendPushCtrlSubscriptionGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (FrontendCloud.get(ctxCtrl, Ctrl.class) == null) return false;
            Subscription subscription = _subscriptions.get(deviceToken);
            if (subscription != null) {
                for (String[] topic : subscription.topics) callback.onCtrlSubscriptionGet(topic[0], topic[1]);
            }
            return true;
        }
    }
}
