package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a domain of the account.
 */
public interface FrontendDynamicDnsCtrlDomainGetCb {

    /** Handler function to signal arrival of a domain.
     *
     * @param name           full name of the domain
     * @param dateCreated    creation date in seconds
     * @param dateLastUpdate date of the last address update in seconds
     */
    void onCtrlDomainGet(String name, long dateCreated, long dateLastUpdate);

}
