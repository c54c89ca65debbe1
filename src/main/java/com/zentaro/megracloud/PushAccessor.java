package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendPush;
import com.zentaro.megracloud.jni.FrontendPushCtrlSubscriptionGetCb;
import com.zentaro.megracloud.jni.FrontendPushCtrlSubscriptionSetCb;
import com.zentaro.megracloud.jni.FrontendPushCtrlTopicCreateCb;
import com.zentaro.megracloud.jni.FrontendPushCtrlTopicSendCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * MegraCloud Push Accessor
 * Handles the sending of push messages
 *
 */
public class PushAccessor implements FrontendPushCtrlTopicCreateCb, FrontendPushCtrlTopicSendCb, FrontendPushCtrlSubscriptionSetCb, FrontendPushCtrlSubscriptionGetCb {

    /**
     * Set once in the constructor and passed to CtrlInit each time a new native context is
     * created.
     */
    private boolean _production;
    /**
     * A single worker thread runs every request in submission order, so the native context and the
     * temp fields below are only touched by one thread at a time.
     */
    private ExecutorService _queue;
    /**
     * Native control context handle; 0 means no context is open. Created lazily by login() and
     * released by cleanup().
     */
    private long _ctxCtrl;
    /**
     * Scratch slots that the native callbacks fill during a synchronous Ctrl* call; each handler
     * resets its slot first and reads it after the call returns.
     */
    private PushCreatedTopicItem _tempCreatedTopicItem;
    private int _tempCount;
    private ArrayList<PushSubscribedTopicItem> _tempSubscribedTopicList;

    /**
     * Constructor
     *
     * @param production If true, accessor will connect to production servers
     */
    public PushAccessor(boolean production) {
        _production = production;
        // One thread keeps requests serialized. Adding threads would let callbacks from two
        // requests write into the same temp fields.
        _queue = Executors.newSingleThreadExecutor();
        _ctxCtrl = 0;

        _tempCreatedTopicItem = null;
        _tempCount = 0;
        _tempSubscribedTopicList = null;
    }

    /**
     * Topic Create
     * Create a topic which can contain multiple devices and send data to them in a grouped manner
     *
     * @param target Handler to which the completion handler will be posted
     * @param completion Completion handler, will be called when request was processed
     */
    public void topicCreate(final Handler target, final PushTopicCreateCompletion completion) {
        // Checked on the caller's thread so a missing argument fails at once instead of
        // disappearing inside the worker.
        if (target == null || completion == null) {
            throw new NullPointerException();
        }

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                // Any exception thrown on the worker is swallowed, so the completion is then never
                // posted. The same holds for the other three requests.
                try {
                    PushAccessor.this.handleTopicCreate(target, completion);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Topic Send
     * Send a message to the devices subscribed to a topic
     *
     * @param topicGuid GUID of topic, created before
     * @param topicAuthenticator Authenticator of topic, created before
     * @param messageGuid Message GUID
     * @param messageTags Message tags
     * @param target Handler to which the completion handler will be posted
     * @param completion Completion handler, will be called when request was processed
     */
    public void topicSend(final String topicGuid, final String topicAuthenticator, final String messageGuid, final String messageTags, final Handler target, final PushTopicSendCompletion completion) {
        // All six arguments are required; an empty string passes this check and goes to the native
        // call unchanged.
        if (topicGuid == null || topicAuthenticator == null || messageGuid == null || messageTags == null || target == null || completion == null) {
            throw new NullPointerException();
        }

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    PushAccessor.this.handleTopicSend(topicGuid, topicAuthenticator, messageGuid, messageTags, target, completion);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Subscription Set
     * Create subscriptions to topics (needs guid and subscription authenticator)
     * You have to provide a device token and device type
     *
     * @param deviceToken Device token
     * @param deviceType Device type
     * @param deviceLanguage Device language, e.g. en-US
     * @param subscribedTopicList Subscribed topics
     * @param target Handler to which the completion handler will be posted
     * @param completion Completion handler, will be called when request was processed
     */
    public void subscriptionSet(final String deviceToken, final int deviceType, final String deviceLanguage, final ArrayList<PushSubscribedTopicItem> subscribedTopicList, final Handler target, final PushSubscriptionSetCompletion completion) {
        // subscribedTopicList is stored and read later on the worker thread, so changing it after
        // this call changes what gets sent.
        if (deviceToken == null || deviceLanguage == null || subscribedTopicList == null || target == null || completion == null) {
            throw new NullPointerException();
        }

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    PushAccessor.this.handleSubscriptionSet(deviceToken, deviceType, deviceLanguage, subscribedTopicList, target, completion);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Subscription Get
     * Get subscriptions to topics (guid and subscription authenticator)
     * You have to provide a device token and device type
     *
     * @param deviceToken Device token
     * @param deviceType Device type
     * @param deviceLanguage Device language, e.g. en-US
     * @param target Handler to which the completion handler will be posted
     * @param completion Completion handler, will be called when request was processed
     */
    public void subscriptionGet(final String deviceToken, final int deviceType, final String deviceLanguage, final Handler target, final PushSubscriptionGetCompletion completion) {
        if (deviceToken == null || deviceLanguage == null || target == null || completion == null) {
            throw new NullPointerException();
        }

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    PushAccessor.this.handleSubscriptionGet(deviceToken, deviceType, deviceLanguage, target, completion);
                } catch (Exception e) {}
            }
        });
    }


    private void handleTopicCreate(final Handler target, final PushTopicCreateCompletion completion) {
        // A failed login posts the error and tears down any context, so the next request tries
        // CtrlInit again.
        if (login() == false) {
            /* fail */
            final String error = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onTopicCreateCompletion(error, null);
                }
            });
            // Runs after the post has been queued. This is safe because the error string was
            // already captured above.
            cleanup();
            return;
        }

        // Cleared so a callback left over from an earlier request cannot be reported. If the
        // native call succeeds without calling back, null is delivered as the result.
        _tempCreatedTopicItem = null;
        // On a failed request the context is kept open and reused by the next request; only a
        // failed login discards it.
        if (FrontendPush.CtrlTopicCreate(_ctxCtrl, this) == false) {
            /* fail */
            final String error = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onTopicCreateCompletion(error, null);
                }
            });
            return;
        }

        // Copied into a final local so the posted runnable keeps this result even if a later
        // request overwrites the field.
        final PushCreatedTopicItem createdTopicItem = _tempCreatedTopicItem;
        target.post(new Runnable() {
            public void run() {
                completion.onTopicCreateCompletion(null, createdTopicItem);
            }
        });
    }

    private void handleTopicSend(final String topicGuid, final String topicAuthenticator, final String messageGuid, final String messageTags, final Handler target, final PushTopicSendCompletion completion) {
        if (login() == false) {
            /* fail */
            final String error = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onTopicSendCompletion(error, 0);
                }
            });
            cleanup();
            return;
        }

        // Reset so that a success without a callback reports 0 devices.
        _tempCount = 0;
        if (FrontendPush.CtrlTopicSend(_ctxCtrl, topicGuid, topicAuthenticator, messageGuid, messageTags, this) == false) {
            /* fail */
            final String error = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onTopicSendCompletion(error, 0);
                }
            });
            return;
        }

        final int count = _tempCount;
        target.post(new Runnable() {
            public void run() {
                completion.onTopicSendCompletion(null, count);
            }
        });
    }

    private void handleSubscriptionSet(final String deviceToken, final int deviceType, final String deviceLanguage, final ArrayList<PushSubscribedTopicItem> subscribedTopicList, final Handler target, final PushSubscriptionSetCompletion completion) {
        if (login() == false) {
            /* fail */
            final String error = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onSubscriptionSetCompletion(error);
                }
            });
            cleanup();
            return;
        }

        // onCtrlSubscriptionSet reads this list during the native call to push each topic.
        _tempSubscribedTopicList = subscribedTopicList;
        if (FrontendPush.CtrlSubscriptionSet(_ctxCtrl, deviceToken, deviceType, deviceLanguage, this) == false) {
            /* fail */
            final String error = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onSubscriptionSetCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            public void run() {
                completion.onSubscriptionSetCompletion(null);
            }
        });
    }

    private void handleSubscriptionGet(final String deviceToken, final int deviceType, final String deviceLanguage, final Handler target, final PushSubscriptionGetCompletion completion) {
        if (login() == false) {
            /* fail */
            final String error = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onSubscriptionGetCompletion(error, null);
                }
            });
            cleanup();
            return;
        }

        // A fresh list is used per request so results never mix; onCtrlSubscriptionGet appends to
        // it, and no callbacks yields an empty list, not null.
        _tempSubscribedTopicList = new ArrayList<PushSubscribedTopicItem>();
        if (FrontendPush.CtrlSubscriptionGet(_ctxCtrl, deviceToken, deviceType, deviceLanguage, this) == false) {
            /* fail */
            final String error = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onSubscriptionGetCompletion(error, null);
                }
            });
            return;
        }

        final ArrayList<PushSubscribedTopicItem> subscribedTopicList = _tempSubscribedTopicList;
        target.post(new Runnable() {
            public void run() {
                completion.onSubscriptionGetCompletion(null, subscribedTopicList);
            }
        });
    }


    /******************************************************************************************************
     * Internals
     */

    @Override
    protected void finalize() {
        // Waits with no time limit for queued requests to finish before the native context is
        // destroyed, so no worker is still using it.
        _queue.shutdown();
        try {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cleanup();
    }

    private void cleanup() {
        // Guarded so a context is never destroyed twice; resetting the handle to 0 makes later
        // login() calls create a new one.
        if (_ctxCtrl != 0) FrontendPush.CtrlDestroy(_ctxCtrl);
        _ctxCtrl = 0;
    }

    /**
     * Reuses an open context; otherwise creates one for the chosen server set. Returns false only
     * when CtrlInit returns 0.
     */
    private boolean login() {
        if (_ctxCtrl != 0) {
            return (true);
        }

        _ctxCtrl = FrontendPush.CtrlInit(_production);
        if (_ctxCtrl != 0) {
            return (true);
        }

        return (false);
    }

    /**
     * When the context is 0, as after a failed CtrlInit, or the native message is null or empty, a
     * generic text is returned, so completions always get a non-null error.
     */
    private String getError() {
        String error;

        if (_ctxCtrl != 0) {
            error = FrontendPush.CtrlError(_ctxCtrl);
            if ((error != null) && (error.length() > 0)) return (error);
        }

        return ("Unknown error");
    }

    /******************************************************************************************************
     * Callbacks
     */

    public void onCtrlTopicCreate(String topicGuid, String topicAuthenticatorSending, String topicAuthenticatorSubscription) {
        _tempCreatedTopicItem = new PushCreatedTopicItem(topicGuid, topicAuthenticatorSending, topicAuthenticatorSubscription);
    }

    public void onCtrlTopicSend(int count) {
        _tempCount = count;
    }

    /**
     * Uses the context handle the native side passes in rather than _ctxCtrl. Each topic from the
     * caller's list is added with CtrlSubscriptionSetOne.
     */
    public void onCtrlSubscriptionSet(long ctxCtrl) {
        for (int i = 0; i < _tempSubscribedTopicList.size(); i++) {
            PushSubscribedTopicItem item = _tempSubscribedTopicList.get(i);
            FrontendPush.CtrlSubscriptionSetOne(ctxCtrl, item.getGuid(), item.getAuthenticator());
        }
    }

    /**
     * May be called any number of times, once for each subscribed topic, during one
     * CtrlSubscriptionGet.
     */
    public void onCtrlSubscriptionGet(String topicGuid, String topicAuthenticatorSubscription) {
        _tempSubscribedTopicList.add(new PushSubscribedTopicItem(topicGuid, topicAuthenticatorSubscription));
    }

}
