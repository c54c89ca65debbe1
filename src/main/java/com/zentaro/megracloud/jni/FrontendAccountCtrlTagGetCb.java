package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of tag value.
 */
public interface FrontendAccountCtrlTagGetCb {

    /** Handler function to signal arrival of control tag value.
     *
     * @param account account of the control tag
     * @param name    name of the control tag
     * @param value   value of the control tag
     * @param time    time of the status message
     * @param sequence    sequence number of the status message
     */
    void onCtrlTagGet(String account, String name, String value, long time, long sequence);

}
