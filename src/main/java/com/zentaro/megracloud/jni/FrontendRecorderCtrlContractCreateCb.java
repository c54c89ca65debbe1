package com.zentaro.megracloud.jni;

/**
 * Handler to signal a created contract.
 */
public interface FrontendRecorderCtrlContractCreateCb {

    /** Handler function to signal the number of the contract.
     *
     * @param number contract number
     */
    void onCtrlContractCreate(String number);

}
