package com.zentaro.megracloud;

/**
 * Completion of AccountAccessor.register, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountRegisterCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onRegisterCompletion(String error);

}
