package com.zentaro.megracloud.jni;

/**
 * Handler to signal a created compilation.
 */
public interface FrontendRecorderCtrlCompilationCreateCb {

    /** Handler function to signal the job of the compilation.
     *
     * @param job job identifier
     */
    void onCtrlCompilationCreate(String job);

}
