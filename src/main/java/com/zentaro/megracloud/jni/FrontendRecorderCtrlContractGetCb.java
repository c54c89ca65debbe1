package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a contract.
 */
public interface FrontendRecorderCtrlContractGetCb {

    /** Handler function to signal arrival of a contract.
     *
     * @param number       contract number
     * @param tokenCharge  token of the charge paying the contract
     * @param state        state (0 = unpaid, 1 = paid)
     * @param type         type
     * @param dateAssigned assignment date in seconds, 0 if unassigned
     * @param dateCreated  creation date in seconds
     * @param dateExpired  expiry date in seconds, 0 if none
     * @param handle       handle of the assigned producer, null if unassigned
     */
    void onCtrlContractGet(String number, String tokenCharge, int state, int type, long dateAssigned, long dateCreated, long dateExpired, String handle);

}
