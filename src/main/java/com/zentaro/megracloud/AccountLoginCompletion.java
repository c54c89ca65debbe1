package com.zentaro.megracloud;

/**
 * Completion of AccountAccessor.login, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountLoginCompletion {

    /**
     * Callers treat an empty error like null, both meaning the login succeeded.
     */
    void onLoginCompletion(String error);

}
