package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of AccountAccessor.paymentCurrencyGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountPaymentCurrencyGetCompletion {

    /**
     * Read paymentCurrencyList only after error was found null or empty.
     */
    void onPaymentCurrencyGetCompletion(String error, ArrayList<AccountPaymentCurrencyItem> paymentCurrencyList);

}
