package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.producerUpdate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderProducerUpdateCompletion {

    /**
     * Updating returns no data; only a null error signals success.
     */
    void onProducerUpdateCompletion(String error);

}
