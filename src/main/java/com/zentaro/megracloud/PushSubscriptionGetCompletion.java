package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of PushAccessor.subscriptionGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface PushSubscriptionGetCompletion {

    /**
     * Check error for null before iterating subscribedTopicList.
     */
    void onSubscriptionGetCompletion(String error, ArrayList<PushSubscribedTopicItem> subscribedTopicList);

}
