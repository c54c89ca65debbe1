package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a subscribed topic.
 */
public interface FrontendPushCtrlSubscriptionGetCb {

    /** Handler function to signal arrival of a subscribed topic.
     *
     * @param topicGuid                      guid of the topic
     * @param topicAuthenticatorSubscription authenticator for subscribing
     */
    void onCtrlSubscriptionGet(String topicGuid, String topicAuthenticatorSubscription);

}
