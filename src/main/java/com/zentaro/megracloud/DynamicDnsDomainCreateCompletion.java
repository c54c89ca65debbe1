package com.zentaro.megracloud;

/**
 * Completion of DynamicDnsAccessor.domainCreate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DynamicDnsDomainCreateCompletion {

    /**
     * A null error is the only sign that the domain was created.
     */
    void onDomainCreateCompletion(String error);

}
