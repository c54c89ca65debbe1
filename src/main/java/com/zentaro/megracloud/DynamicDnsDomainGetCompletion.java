package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of DynamicDnsAccessor.domainGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DynamicDnsDomainGetCompletion {

    /**
     * Test error for null first; treat domains as a result only then.
     */
    void onDomainGetCompletion(String error, ArrayList<DynamicDnsDomainItem> domains);

}
