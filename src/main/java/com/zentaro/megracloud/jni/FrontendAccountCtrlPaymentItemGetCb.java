package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a payment item.
 */
public interface FrontendAccountCtrlPaymentItemGetCb {

    /** Handler function to signal arrival of a purchasable item.
     *
     * @param identifier   identifier of the item
     * @param description  description of the item
     * @param chargingMode how the item is charged
     */
    void onCtrlPaymentItemGet(String identifier, String description, int chargingMode);

}
