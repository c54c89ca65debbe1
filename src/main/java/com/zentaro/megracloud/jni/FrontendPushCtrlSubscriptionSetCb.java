package com.zentaro.megracloud.jni;

/**
 * Handler asked for the topics to subscribe.
 */
public interface FrontendPushCtrlSubscriptionSetCb {

    /** Handler function that hands each topic to CtrlSubscriptionSetOne.
     *
     * @param ctxCtrl write context for CtrlSubscriptionSetOne
     */
    void onCtrlSubscriptionSet(long ctxCtrl);

}
