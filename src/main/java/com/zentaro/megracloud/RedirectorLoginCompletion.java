package com.zentaro.megracloud;

/**
 * Completion of RedirectorAccessor.login, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RedirectorLoginCompletion {

    /**
     * Login returns no data; its outcome is known only from error.
     */
    void onLoginCompletion(String error);

}
