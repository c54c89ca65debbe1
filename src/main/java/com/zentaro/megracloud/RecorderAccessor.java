/*
 * Gives Java code an asynchronous interface to the native FrontendRecorder control API. Each
 * public method checks its arguments on the caller's thread and queues a task on a single-thread
 * executor. The matching handle method then runs on that worker, logs in if needed, makes one
 * native call and posts either an error string or the results to the caller's Handler. The
 * instance passes itself to the native calls as the callback sink, and its onCtrl methods store
 * values in temp fields that the handle method reads after the call returns. The native context
 * and the credentials are shared by every task, and tasks run one at a time in submission order,
 * so a setCredentials call affects every task queued after it.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendRecorder;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlCompilationCreateCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlCompilationGetCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlContractCreateCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlContractGetCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlHistoryGetCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlHistoryRangeCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlLookupHlsPlaylistCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlProducerCreateCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlProducerGetCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements every native callback interface, so this one instance can be passed to each
 * FrontendRecorder call that reports data. Each kind of result lands in its own temp field.
 */
public class RecorderAccessor implements FrontendRecorderCtrlProducerCreateCb,
                                         FrontendRecorderCtrlProducerGetCb,
                                         FrontendRecorderCtrlHistoryGetCb,
                                         FrontendRecorderCtrlHistoryRangeCb,
                                         FrontendRecorderCtrlCompilationCreateCb,
                                         FrontendRecorderCtrlCompilationGetCb,
                                         FrontendRecorderCtrlContractCreateCb,
                                         FrontendRecorderCtrlContractGetCb,
                                         FrontendRecorderCtrlLookupHlsPlaylistCb {

    /**
     * Passed to CtrlInit each time a new native context is created, and fixed for the life of the
     * instance.
     */
    private boolean _production;

    /**
     * Single worker thread. Every handle method runs on it, one at a time, in the order the public
     * methods were called.
     */
    private ExecutorService _queue;
    /**
     * Native control context, where 0 means no session. login creates it and logs in on demand,
     * and cleanup destroys it and sets it back to 0.
     */
    private long _ctxCtrl;
    /**
     * Used by login only when a new context is created, so new values matter only after the
     * current context is dropped.
     */
    private String _username;
    private String _password;

    /**
     * The temp fields carry callback results back to the handle method that started the native
     * call. Each handle method resets or recreates its own fields before the call, so it never
     * reports a value left over from an earlier operation.
     */
    private String _tempHandle;
    private String _tempPassword;
    private ArrayList<RecorderProducerItem> _tempProducerList;
    private ArrayList<RecorderHistoryStreamItem> _tempHistoryStreamList;
    private ArrayList<RecorderHistorySnapshotItem> _tempHistorySnapshotList;
    private ArrayList<RecorderHistoryEventItem> _tempHistoryEventList;
    /**
     * Bounds stored by onCtrlHistoryRange. They are reset to 0 before each range query, so a
     * success without a callback reports 0 and 0.
     */
    private long _tempDateRecordedFrom;
    private long _tempDateRecordedTo;
    private String _tempJob;
    private ArrayList<RecorderCompilationItem> _tempCompilationList;
    private String _tempContractNumber;
    private ArrayList<RecorderContractItem> _tempContractList;
    private String _tempUrl;

    /**
     * Starts with no session and no credentials. Nothing native is created until the first queued
     * operation calls login.
     */
    public RecorderAccessor(boolean production) {
        this._production = production;

        this._queue = Executors.newSingleThreadExecutor();
        this._ctxCtrl = 0;
        this._username = null;
        this._password = null;

        this._tempHandle = null;
        this._tempPassword = null;
        this._tempProducerList = null;
        this._tempHistoryStreamList = null;
        this._tempHistorySnapshotList = null;
        this._tempHistoryEventList = null;
        this._tempDateRecordedFrom = 0;
        this._tempDateRecordedTo = 0;
        this._tempJob = null;
        this._tempCompilationList = null;
        this._tempContractNumber = null;
        this._tempContractList = null;
        this._tempUrl = null;
    }

    /**
     * Stops accepting tasks, waits with no practical time limit for the queued ones to finish,
     * then destroys the native context. Waiting first keeps cleanup from destroying a context that
     * a running task is still using.
     */
    @Override
    protected void finalize() {
        this._queue.shutdown();
        try {
            this._queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // If the wait is interrupted, the stack trace is printed and cleanup still runs.
            e.printStackTrace();
        }

        this.cleanup();
    }

    /**
     * Both values are required, and a null throws on the caller's thread before anything is
     * queued. The change is applied on the worker, so tasks queued earlier still run with the old
     * credentials.
     */
    public void setCredentials(final String username, final String password) {
        if (username == null) throw new NullPointerException();
        if (password == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSetCredentials(username, password);
            }
        });
    }

    /**
     * Forces a fresh login with the current credentials. The completion receives null on success
     * or the error text.
     */
    public void login(final Handler target, final RecorderLoginCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleLogin(target, completion);
            }
        });
    }

    /**
     * The completion always receives null, because cleanup reports no failure.
     */
    public void logout(final Handler target, final RecorderLogoutCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleLogout(target, completion);
            }
        });
    }

    /**
     * The codec ints are forwarded unchanged. The completion receives the new producer's handle
     * and password, or an error with both set to null.
     */
    public void producerCreate(final String name, final int audioCodec, final int videoCodec, final Handler target, final RecorderProducerCreateCompletion completion) {
        if (name == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleProducerCreate(name, audioCodec, videoCodec, target, completion);
            }
        });
    }

    public void producerUpdate(final String handle, final String name, final Handler target, final RecorderProducerUpdateCompletion completion) {
        if (handle == null) throw new NullPointerException();
        if (name == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleProducerUpdate(handle, name, target, completion);
            }
        });
    }

    public void producerDelete(final String handle, final Handler target, final RecorderProducerDeleteCompletion completion) {
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleProducerDelete(handle, target, completion);
            }
        });
    }

    /**
     * Both filters may be null. They are forwarded to the native query without checks.
     */
    public void producerGet(final String filterByHandle, final String filterByName, final Handler target, final RecorderProducerGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleProducerGet(filterByHandle, filterByName, target, completion);
            }
        });
    }

    /**
     * The date filters are boxed Longs and may be null, while handle is required. The three
     * suppress flags go to the native query along with the filters.
     */
    public void historyGet(final String handle, final Long filterByDateRecordedFrom, final Long filterByDateRecordedTo, final boolean suppressStreams, final boolean suppressSnapshots, final boolean suppressEvents, final Handler target, final RecorderHistoryGetCompletion completion) {
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleHistoryGet(handle, filterByDateRecordedFrom, filterByDateRecordedTo, suppressStreams, suppressSnapshots, suppressEvents, target, completion);
            }
        });
    }

    /**
     * The completion gets the recorded date range, or an error with both dates set to 0.
     */
    public void historyRange(final String handle, final Handler target, final RecorderHistoryRangeCompletion completion) {
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleHistoryRange(handle, target, completion);
            }
        });
    }

    public void historyDelete(final String handle, final long dateRecordedFrom, final long dateRecordedTo, final Handler target, final RecorderHistoryDeleteCompletion completion) {
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleHistoryDelete(handle, dateRecordedFrom, dateRecordedTo, target, completion);
            }
        });
    }

    /**
     * The completion receives a job string, the same kind of value that compilationCancel and
     * compilationDelete take to identify a compilation.
     */
    public void compilationCreate(final String handle, final String name, final int utcOffset, final int mode, final long dateFrom, final long dateTo, final Handler target, final RecorderCompilationCreateCompletion completion) {
        if (handle == null) throw new NullPointerException();
        if (name == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleCompilationCreate(handle, name, utcOffset, mode, dateFrom, dateTo, target, completion);
            }
        });
    }

    public void compilationCancel(final String job, final Handler target, final RecorderCompilationCancelCompletion completion) {
        if (job == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleCompilationCancel(job, target, completion);
            }
        });
    }

    public void compilationDelete(final String job, final Handler target, final RecorderCompilationDeleteCompletion completion) {
        if (job == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleCompilationDelete(job, target, completion);
            }
        });
    }

    /**
     * The completion gets one item for each onCtrlCompilationGet callback made during the query,
     * which may be an empty list.
     */
    public void compilationGet(final String handle, final Handler target, final RecorderCompilationGetCompletion completion) {
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleCompilationGet(handle, target, completion);
            }
        });
    }

    /**
     * Takes no input. The completion receives the new contract number, or an error with null.
     */
    public void contractCreate(final Handler target, final RecorderContractCreateCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleContractCreate(target, completion);
            }
        });
    }

    public void contractAssign(final String number, final String handle, final Handler target, final RecorderContractAssignCompletion completion) {
        if (number == null) throw new NullPointerException();
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleContractAssign(number, handle, target, completion);
            }
        });
    }

    public void contractUpdate(final String number, final String tokenCharge, final Handler target, final RecorderContractUpdateCompletion completion) {
        if (number == null) throw new NullPointerException();
        if (tokenCharge == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleContractUpdate(number, tokenCharge, target, completion);
            }
        });
    }

    public void contractDelete(final String number, final Handler target, final RecorderContractDeleteCompletion completion) {
        if (number == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleContractDelete(number, target, completion);
            }
        });
    }

    /**
     * filterByNumber may be null and is forwarded without checks.
     */
    public void contractGet(final String filterByNumber, final Handler target, final RecorderContractGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleContractGet(filterByNumber, target, completion);
            }
        });
    }

    /**
     * The completion receives the URL stored by onCtrlLookupHlsPlaylist, or an error with null.
     */
    public void lookupHlsPlaylist(final String handle, final long dateStart, final long dateEnd, final boolean byteRanges, final Handler target, final RecorderLookupHlsPlaylistCompletion completion) {
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                handleLookupHlsPlaylist(handle, dateStart, dateEnd, byteRanges, target, completion);
            }
        });
    }

    private void handleSetCredentials(String username, String password) {
        // With the same credentials as before, the existing session is kept. On the first call
        // _username is null, so equals returns false and the new values are stored.
        if (username.equals(this._username) && password.equals(_password)) return;

        // Dropping the context is required here. login logs in only when _ctxCtrl is 0, so without
        // this the old session would go on serving later tasks under the old credentials.
        this.cleanup();

        this._username = username;
        this._password = password;
    }

    private void handleLogin(Handler target, final RecorderLoginCompletion completion) {
        // Unlike the operation handlers, this one discards any existing session first, so CtrlInit
        // and CtrlLogin really run again.
        this.cleanup();

        if (!this.login()) {
            // getError has to run before cleanup. Once _ctxCtrl is reset to 0, it can only return
            // the generic "Unknown error".
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLoginCompletion(error);
                }
            });

            // A context can exist here if CtrlInit succeeded but CtrlLogin failed. Destroying it
            // makes the next task start again from CtrlInit.
            this.cleanup();
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onLoginCompletion(null);
            }
        });
    }

    private void handleLogout(Handler target, final RecorderLogoutCompletion completion) {
        // cleanup does nothing when no session exists, so a second logout still reports success.
        this.cleanup();

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onLogoutCompletion(null);
            }
        });
    }

    /**
     * All operation handlers follow the same steps: make sure a session exists, reset the temp
     * result fields, make one native call with this as the callback sink, then post either the
     * error or the captured results to target.
     */
    private void handleProducerCreate(final String name, final int audioCodec, final int videoCodec, Handler target, final RecorderProducerCreateCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onProducerCreateCompletion(error, null, null);
                }
            });

            // A failed login destroys any half-created context. A failed operation further down
            // does not, so the session stays available for later tasks.
            this.cleanup();
            return;
        }

        // Cleared so that a failed create, or one that makes no callback, cannot report a handle
        // and password from an earlier create.
        this._tempHandle = null;
        this._tempPassword = null;

        if (!FrontendRecorder.CtrlProducerCreate(this._ctxCtrl, name, audioCodec, videoCodec, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onProducerCreateCompletion(error, null, null);
                }
            });
            return;
        }

        // Copied into finals before posting. The Runnable runs later on the Handler's thread,
        // while the worker may by then be resetting these fields for the next task.
        final String handle = this._tempHandle;
        final String password = this._tempPassword;

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onProducerCreateCompletion(null, handle, password);
            }
        });
    }

    private void handleProducerUpdate(final String handle, final String name, Handler target, final RecorderProducerUpdateCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onProducerUpdateCompletion(error);
                }
            });

            this.cleanup();
            return;
        }

        // No callback is involved here; the boolean result alone decides success.
        if (!FrontendRecorder.CtrlProducerUpdate(this._ctxCtrl, handle, name)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onProducerUpdateCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onProducerUpdateCompletion(null);
            }
        });
    }

    private void handleProducerDelete(final String handle, Handler target, final RecorderProducerDeleteCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onProducerDeleteCompletion(error);
                }
            });

            this.cleanup();
            return;
        }

        if (!FrontendRecorder.CtrlProducerDelete(this._ctxCtrl, handle)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onProducerDeleteCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onProducerDeleteCompletion(null);
            }
        });
    }

    private void handleProducerGet(final String filterByHandle, final String filterByName, Handler target, final RecorderProducerGetCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onProducerGetCompletion(error, null);
                }
            });

            this.cleanup();
            return;
        }

        // A fresh list is created rather than cleared, so a list already posted to an earlier
        // completion is not changed when the next query fills this field.
        this._tempProducerList = new ArrayList<>();

        // onCtrlProducerGet appends one item per callback. With no callbacks the list stays empty,
        // and success posts an empty list, not null.
        if (!FrontendRecorder.CtrlProducerGet(this._ctxCtrl, filterByHandle, filterByName, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onProducerGetCompletion(error, null);
                }
            });
            return;
        }

        final ArrayList<RecorderProducerItem> producerList = this._tempProducerList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onProducerGetCompletion(null, producerList);
            }
        });
    }

    private void handleHistoryGet(final String handle, final Long filterByDateRecordedFrom, final Long filterByDateRecordedTo, final boolean suppressStreams, final boolean suppressSnapshots, final boolean suppressEvents, Handler target, final RecorderHistoryGetCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryGetCompletion(error, null, null, null);
                }
            });

            this.cleanup();
            return;
        }

        // All three lists are created even when a suppress flag is set, so a success always posts
        // three non-null lists. A kind that gets no callbacks is simply posted empty.
        this._tempHistoryStreamList = new ArrayList<>();
        this._tempHistorySnapshotList = new ArrayList<>();
        this._tempHistoryEventList = new ArrayList<>();

        // Each history callback appends to its own list: streams, snapshots or events.
        if (!FrontendRecorder.CtrlHistoryGet(this._ctxCtrl, handle, filterByDateRecordedFrom, filterByDateRecordedTo, suppressStreams, suppressSnapshots, suppressEvents, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryGetCompletion(error, null, null, null);
                }
            });
            return;
        }

        final ArrayList<RecorderHistoryStreamItem> historyStreamList = this._tempHistoryStreamList;
        final ArrayList<RecorderHistorySnapshotItem> historySnapshotList = this._tempHistorySnapshotList;
        final ArrayList<RecorderHistoryEventItem> historyEventList = this._tempHistoryEventList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onHistoryGetCompletion(null, historyStreamList, historySnapshotList, historyEventList);
            }
        });
    }

    private void handleHistoryRange(final String handle, Handler target, final RecorderHistoryRangeCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    // Failures report 0 for both dates, the same values a success without a
                    // callback reports, so callers must check the error string rather than the
                    // dates.
                    completion.onHistoryRangeCompletion(error, 0, 0);
                }
            });

            this.cleanup();
            return;
        }

        // Reset so this query cannot report the range from a previous handle.
        this._tempDateRecordedFrom = 0;
        this._tempDateRecordedTo = 0;

        if (!FrontendRecorder.CtrlHistoryRange(this._ctxCtrl, handle, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryRangeCompletion(error, 0, 0);
                }
            });
            return;
        }

        final long dateRecordedFrom = this._tempDateRecordedFrom;
        final long dateRecordedTo = this._tempDateRecordedTo;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onHistoryRangeCompletion(null, dateRecordedFrom, dateRecordedTo);
            }
        });
    }

    /**
     * Reports only null or an error string. The two dates are passed through unchanged.
     */
    private void handleHistoryDelete(final String handle, final long dateRecordedFrom, final long dateRecordedTo, Handler target, final RecorderHistoryDeleteCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryDeleteCompletion(error);
                }
            });

            this.cleanup();
            return;
        }

        if (!FrontendRecorder.CtrlHistoryDelete(this._ctxCtrl, handle, dateRecordedFrom, dateRecordedTo)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryDeleteCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onHistoryDeleteCompletion(null);
            }
        });
    }

    private void handleCompilationCreate(final String handle, final String name, final int utcOffset, final int mode, final long dateFrom, final long dateTo, Handler target, final RecorderCompilationCreateCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCompilationCreateCompletion(error, null);
                }
            });

            this.cleanup();
            return;
        }

        // Cleared so the posted job is null unless onCtrlCompilationCreate stored one during this
        // call.
        this._tempJob = null;

        // utcOffset, mode and both dates go to the native call unchanged.
        if (!FrontendRecorder.CtrlCompilationCreate(this._ctxCtrl, handle, name, utcOffset, mode, dateFrom, dateTo, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCompilationCreateCompletion(error, null);
                }
            });
            return;
        }

        final String job = this._tempJob;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onCompilationCreateCompletion(null, job);
            }
        });
    }

    private void handleCompilationCancel(final String job, Handler target, final RecorderCompilationCancelCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCompilationCancelCompletion(error);
                }
            });

            this.cleanup();
            return;
        }

        // Cancel and delete differ only in the native function called; both take the job string
        // and use only the boolean result.
        if (!FrontendRecorder.CtrlCompilationCancel(this._ctxCtrl, job)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCompilationCancelCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onCompilationCancelCompletion(null);
            }
        });
    }

    private void handleCompilationDelete(final String job, Handler target, final RecorderCompilationDeleteCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCompilationDeleteCompletion(error);
                }
            });

            this.cleanup();
            return;
        }

        if (!FrontendRecorder.CtrlCompilationDelete(this._ctxCtrl, job)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCompilationDeleteCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onCompilationDeleteCompletion(null);
            }
        });
    }

    private void handleCompilationGet(final String handle, Handler target, final RecorderCompilationGetCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCompilationGetCompletion(error, null);
                }
            });

            this.cleanup();
            return;
        }

        // A new list per call, for the same reason as in handleProducerGet.
        this._tempCompilationList = new ArrayList<>();

        if (!FrontendRecorder.CtrlCompilationGet(this._ctxCtrl, handle, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCompilationGetCompletion(error, null);
                }
            });
            return;
        }

        final ArrayList<RecorderCompilationItem> compilationList = this._tempCompilationList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onCompilationGetCompletion(null, compilationList);
            }
        });
    }

    private void handleContractCreate(Handler target, final RecorderContractCreateCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractCreateCompletion(error, null);
                }
            });

            this.cleanup();
            return;
        }

        // Cleared so that only a number delivered by onCtrlContractCreate during this call is
        // reported.
        this._tempContractNumber = null;

        if (!FrontendRecorder.CtrlContractCreate(_ctxCtrl, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractCreateCompletion(error, null);
                }
            });
            return;
        }

        final String contractNumber = this._tempContractNumber;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onContractCreateCompletion(null, contractNumber);
            }
        });
    }

    private void handleContractAssign(final String number, final String handle, Handler target, final RecorderContractAssignCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractAssignCompletion(error);
                }
            });

            this.cleanup();
            return;
        }

        // Only the boolean result is used; no callback is passed.
        if (!FrontendRecorder.CtrlContractAssign(this._ctxCtrl, number, handle)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractAssignCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onContractAssignCompletion(null);
            }
        });
    }

    private void handleContractUpdate(final String number, final String tokenCharge, Handler target, final RecorderContractUpdateCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractUpdateCompletion(error);
                }
            });

            this.cleanup();
            return;
        }

        // tokenCharge is forwarded as the String it was given.
        if (!FrontendRecorder.CtrlContractUpdate(this._ctxCtrl, number, tokenCharge)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractUpdateCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onContractUpdateCompletion(null);
            }
        });
    }

    private void handleContractDelete(final String number, Handler target, final RecorderContractDeleteCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractDeleteCompletion(error);
                }
            });

            this.cleanup();
            return;
        }

        if (!FrontendRecorder.CtrlContractDelete(this._ctxCtrl, number)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractDeleteCompletion(error);
                }
            });
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onContractDeleteCompletion(null);
            }
        });
    }

    private void handleContractGet(final String filterByNumber, Handler target, final RecorderContractGetCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractGetCompletion(error, null);
                }
            });

            this.cleanup();
            return;
        }

        // A fresh list, as in the other get handlers. When nothing matches the filter, success
        // posts an empty list.
        this._tempContractList = new ArrayList<>();

        if (!FrontendRecorder.CtrlContractGet(this._ctxCtrl, filterByNumber, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContractGetCompletion(error, null);
                }
            });
            return;
        }

        final ArrayList<RecorderContractItem> contractList = this._tempContractList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onContractGetCompletion(null, contractList);
            }
        });
    }

    private void handleLookupHlsPlaylist(final String handle, final long dateStart, final long dateEnd, final boolean byteRanges, Handler target, final RecorderLookupHlsPlaylistCompletion completion) {
        if (!this.login()) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLookupHlsPlaylistCompletion(error, null);
                }
            });

            this.cleanup();
            return;
        }

        // Cleared so that a success without an onCtrlLookupHlsPlaylist callback posts a null URL
        // rather than an older one.
        this._tempUrl = null;

        // byteRanges and both dates are forwarded unchanged.
        if (!FrontendRecorder.CtrlLookupHlsPlaylist(this._ctxCtrl, handle, dateStart, dateEnd, byteRanges, this)) {
            final String error = this.getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLookupHlsPlaylistCompletion(error, null);
                }
            });
            return;
        }

        final String url = this._tempUrl;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onLookupHlsPlaylistCompletion(null, url);
            }
        });
    }

    /**
     * Safe to call repeatedly or before any login. CtrlDestroy runs only for a live context, and
     * the field always ends at 0.
     */
    private void cleanup() {
        if (this._ctxCtrl != 0) {
            FrontendRecorder.CtrlDestroy(this._ctxCtrl);
        }
        this._ctxCtrl = 0;
    }

    /**
     * Sets up a session lazily. When a context already exists, this returns true without any
     * native call.
     */
    private boolean login() {
        if (this._ctxCtrl == 0) {
            this._ctxCtrl = FrontendRecorder.CtrlInit(this._production);
            // A failed CtrlInit leaves _ctxCtrl at 0, so getError falls back to the generic text.
            if (this._ctxCtrl == 0) return false;

            // On a login failure the context is kept, so the caller can still read its error
            // through getError before calling cleanup.
            if (!FrontendRecorder.CtrlLogin(this._ctxCtrl, this._username, this._password)) return false;
        }

        return true;
    }

    /**
     * For example, if CtrlInit returned 0, the result is "Unknown error". A live context whose
     * error string is null or empty gives the same text.
     */
    private String getError() {
        if (this._ctxCtrl != 0) {
            String error = FrontendRecorder.CtrlError(this._ctxCtrl);
            if (error != null && error.length() > 0) return error;
        }

        return "Unknown error";
    }

    /**
     * The callbacks below only store or append values in the temp fields. The handle method that
     * issued the native call reads those fields after the call returns.
     */
    @Override
    public void onCtrlProducerCreate(String handle, String password) {
        this._tempHandle = handle;
        this._tempPassword = password;
    }

    /**
     * Appends rather than replaces, so it may run any number of times per query. It needs
     * _tempProducerList to have been set by handleProducerGet, or the add fails on null.
     */
    @Override
    public void onCtrlProducerGet(String handle, String name, long dateCreated, long dateUpdated) {
        this._tempProducerList.add(new RecorderProducerItem(handle, name, dateCreated, dateUpdated));
    }

    /**
     * Appends to the list created by handleHistoryGet, as the snapshot and event callbacks do for
     * theirs.
     */
    @Override
    public void onCtrlHistoryGetStream(String handle, long dateFrom, long dateTo) {
        this._tempHistoryStreamList.add(new RecorderHistoryStreamItem(handle, dateFrom, dateTo));
    }

    @Override
    public void onCtrlHistoryGetSnapshot(String handle, long date) {
        this._tempHistorySnapshotList.add(new RecorderHistorySnapshotItem(handle, date));
    }

    /**
     * type is stored as the raw int the native side passes.
     */
    @Override
    public void onCtrlHistoryGetEvent(int type, long date) {
        this._tempHistoryEventList.add(new RecorderHistoryEventItem(type, date));
    }

    /**
     * Stores both bounds together. If this is called more than once, the last pair is the one
     * reported.
     */
    @Override
    public void onCtrlHistoryRange(long dateRecordedFrom, long dateRecordedTo) {
        this._tempDateRecordedFrom = dateRecordedFrom;
        this._tempDateRecordedTo = dateRecordedTo;
    }

    /**
     * If this is called more than once, the last job is the one reported.
     */
    @Override
    public void onCtrlCompilationCreate(String job) {
        this._tempJob = job;
    }

    /**
     * The constructor takes dateCreated before dateFrom and dateTo, so the arguments are reordered
     * here compared with the callback's own order.
     */
    @Override
    public void onCtrlCompilationGet(String job, String name, int utcOffset, int mode, int state, String handle, long dateFrom, long dateTo, long dateCreated) {
        this._tempCompilationList.add(new RecorderCompilationItem(job, name, utcOffset, mode, state, handle, dateCreated, dateFrom, dateTo));
    }

    @Override
    public void onCtrlContractCreate(String number) {
        this._tempContractNumber = number;
    }

    /**
     * Reordered for the constructor: type comes before state, and dateCreated comes before
     * dateAssigned.
     */
    @Override
    public void onCtrlContractGet(String number, String tokenCharge, int state, int type, long dateAssigned, long dateCreated, long dateExpired, String handle) {
        this._tempContractList.add(new RecorderContractItem(number, tokenCharge, type, state, dateCreated, dateAssigned, dateExpired, handle));
    }

    /**
     * If this is called more than once, the last URL is the one reported.
     */
    @Override
    public void onCtrlLookupHlsPlaylist(String url) {
        this._tempUrl = url;
    }
}
