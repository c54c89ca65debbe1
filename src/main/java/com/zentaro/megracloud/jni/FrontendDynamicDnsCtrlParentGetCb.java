package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a parent domain.
 */
public interface FrontendDynamicDnsCtrlParentGetCb {

    /** Handler function to signal arrival of a parent domain.
     *
     * @param parent parent domain
     */
    void onCtrlParentGet(String parent);

}
