package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a producer.
 */
public interface FrontendRecorderCtrlProducerGetCb {

    /** Handler function to signal arrival of a producer.
     *
     * @param handle      handle of the producer
     * @param name        name of the producer
     * @param dateCreated creation date in seconds
     * @param dateUpdated date of the last recording in seconds
     */
    void onCtrlProducerGet(String handle, String name, long dateCreated, long dateUpdated);

}
