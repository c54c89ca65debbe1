package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.compilationDelete, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderCompilationDeleteCompletion {

    /**
     * Deletion returns no data; a null error alone reports success.
     */
    void onCompilationDeleteCompletion(String error);

}
