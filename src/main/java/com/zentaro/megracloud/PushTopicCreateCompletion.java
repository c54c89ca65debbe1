package com.zentaro.megracloud;

/**
 * Completion of PushAccessor.topicCreate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface PushTopicCreateCompletion {

    /**
     * Use createdTopicItem only once error has been checked for null.
     */
    void onTopicCreateCompletion(String error, PushCreatedTopicItem createdTopicItem);

}
