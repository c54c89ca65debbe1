package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of DynamicDnsAccessor.parentGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DynamicDnsParentGetCompletion {

    /**
     * Read parents only after confirming that error is null.
     */
    void onParentGetCompletion(String error, ArrayList<String> parents);

}
