package com.zentaro.megracloud;

/**
 * Completion of DynamicDnsAccessor.login, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DynamicDnsLoginCompletion {

    /**
     * Login returns no data; its outcome is known only from error.
     */
    void onLoginCompletion(String error);

}
