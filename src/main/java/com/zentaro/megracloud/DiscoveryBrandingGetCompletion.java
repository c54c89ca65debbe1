package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.brandingGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryBrandingGetCompletion {

    /**
     * branding has meaning only when error is null or empty.
     */
    void onBrandingGetCompletion(String error, String branding);

}
