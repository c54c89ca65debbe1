package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a payment order.
 */
public interface FrontendAccountCtrlPaymentOrderGetCb {

    /** Handler function to signal arrival of an order of the account.
     *
     * @param id          id of the order
     * @param type        type of the order
     * @param dateCreated creation date in seconds
     */
    void onCtrlPaymentOrderGet(int id, int type, int dateCreated);

}
