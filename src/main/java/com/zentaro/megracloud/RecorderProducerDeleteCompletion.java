package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.producerDelete, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderProducerDeleteCompletion {

    /**
     * Deletion returns no data; a null error alone reports success.
     */
    void onProducerDeleteCompletion(String error);

}
