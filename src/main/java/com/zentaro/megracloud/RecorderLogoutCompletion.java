package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.logout, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderLogoutCompletion {

    /**
     * Runs on the Looper thread of the caller's Handler; keep work short.
     */
    void onLogoutCompletion(String error);

}
