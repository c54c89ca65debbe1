package com.zentaro.megracloud;

/**
 * Completion of DynamicDnsAccessor.address, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DynamicDnsAddressCompletion {

    /**
     * Check that error is null before using address as a result.
     */
    void onAddressCompletion(String error, String address);

}
