package com.zentaro.megracloud.jni;

/**
 * Handler to signal a sent message.
 */
public interface FrontendPushCtrlTopicSendCb {

    /** Handler function to signal the number of receivers.
     *
     * @param count number of subscribed devices the message was sent to
     */
    void onCtrlTopicSend(int count);

}
