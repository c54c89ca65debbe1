package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a discovery module.
 */
public interface FrontendDiscoveryCtrlModuleInfoCb {

    /** Handler function to signal arrival of a module.
     *
     * @param id     id of the module
     * @param name   name of the module
     * @param enable true if the module is enabled
     */
    void onCtrlModuleInfo(int id, String name, boolean enable);

}
