package com.zentaro.megracloud;

/**
 * Completion of PushAccessor.topicSend, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface PushTopicSendCompletion {

    /**
     * Treat count as a result only when error is null.
     */
    void onTopicSendCompletion(String error, int count);

}
