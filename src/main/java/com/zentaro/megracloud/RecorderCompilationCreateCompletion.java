package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.compilationCreate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderCompilationCreateCompletion {

    /**
     * Keep job only when error is null; check error first.
     */
    void onCompilationCreateCompletion(String error, String job);

}
