/*
 * Callback taking one untyped result object, which callers cast to the type they expect.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface CompletionDelegate {
    void onCompleted(Object obj);
}
