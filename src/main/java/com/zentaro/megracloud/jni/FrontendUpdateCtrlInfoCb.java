package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of an update package.
 */
public interface FrontendUpdateCtrlInfoCb {

    /** Handler function to signal arrival of a package.
     *
     * @param index       index for CtrlDownload
     * @param productName product code
     * @param important   true if the update is important
     * @param version     version, packed base 1000
     * @param description change log
     * @param address     address of the package
     */
    void onCtrlInfo(int index, String productName, boolean important, long version, String description, String address);

}
