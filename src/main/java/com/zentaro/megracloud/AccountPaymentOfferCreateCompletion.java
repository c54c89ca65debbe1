package com.zentaro.megracloud;

/**
 * Completion of AccountAccessor.paymentOfferCreate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountPaymentOfferCreateCompletion {

    /**
     * paymentOfferId has meaning only when error is null or empty.
     */
    void onPaymentOfferCreateCompletion(String error, int paymentOfferId);

}
