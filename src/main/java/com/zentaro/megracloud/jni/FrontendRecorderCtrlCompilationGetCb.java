package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a compilation.
 */
public interface FrontendRecorderCtrlCompilationGetCb {

    /** Handler function to signal arrival of a compilation.
     *
     * @param job         job identifier
     * @param name        name of the compilation
     * @param utcOffset   utc offset
     * @param mode        mode
     * @param state       state (1 finished, 2 cancelled)
     * @param handle      address of the archive, null if cancelled
     * @param dateFrom    start in seconds
     * @param dateTo      end in seconds
     * @param dateCreated creation date in seconds
     */
    void onCtrlCompilationGet(String job, String name, int utcOffset, int mode, int state, String handle, long dateFrom, long dateTo, long dateCreated);

}
