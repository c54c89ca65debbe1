package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a payment currency.
 */
public interface FrontendAccountCtrlPaymentCurrencyGetCb {

    /** Handler function to signal arrival of an accepted currency.
     *
     * @param symbol currency symbol
     * @param name   name of the currency
     */
    void onCtrlPaymentCurrencyGet(String symbol, String name);

}
