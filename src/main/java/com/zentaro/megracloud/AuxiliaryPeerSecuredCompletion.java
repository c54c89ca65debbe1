package com.zentaro.megracloud;

/**
 * Completion of AuxiliaryAccessor.peerSecured, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AuxiliaryPeerSecuredCompletion {

    /**
     * secured has meaning only when error is null or empty.
     */
    void onPeerSecuredCompletion(String error, boolean secured);

}
