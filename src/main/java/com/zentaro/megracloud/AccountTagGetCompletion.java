package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of AccountAccessor.tagGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AccountTagGetCompletion {

    /**
     * Read tagList only after error was found null or empty.
     */
    void onTagGetCompletion(String error, ArrayList<AccountTagItem> tagList);

}
