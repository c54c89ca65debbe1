package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.compilationCancel, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderCompilationCancelCompletion {

    /**
     * A null error is the only confirmation that cancelling succeeded.
     */
    void onCompilationCancelCompletion(String error);

}
