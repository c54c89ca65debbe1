package com.zentaro.megracloud.jni;

/**
 * Handler to signal a created topic.
 */
public interface FrontendPushCtrlTopicCreateCb {

    /** Handler function to signal the created topic.
     *
     * @param topicGuid                      guid of the topic
     * @param topicAuthenticatorSending      authenticator for sending
     * @param topicAuthenticatorSubscription authenticator for subscribing
     */
    void onCtrlTopicCreate(String topicGuid, String topicAuthenticatorSending, String topicAuthenticatorSubscription);

}
