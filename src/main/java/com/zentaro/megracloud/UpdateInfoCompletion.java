package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of UpdateAccessor.info, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface UpdateInfoCompletion {

    /**
     * Read infoList only after confirming that error is null.
     */
    void onInfoCompletion(String error, ArrayList<UpdateInfoItem> infoList);

}
