package com.zentaro.megracloud;

/**
 * Completion of AccountAccessor.tagSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountTagSetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onTagSetCompletion(String error);

}
