package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of AccountAccessor.paymentPriceGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountPaymentPriceGetCompletion {

    /**
     * Read paymentPriceList only after error was found null or empty.
     */
    void onPaymentPriceGetCompletion(String error, ArrayList<AccountPaymentPriceItem> paymentPriceList);

}
