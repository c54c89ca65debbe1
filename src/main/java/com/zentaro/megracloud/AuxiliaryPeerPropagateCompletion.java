package com.zentaro.megracloud;

/**
 * Completion of AuxiliaryAccessor.peerPropagate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AuxiliaryPeerPropagateCompletion {

    /**
     * propagation has meaning only when error is null or empty.
     */
    void onPeerPropagateCompletion(String error, String propagation);

}
