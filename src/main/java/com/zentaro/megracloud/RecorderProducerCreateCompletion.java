package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.producerCreate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderProducerCreateCompletion {

    /**
     * Handle and password come together; keep them only when error is null.
     */
    void onProducerCreateCompletion(String error, String handle, String password);

}
