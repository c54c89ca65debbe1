package com.zentaro.megracloud;

/**
 * Completion of PushAccessor.subscriptionSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface PushSubscriptionSetCompletion {

    /**
     * Success carries no data; a null error alone reports it.
     */
    void onSubscriptionSetCompletion(String error);

}
