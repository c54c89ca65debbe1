package com.zentaro.megracloud;

/**
 * Completion of AuxiliaryAccessor.peerProvision, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AuxiliaryPeerProvisionCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onPeerProvisionCompletion(String error);

}
