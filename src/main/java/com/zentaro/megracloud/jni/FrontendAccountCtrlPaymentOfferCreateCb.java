package com.zentaro.megracloud.jni;

/**
 * Handler to signal creation of a payment offer.
 */
public interface FrontendAccountCtrlPaymentOfferCreateCb {

    /** Handler function to signal the id of the created offer.
     *
     * @param offerId id of the created offer
     */
    void onCtrlPaymentOfferCreate(int offerId);

}
