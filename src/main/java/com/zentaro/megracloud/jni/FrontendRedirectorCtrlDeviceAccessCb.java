package com.zentaro.megracloud.jni;

/**
 * Handler to signal an access ticket.
 */
public interface FrontendRedirectorCtrlDeviceAccessCb {

    /** Handler function to signal the ticket.
     *
     * @param ticket access ticket, sent to the device as ssoticket
     */
    void onCtrlDeviceAccess(String ticket);

}
