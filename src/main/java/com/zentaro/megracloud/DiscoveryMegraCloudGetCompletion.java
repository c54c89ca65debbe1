package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.megraCloudGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryMegraCloudGetCompletion {

    /**
     * The enabled flag and all the text fields have meaning only when error is null or empty.
     */
    void onMegraCloudGetCompletion(String error, boolean enabled, String adminUsername, String endpointUsername, String megraCloudClass, String license, String probeUrl, String probeMarker);

}
