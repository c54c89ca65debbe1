package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of AccountAccessor.paymentOfferGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountPaymentOfferGetCompletion {

    /**
     * Read paymentOfferList only after error was found null or empty.
     */
    void onPaymentOfferGetCompletion(String error, ArrayList<AccountPaymentOfferItem> paymentOfferList);

}
