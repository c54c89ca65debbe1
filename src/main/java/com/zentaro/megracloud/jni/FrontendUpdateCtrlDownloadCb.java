package com.zentaro.megracloud.jni;

/**
 * Handler to signal a downloaded package.
 */
public interface FrontendUpdateCtrlDownloadCb {

    /** Handler function to signal the package data.
     *
     * @param data content of the package
     */
    void onCtrlDownload(byte[] data);

}
