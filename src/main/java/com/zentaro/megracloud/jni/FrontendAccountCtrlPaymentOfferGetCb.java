package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a payment offer.
 */
public interface FrontendAccountCtrlPaymentOfferGetCb {

    /** Handler function to signal arrival of an offer of the account.
     *
     * @param id                   id of the offer
     * @param itemIdentifier       identifier of the item
     * @param currencySymbol       currency of the price
     * @param priceAmount          amount of the price
     * @param priceLengthQuantity  quantity of the first period
     * @param priceLengthUnit      unit of the first period
     * @param priceRenewalQuantity quantity of each renewal period
     * @param priceRenewalUnit     unit of each renewal period
     * @param tokenCharge          token identifying the charge
     * @param tokenPayment         token identifying the payment
     * @param state                state of the offer
     * @param dateCreated          creation date in seconds
     */
    void onCtrlPaymentOfferGet(int id, String itemIdentifier, String currencySymbol, int priceAmount, int priceLengthQuantity, int priceLengthUnit, int priceRenewalQuantity, int priceRenewalUnit, String tokenCharge, String tokenPayment, int state, long dateCreated);

}
