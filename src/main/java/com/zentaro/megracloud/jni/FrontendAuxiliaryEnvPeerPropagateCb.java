package com.zentaro.megracloud.jni;

/**
 * Handler to signal the propagation of the own environment.
 */
public interface FrontendAuxiliaryEnvPeerPropagateCb {

    /** Handler function to signal the data a peer provisions.
     *
     * @param propagation data to be handed to the peer's EnvPeerProvision
     */
    void onEnvPeerPropagate(String propagation);

}
