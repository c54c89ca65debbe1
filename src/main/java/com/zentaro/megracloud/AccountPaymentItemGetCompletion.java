package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of AccountAccessor.paymentItemGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountPaymentItemGetCompletion {

    /**
     * Read paymentItemList only after error was found null or empty.
     */
    void onPaymentItemGetCompletion(String error, ArrayList<AccountPaymentItemItem> paymentItemList);

}
