package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of RecorderAccessor.producerGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderProducerGetCompletion {

    /**
     * Read producerList only after confirming that error is null.
     */
    void onProducerGetCompletion(String error, ArrayList<RecorderProducerItem> producerList);

}
