package com.zentaro.megracloud.jni;

/**
 * Handler to signal whether a peer is secured.
 */
public interface FrontendAuxiliaryEnvPeerSecuredCb {

    /** Handler function to signal the peer state.
     *
     * @param secured true if the peer has been provisioned
     */
    void onEnvPeerSecured(boolean secured);

}
