/*
 * Runs native auxiliary-environment operations off the caller's thread and reports each result
 * back through an Android Handler. Every public method only queues a task on one single-thread
 * executor, so tasks run one at a time in submission order. Each task creates or reuses one native
 * environment handle and calls the matching FrontendAuxiliary function, which returns its data
 * through this object's callback methods into temp fields. The task then copies those values and
 * posts the completion to the Handler. A completion gets either an error message with default
 * values, or null and the result.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendAuxiliary;
import com.zentaro.megracloud.jni.FrontendAuxiliaryEnvBackupCb;
import com.zentaro.megracloud.jni.FrontendAuxiliaryEnvPeerPropagateCb;
import com.zentaro.megracloud.jni.FrontendAuxiliaryEnvPeerSecuredCb;
import com.zentaro.megracloud.jni.FrontendAuxiliaryEnvStreamOpenCb;
import com.zentaro.megracloud.jni.FrontendAuxiliaryEnvStreamProcessCb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This class implements the five native callback interfaces itself, so it passes `this` to the
 * FrontendAuxiliary calls and their results land in the _temp fields below.
 */
public class AuxiliaryAccessor implements
        FrontendAuxiliaryEnvBackupCb,
        FrontendAuxiliaryEnvPeerPropagateCb,
        FrontendAuxiliaryEnvPeerSecuredCb,
        FrontendAuxiliaryEnvStreamOpenCb,
        FrontendAuxiliaryEnvStreamProcessCb {

    /**
     * Passed to EnvInit whenever a new environment handle is created.
     */
    private boolean _production;
    /**
     * Tasks run one at a time on this single worker, so another task cannot overwrite one task's
     * _ctxEnv or _temp values in the middle of its run.
     */
    private ExecutorService _queue;

    public AuxiliaryAccessor(boolean production) {
        this._production = production;
        this._queue = Executors.newSingleThreadExecutor();
        // Zero means there is no native environment yet; login() creates one on first use.
        this._ctxEnv = 0;
        this._tempRecovery = null;
        this._tempPropagation = null;
        this._tempSecured = false;
        this._tempInLength = 0;
        this._tempOutLength = 0;
    }

    //
    // Public

    public void backup(final Handler target, final AuxiliaryBackupCompletion completion) {
        // These asserts run only when assertions are enabled. Otherwise a null target or
        // completion reaches the queued task, where the catch below absorbs the exception and no
        // completion is posted.
        assert (target != null);
        assert (completion != null);

        // Returns at once. The task runs on the worker after any earlier queued calls, and the
        // result arrives later on target's thread.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                // Any exception from the handler, from a native call or from a null argument ends
                // the task without posting a completion, so the caller never hears back for this
                // call.
                try {
                    handleBackup(target, completion);
                } catch (Exception exception) {
                    // Intentional NOP
                }
            }
        });
    }

    public void recover(final String recovery, final Handler target, final AuxiliaryRecoverCompletion completion) {
        assert (recovery != null);
        assert (target != null);
        assert (completion != null);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleRecover(recovery, target, completion);
                } catch (Exception exception) {
                    // Intentional NOP
                }
            }
        });
    }

    public void peerPropagate(final Handler target, final AuxiliaryPeerPropagateCompletion completion) {
        assert (target != null);
        assert (completion != null);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handlePeerPropagate(target, completion);
                } catch (Exception exception) {
                    // Intentional NOP
                }
            }
        });
    }

    public void peerProvision(final String peerIdentifier, final String provision, final Handler target, final AuxiliaryPeerProvisionCompletion completion) {
        assert (peerIdentifier != null);
        assert (provision != null);
        assert (target != null);
        assert (completion != null);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handlePeerProvision(peerIdentifier, provision, target, completion);
                } catch (Exception exception) {
                    // Intentional NOP
                }
            }
        });
    }

    public void peerSecured(final String peerIdentifier, final Handler target, final AuxiliaryPeerSecuredCompletion completion) {
        assert (peerIdentifier != null);
        assert (target != null);
        assert (completion != null);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handlePeerSecured(peerIdentifier, target, completion);
                } catch (Exception exception) {
                    // Intentional NOP
                }
            }
        });
    }

    /**
     * direction goes straight to EnvStreamOpen unchecked; unlike peerIdentifier, it has no assert.
     */
    public void streamOpen(final int direction, final String peerIdentifier, final Handler target, final AuxiliaryStreamOpenCompletion completion) {
        assert (peerIdentifier != null);
        assert (target != null);
        assert (completion != null);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleStreamOpen(direction, peerIdentifier, target, completion);
                } catch (Exception exception) {
                    // Intentional NOP
                }
            }
        });
    }

    /**
     * streamIdentifier is forwarded to EnvStreamClose unchecked; zero is also the value a failed
     * streamOpen reports.
     */
    public void streamClose(final int streamIdentifier, final Handler target, final AuxiliaryStreamCloseCompletion completion) {
        assert (target != null);
        assert (completion != null);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleStreamClose(streamIdentifier, target, completion);
                } catch (Exception exception) {
                    // Intentional NOP
                }
            }
        });
    }

    /**
     * The arrays are captured by reference, not copied, so EnvStreamProcess sees any changes the
     * caller makes before the task runs.
     */
    public void streamProcess(final int streamIdentifier, final byte[] inData, final byte[] outData, final Handler target, final AuxiliaryStreamProcessCompletion completion) {
        assert (inData != null);
        assert (outData != null);
        assert (target != null);
        assert (completion != null);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleStreamProcess(streamIdentifier, inData, outData, target, completion);
                } catch (Exception exception) {
                    // Intentional NOP
                }
            }
        });
    }

    //
    // Private

    private void handleBackup(final Handler target, final AuxiliaryBackupCompletion completion) {
        // When login fails, _ctxEnv is still zero, so getError() returns "Unknown error" rather
        // than a native message.
        if (!login()) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onBackupCompletion(message, null);
                }
            });

            // cleanup() runs after the post; with _ctxEnv at zero it has nothing to destroy, and
            // the next call tries EnvInit again.
            cleanup();
            return;
        }

        // Reset so that a recovery left from an earlier backup is not reported if EnvBackup
        // returns true without calling onEnvBackup; in that case the completion receives null.
        _tempRecovery = null;

        // The recovery string comes back through onEnvBackup. It is read right after EnvBackup
        // returns, so it counts only if it was delivered during that call.
        if (!FrontendAuxiliary.EnvBackup(_ctxEnv, this)) {
            // A native failure leaves the environment in place: the error text is read from it,
            // and the next task reuses the handle.
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onBackupCompletion(message, null);
                }
            });

            return;
        }

        // Copied into a final local before posting, because the Runnable runs later on target's
        // thread, when the next queued task may already have reset _tempRecovery.
        final String recovery = _tempRecovery;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onBackupCompletion(null, recovery);
            }
        });
    }

    private void handleRecover(final String recovery, final Handler target, final AuxiliaryRecoverCompletion completion) {
        if (!login()) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onRecoverCompletion(message);
                }
            });

            cleanup();
            return;
        }

        // Recovery has no callback; success is only EnvRecover's return value, so the completion
        // gets either null or a message.
        if (!FrontendAuxiliary.EnvRecover(_ctxEnv, recovery)) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onRecoverCompletion(message);
                }
            });

            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onRecoverCompletion(null);
            }
        });
    }

    private void handlePeerPropagate(final Handler target, final AuxiliaryPeerPropagateCompletion completion) {
        if (!login()) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onPeerPropagateCompletion(message, null);
                }
            });

            cleanup();
            return;
        }

        // Same reset-then-read pattern as _tempRecovery: a propagation string reaches the
        // completion only if onEnvPeerPropagate fired during EnvPeerPropagate; otherwise the
        // completion gets null.
        _tempPropagation = null;

        if (!FrontendAuxiliary.EnvPeerPropagate(_ctxEnv, this)) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onPeerPropagateCompletion(message, null);
                }
            });

            return;
        }

        final String propgate = _tempPropagation;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onPeerPropagateCompletion(null, propgate);
            }
        });
    }

    private void handlePeerProvision(final String peerIdentifier, final String provision, final Handler target, final AuxiliaryPeerProvisionCompletion completion) {
        if (!login()) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onPeerProvisionCompletion(message);
                }
            });

            cleanup();
            return;
        }

        // Like EnvRecover, this call reports only success or failure, so no temp field is
        // involved.
        if (!FrontendAuxiliary.EnvPeerProvision(_ctxEnv, peerIdentifier, provision)) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onPeerProvisionCompletion(message);
                }
            });

            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onPeerProvisionCompletion(null);
            }
        });
    }

    private void handlePeerSecured(final String peerIdentifier, final Handler target, final AuxiliaryPeerSecuredCompletion completion) {
        if (!login()) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onPeerSecuredCompletion(message, false);
                }
            });

            cleanup();
            return;
        }

        // Reset to false so that a successful call which never invokes onEnvPeerSecured reports
        // false, and a true left from an earlier peer cannot carry over to this one.
        _tempSecured = false;

        if (!FrontendAuxiliary.EnvPeerSecured(_ctxEnv, peerIdentifier, this)) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onPeerSecuredCompletion(message, false);
                }
            });

            return;
        }

        final boolean secured = _tempSecured;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onPeerSecuredCompletion(null, secured);
            }
        });
    }

    private void handleStreamOpen(final int direction, final String peerIdentifier, final Handler target, final AuxiliaryStreamOpenCompletion completion) {
        if (!login()) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onStreamOpenCompletion(message, 0);
                }
            });

            cleanup();
            return;
        }

        // Failures also report zero, so a completion with no message and identifier 0 means
        // EnvStreamOpen succeeded without calling onEnvStreamOpen.
        _tempStreamIdentifier = 0;

        if (!FrontendAuxiliary.EnvStreamOpen(_ctxEnv, direction, peerIdentifier, this)) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onStreamOpenCompletion(message, 0);
                }
            });

            return;
        }

        final int streamIdentifier = _tempStreamIdentifier;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onStreamOpenCompletion(null, streamIdentifier);
            }
        });
    }

    private void handleStreamClose(final int streamIdentifier, final Handler target, final AuxiliaryStreamCloseCompletion completion) {
        if (!login()) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onStreamCloseCompletion(message);
                }
            });

            cleanup();
            return;
        }

        if (!FrontendAuxiliary.EnvStreamClose(_ctxEnv, streamIdentifier)) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onStreamCloseCompletion(message);
                }
            });

            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onStreamCloseCompletion(null);
            }
        });
    }

    private void handleStreamProcess(final int streamIdentifier, final byte[] inData, final byte[] outData, final Handler target, final AuxiliaryStreamProcessCompletion completion) {
        if (!login()) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onStreamProcessCompletion(message, 0, 0);
                }
            });

            cleanup();
            return;
        }

        // Both lengths are reset so the completion reports 0 and 0 unless onEnvStreamProcess sets
        // them during this call.
        _tempInLength = 0;
        _tempOutLength = 0;

        if (!FrontendAuxiliary.EnvStreamProcess(_ctxEnv, streamIdentifier, inData, outData, this)) {
            final String message = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onStreamProcessCompletion(message,0,0);
                }
            });

            return;
        }

        // Copied out for the same reason as the other results: the posted Runnable runs after this
        // task, possibly after the next task has reset the fields.
        final long inLength = _tempInLength;
        final long outLength = _tempOutLength;

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onStreamProcessCompletion(null, inLength, outLength);
            }
        });
    }

    //
    // Cleanup

    @Override
    protected void finalize() {
        // Shuts down first so no new tasks are accepted, then waits for queued tasks to finish, so
        // cleanup() does not destroy the handle under a running native call. Long.MAX_VALUE
        // seconds makes the wait effectively unbounded.
        _queue.shutdown();
        try {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException exception) {
            // An interrupt ends the wait early; the stack trace is printed and cleanup() runs
            // anyway.
            exception.printStackTrace();
        }

        cleanup();
    }

    /**
     * Destroys the native environment if one exists and zeroes the handle, so a later login()
     * creates a fresh one and a repeated cleanup() does nothing.
     */
    private void cleanup() {
        if (_ctxEnv != 0)
            FrontendAuxiliary.EnvDestroy(_ctxEnv);
        _ctxEnv = 0;
    }

    //
    // Misc

    private boolean login() {
        // Short-circuit: an existing handle is reused, and EnvInit(_production) is called and its
        // result stored only when _ctxEnv is zero. Example: the first call stores a non-zero
        // handle h and returns true, and later calls return true without calling EnvInit. If
        // EnvInit yields 0, _ctxEnv stays 0 and the method returns false.
        if ((_ctxEnv != 0) || (_ctxEnv = FrontendAuxiliary.EnvInit(_production)) != 0)
            return true;
        return false;
    }

    private String getError() {
        String message = "Unknown error";

        if (_ctxEnv != 0) {
            // Falls back to "Unknown error" when there is no environment or EnvError returns null
            // or an empty string, so a failure completion never receives a null or empty message.
            if (((message = FrontendAuxiliary.EnvError(_ctxEnv)) == null) || (message.length() == 0))
                message = "Unknown error";
        }

        return message;
    }

    //
    // Auxiliary envirionment

    private long _ctxEnv;

    /**
     * Called back during EnvBackup with the recovery string; handleBackup reads _tempRecovery once
     * the native call returns.
     */
    public void onEnvBackup(String recovery) {
        _tempRecovery = recovery;
    }

    private String _tempRecovery;

    /**
     * Receives the propagation string during EnvPeerPropagate; handlePeerPropagate copies it into
     * the completion.
     */
    public void onEnvPeerPropagate(String propagation) {
        _tempPropagation = propagation;
    }

    private String _tempPropagation;

    /**
     * Receives the secured flag during EnvPeerSecured for handlePeerSecured.
     */
    public void onEnvPeerSecured(boolean secured) {
        _tempSecured = secured;
    }

    private boolean _tempSecured;

    /**
     * Receives the new stream identifier during EnvStreamOpen for handleStreamOpen.
     */
    public void onEnvStreamOpen(int streamIdentifier) { _tempStreamIdentifier = streamIdentifier; }

    private int _tempStreamIdentifier;

    /**
     * Receives the two lengths during EnvStreamProcess; handleStreamProcess passes them to the
     * completion in the same order.
     */
    public void onEnvStreamProcess(long inLength, long outLength) {
        _tempInLength = inLength;
        _tempOutLength = outLength;
    }

    private long _tempInLength;
    private long _tempOutLength;
}
