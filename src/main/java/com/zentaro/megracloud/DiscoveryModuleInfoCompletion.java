package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of DiscoveryAccessor.moduleInfo, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryModuleInfoCompletion {

    /**
     * Read moduleList only after error was found null or empty.
     */
    void onModuleInfoCompletion(String error, ArrayList<DiscoveryModuleItem> moduleList);

}
