package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of AccountAccessor.paymentOrderGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountPaymentOrderGetCompletion {

    /**
     * Read paymentOrderList only after error was found null or empty.
     */
    void onPaymentOrderGetCompletion(String error, ArrayList<AccountPaymentOrderItem> paymentOrderList);

}
