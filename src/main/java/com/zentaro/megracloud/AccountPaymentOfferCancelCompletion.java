package com.zentaro.megracloud;

/**
 * Completion of AccountAccessor.paymentOfferCancel, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountPaymentOfferCancelCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onPaymentOfferCancelCompletion(String error);

}
