package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of RecorderAccessor.compilationGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderCompilationGetCompletion {

    /**
     * Read compilationList only after confirming that error is null.
     */
    void onCompilationGetCompletion(String error, ArrayList<RecorderCompilationItem> compilationList);

}
