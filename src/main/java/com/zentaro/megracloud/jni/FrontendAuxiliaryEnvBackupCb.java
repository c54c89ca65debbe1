package com.zentaro.megracloud.jni;

/**
 * Handler to signal a backup of the auxiliary environment.
 */
public interface FrontendAuxiliaryEnvBackupCb {

    /** Handler function to signal the recovery data of the environment.
     *
     * @param recovery recovery data, to be handed to EnvRecover
     */
    void onEnvBackup(String recovery);

}
