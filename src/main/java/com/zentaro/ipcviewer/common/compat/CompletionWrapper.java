/*
 * Packages a completion delegate and its result into a Runnable, so the onCompleted call can be
 * queued and run later on another thread.
 */
package com.zentaro.ipcviewer.common.compat;

import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;

public class CompletionWrapper {

    public static Runnable wrap(final CompletionDelegate delegate, final Object value) {
        return new Runnable() {
            @Override
            public void run() {
                delegate.onCompleted(value);
            }
        };
    }

    private CompletionWrapper() {
    }
}
