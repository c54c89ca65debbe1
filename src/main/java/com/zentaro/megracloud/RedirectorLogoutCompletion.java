package com.zentaro.megracloud;

/**
 * Completion of RedirectorAccessor.logout, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RedirectorLogoutCompletion {

    /**
     * Runs on the Looper thread of the caller's Handler; keep work short.
     */
    void onLogoutCompletion(String error);

}
