package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.login, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderLoginCompletion {

    /**
     * Login returns no data; its outcome is known only from error.
     */
    void onLoginCompletion(String error);

}
