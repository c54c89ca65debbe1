package com.zentaro.megracloud;

/**
 * Completion of AccountAccessor.tagDelete, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountTagDeleteCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onTagDeleteCompletion(String error);

}
