package com.zentaro.megracloud.jni;

/**
 * Handler to signal a created producer.
 */
public interface FrontendRecorderCtrlProducerCreateCb {

    /** Handler function to signal the created producer.
     *
     * @param handle   handle of the producer
     * @param password password the producer uploads with
     */
    void onCtrlProducerCreate(String handle, String password);

}
