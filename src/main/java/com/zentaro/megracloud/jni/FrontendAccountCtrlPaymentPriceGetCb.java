package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a payment price.
 */
public interface FrontendAccountCtrlPaymentPriceGetCb {

    /** Handler function to signal arrival of a price.
     *
     * @param itemIdentifier  identifier of the item
     * @param currencySymbol  currency of the amount
     * @param amount          amount in the smallest unit of the currency
     * @param lengthQuantity  quantity of the first period
     * @param lengthUnit      unit of the first period
     * @param renewalQuantity quantity of each renewal period
     * @param renewalUnit     unit of each renewal period
     * @param dateFrom        start of the validity of the price
     * @param dateTo          end of the validity of the price, 0 for open
     */
    void onCtrlPaymentPriceGet(String itemIdentifier, String currencySymbol, int amount, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit, long dateFrom, long dateTo);

}
