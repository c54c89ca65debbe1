package com.zentaro.megracloud;

/**
 * Completion of AccountAccessor.logout, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountLogoutCompletion {

    /**
     * Callers should treat an empty error like null, both meaning logged out.
     */
    void onLogoutCompletion(String error);

}
