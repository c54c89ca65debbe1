/*
 * Wraps a native GPS-tracker control context behind an asynchronous API. Each public method checks
 * its arguments on the caller's thread, queues a task on one background thread, and that task
 * posts its outcome to the caller's Handler. Every queued task except credential changes and
 * logout first obtains a logged-in native context through login(), which creates and authenticates
 * it lazily and reuses it until cleanup() destroys it. Native calls return their data by calling
 * back into this object, and those callbacks store results in the _temp fields. The task reads
 * those fields once the native call returns and hands the values to the completion. Because tasks
 * run one at a time on a single executor, they never overlap in their use of the context handle,
 * the credentials or the _temp fields.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendGpsTracker;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlAuxApnGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlAuxModelGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlContactGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlContactSetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlDeviceCreateCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlDeviceGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlGeoFenceGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlGeoFenceSetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlHistoryGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlHistoryRangeCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlSettingsGetCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements every native callback interface itself, so each handler passes this to the native
 * call and receives the results through the matching onCtrl method. The callback then writes into
 * the _temp field that the waiting handler reads afterwards.
 */
@SuppressWarnings("SpellCheckingInspection")
public class GpsTrackerAccessor implements FrontendGpsTrackerCtrlDeviceCreateCb,
        FrontendGpsTrackerCtrlDeviceGetCb, FrontendGpsTrackerCtrlHistoryGetCb,
        FrontendGpsTrackerCtrlHistoryRangeCb, FrontendGpsTrackerCtrlSettingsGetCb,
        FrontendGpsTrackerCtrlGeoFenceSetCb, FrontendGpsTrackerCtrlGeoFenceGetCb,
        FrontendGpsTrackerCtrlContactSetCb, FrontendGpsTrackerCtrlContactGetCb,
        FrontendGpsTrackerCtrlAuxModelGetCb, FrontendGpsTrackerCtrlAuxApnGetCb {

    /**
     * Passed to CtrlInit each time login() has to create a new context; it is fixed at
     * construction.
     */
    private boolean _production;
    /**
     * Single-thread executor, so tasks run strictly in submission order. For example,
     * setCredentials followed by login always applies the new credentials before the login runs.
     */
    private ExecutorService _queue;
    /**
     * Native control context handle, where 0 means there is no context. Only login() sets it to
     * non-zero and only cleanup() resets it, so every handler can test it to decide whether a
     * session exists.
     */
    private long _ctxCtrl;
    /**
     * Read only when login() creates a context. handleSetCredentials changes them and drops any
     * existing context, so the next task logs in again with the new values.
     */
    private String _username;
    private String _password;

    /**
     * Written by onCtrlDeviceCreate during CtrlDeviceCreate and read by handleDeviceCreate right
     * after that call returns.
     */
    private String _tempHandle;
    /**
     * Each get handler replaces these lists with a fresh ArrayList before the native call, and the
     * callbacks append one item per result. A list already passed to an earlier completion is
     * therefore never appended to again.
     */
    private ArrayList<GpsTrackerDeviceItem> _tempDeviceList;
    private ArrayList<GpsTrackerHistoryItem> _tempHistoryList;
    /**
     * Set to 0 by handleHistoryRange before the native call and overwritten by onCtrlHistoryRange
     * when the range is reported.
     */
    private long _tempDateRecordedFrom;
    private long _tempDateRecordedTo;
    /**
     * Written by onCtrlSettingsGet and copied into locals by handleSettingsGet after a successful
     * CtrlSettingsGet.
     */
    private int _tempCallMode;
    private int _tempOperationMode;
    private int _tempProfileColor;
    private String _tempProfilePicture;
    /**
     * Used in both directions. For a set, it holds the caller's list, which onCtrlGeoFenceSet
     * reads. For a get, it holds a fresh list that onCtrlGeoFenceGet fills.
     */
    private ArrayList<GpsTrackerGeoFenceItem> _tempGeoFenceList;
    /**
     * Same two uses as the geofence list: the caller's contacts for handleContactSet, and a fresh
     * list filled by onCtrlContactGet for handleContactGet.
     */
    private ArrayList<GpsTrackerContactItem> _tempContactList;
    private ArrayList<GpsTrackerAuxModelItem> _tempAuxModelList;
    private ArrayList<GpsTrackerAuxApnItem> _tempAuxApnList;

    /**
     * Creates no native context here; the first queued task that calls login() does that.
     * Credentials stay null until setCredentials runs on the queue.
     */
    public GpsTrackerAccessor(boolean production) {
        _production = production;
        // One worker thread serialises all native work, which is what lets the _temp fields be
        // shared by all handlers without locking.
        _queue = Executors.newSingleThreadExecutor();

        _ctxCtrl = 0;
        _username = null;
        _password = null;

        _tempHandle = null;
        _tempDeviceList = null;
        _tempHistoryList = null;
        _tempDateRecordedFrom = 0;
        _tempDateRecordedTo = 0;
        _tempCallMode = 0;
        _tempOperationMode = 0;
        _tempProfileColor = 0;
        _tempProfilePicture = null;
        _tempGeoFenceList = null;
        _tempContactList = null;
        _tempAuxModelList = null;
        _tempAuxApnList = null;
    }

    /**
     * shutdown() rejects new tasks but lets queued ones finish. Waiting with Long.MAX_VALUE
     * seconds blocks until they are done, so the context is not destroyed under a running task.
     * cleanup() then releases the native context. If the wait is interrupted, the stack trace is
     * printed and cleanup still runs.
     */
    @Override protected void finalize() {
        _queue.shutdown();
        try {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cleanup();
    }


    // Public API

    public void setCredentials(final String username, final String password) {
        // Checked on the caller's thread because an exception thrown inside a submitted Runnable
        // is held in the returned Future, which is discarded here, so it would never be seen.
        if (username == null || password == null)
            throw new NullPointerException("Invoked with null argument: username or password");
        // Queued instead of applied directly so that the credential change is ordered with, and
        // never overlaps, tasks that read the credentials.
        _queue.submit(new Runnable() {
            public void run() {
                handleSetCredentials(username, password);
            }
        });
    }

    /**
     * The completion receives null on success or an error message on failure, posted through
     * target so it runs on that Handler's thread.
     */
    public void login(final Handler target, final GpsTrackerLoginCompletion completion) {
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        // Handler and completion are captured by the Runnable; no work besides argument checks
        // happens on the caller's thread.
        _queue.submit(new Runnable() {
            public void run() {
                handleLogin(target, completion);
            }
        });
    }

    /**
     * Ends the session by destroying the native context on the queue. The completion is always
     * given null.
     */
    public void logout(final Handler target, final GpsTrackerLogoutCompletion completion) {
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleLogout(target, completion);
            }
        });
    }

    /**
     * All five device strings are required. On success the completion receives the handle reported
     * by the native create callback.
     */
    public void deviceCreate(final String name,
                             final String imei,
                             final String phone,
                             final String identifierModel,
                             final String identifierApn,
                             final Handler target,
                             final GpsTrackerDeviceCreateCompletion completion) {
        if (name == null)
            throw new NullPointerException("Invoked with null argument: name");
        if (imei == null)
            throw new NullPointerException("Invoked with null argument: imei");
        if (phone == null)
            throw new NullPointerException("Invoked with null argument: phone");
        if (identifierModel == null)
            throw new NullPointerException("Invoked with null argument: identifierModel");
        if (identifierApn == null)
            throw new NullPointerException("Invoked with null argument: identifierApn");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        // Validation happens before queueing, so a null argument throws here and nothing is
        // submitted.
        _queue.submit(new Runnable() {
            public void run() {
                handleDeviceCreate(name, imei, phone, identifierModel, identifierApn,
                        target, completion);
            }
        });
    }

    /**
     * The device is identified by handle; name and phone are the new values and all three must be
     * non-null.
     */
    public void deviceUpdate(final String handle,
                             final String name,
                             final String phone,
                             final Handler target,
                             final GpsTrackerDeviceUpdateCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (name == null)
            throw new NullPointerException("Invoked with null argument: name");
        if (phone == null)
            throw new NullPointerException("Invoked with null argument: phone");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleDeviceUpdate(handle, name, phone, target, completion);
            }
        });
    }

    /**
     * Only the handle is required; the completion receives null on success or an error message.
     */
    public void deviceDelete(final String handle,
                             final Handler target,
                             final GpsTrackerDeviceDeleteCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleDeviceDelete(handle, target, completion);
            }
        });
    }

    /**
     * Neither filter is checked for null; both are passed unchanged to CtrlDeviceGet, so callers
     * may leave either filter unset.
     */
    public void deviceGet(final String filterByHandle,
                          final String filterByName,
                          final Handler target,
                          final GpsTrackerDeviceGetCompletion completion) {
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleDeviceGet(filterByHandle, filterByName, target, completion);
            }
        });
    }

    /**
     * The type and date filters are boxed so they may be null. They are forwarded as they are to
     * CtrlHistoryGet along with the required handle.
     */
    public void historyGet(final String handle,
                           final Integer filterByType,
                           final Long filterByDateRecordedFrom,
                           final Long filterByDateRecordedTo,
                           final Handler target,
                           final GpsTrackerHistoryGetCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleHistoryGet(handle, filterByType,
                        filterByDateRecordedFrom, filterByDateRecordedTo,
                        target, completion);
            }
        });
    }

    /**
     * The completion receives the first and last recorded dates reported natively, or 0 and 0
     * alongside an error.
     */
    public void historyRange(final String handle,
                             final Handler target,
                             final GpsTrackerHistoryRangeCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleHistoryRange(handle, target, completion);
            }
        });
    }

    /**
     * Unlike historyGet, the range bounds are primitive longs, so both must always be supplied.
     */
    public void historyDelete(final String handle,
                              final long dateRecordedFrom,
                              final long dateRecordedTo,
                              final Handler target,
                              final GpsTrackerHistoryDeleteCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleHistoryDelete(handle, dateRecordedFrom, dateRecordedTo, target, completion);
            }
        });
    }

    /**
     * The three mode and colour values are primitive ints with no range check here. Only
     * profilePicture, among the settings, can be null, and it is rejected.
     */
    public void settingsSet(final String handle,
                            final int callMode,
                            final int operationMode,
                            final int profileColor,
                            final String profilePicture,
                            final Handler target,
                            final GpsTrackerSettingsSetCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (profilePicture == null)
            throw new NullPointerException("Invoked with null argument: profilePicture");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleSettingsSet(handle, callMode, operationMode, profileColor, profilePicture,
                        target, completion);
            }
        });
    }

    public void settingsGet(final String handle,
                            final Handler target,
                            final GpsTrackerSettingsGetCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleSettingsGet(handle, target, completion);
            }
        });
    }

    /**
     * The list itself, not a copy, is captured and only read when the task runs. Changes the
     * caller makes before then are what gets sent.
     */
    public void geoFenceSet(final String handle,
                            final ArrayList<GpsTrackerGeoFenceItem> geoFences,
                            final Handler target,
                            final GpsTrackerGeoFenceSetCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (geoFences == null)
            throw new NullPointerException("Invoked with null argument: geoFences");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleGeoFenceSet(handle, geoFences, target, completion);
            }
        });
    }

    /**
     * The completion receives a list built from onCtrlGeoFenceGet callbacks, or null with an
     * error.
     */
    public void geoFenceGet(final String handle,
                            final Handler target,
                            final GpsTrackerGeoFenceGetCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleGeoFenceGet(handle, target, completion);
            }
        });
    }

    /**
     * As with geoFenceSet, the caller's list object is read later on the queue thread by
     * onCtrlContactSet.
     */
    public void contactSet(final String handle,
                           final ArrayList<GpsTrackerContactItem> contacts,
                           final Handler target,
                           final GpsTrackerContactSetCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (contacts == null)
            throw new NullPointerException("Invoked with null argument: contacts");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleContactSet(handle, contacts, target, completion);
            }
        });
    }

    /**
     * The completion receives the contacts reported for this handle, or null with an error.
     */
    public void contactGet(final String handle,
                           final Handler target,
                           final GpsTrackerContactGetCompletion completion) {
        if (handle == null)
            throw new NullPointerException("Invoked with null argument: handle");
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleContactGet(handle, target, completion);
            }
        });
    }

    /**
     * Takes no device handle; it fetches the model list available to the logged-in account.
     */
    public void auxModelGet(final Handler target,
                            final GpsTrackerAuxModelGetCompletion completion) {
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleAuxModelGet(target, completion);
            }
        });
    }

    /**
     * Takes no device handle; the completion receives the APN entries reported natively, or null
     * with an error.
     */
    public void auxApnGet(final Handler target,
                          final GpsTrackerAuxApnGetCompletion completion) {
        if (target == null)
            throw new NullPointerException("Invoked with null argument: target");
        if (completion == null)
            throw new NullPointerException("Invoked with null argument: completion");
        _queue.submit(new Runnable() {
            public void run() {
                handleAuxApnGet(target, completion);
            }
        });
    }


    // Private API

    private void handleSetCredentials(String username, String password) {
        // If both values match the stored ones, the existing session is kept. On the first call
        // the stored values are null, so equals() is false and the new pair is always stored.
        if (username.equals(_username) && password.equals(_password))
            return;
        // Destroys any context logged in with the old credentials, so the next login() must create
        // one and authenticate with the new pair.
        cleanup();
        _username = username;
        _password = password;
    }

    /**
     * Calls cleanup() first so that an explicit login always performs a fresh CtrlInit and
     * CtrlLogin, even when a session already exists.
     */
    private void handleLogin(Handler target, final GpsTrackerLoginCompletion completion) {
        cleanup();
        if (login() == false) {
            // The error is read before cleanup() because getError() needs a live context. After a
            // CtrlLogin failure the handle is still non-zero.
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onLoginCompletion(err);
                }
            });
            // Drops the half-initialised context so the next task starts over with CtrlInit.
            cleanup();
        } else {
            target.post(new Runnable() {
                public void run() {
                    completion.onLoginCompletion(null);
                }
            });
        }
    }

    /**
     * No native logout call is made; destroying the context is the whole logout, and any later
     * task will log in again on demand.
     */
    private void handleLogout(Handler target, final GpsTrackerLogoutCompletion completion) {
        cleanup();
        target.post(new Runnable() {
            public void run() {
                completion.onLogoutCompletion(null);
            }
        });
    }

    private void handleDeviceCreate(String name,
                                    String imei,
                                    String phone,
                                    String identifierModel,
                                    String identifierApn,
                                    Handler target,
                                    final GpsTrackerDeviceCreateCompletion completion) {
        // Each handler follows this pattern. If login fails, the error is read while the context
        // still exists, the completion is posted, and cleanup() ensures the next task retries from
        // CtrlInit.
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceCreateCompletion(err, null);
                }
            });
            cleanup();
            return;
        }
        // Cleared before the call so that a success without a callback reports a null handle
        // instead of one left by an earlier create.
        _tempHandle = null;
        if (FrontendGpsTracker.CtrlDeviceCreate(_ctxCtrl,
                name, imei, phone, identifierModel, identifierApn, this) == false) {
            // A failed operation, unlike a failed login, keeps the context, so the session is
            // reused by the next task.
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceCreateCompletion(err, null);
                }
            });
        } else {
            // Copied into a final local so the posted Runnable holds this task's value even if a
            // later queued task overwrites _tempHandle before the Handler runs it.
            final String handle = _tempHandle;
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceCreateCompletion(null, handle);
                }
            });
        }
    }

    private void handleDeviceUpdate(String handle,
                                    String name,
                                    String phone,
                                    Handler target,
                                    final GpsTrackerDeviceUpdateCompletion completion) {
        // Same login-or-fail sequence as every other handler; the update itself only runs with a
        // non-zero context.
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceUpdateCompletion(err);
                }
            });
            cleanup();
            return;
        }
        // CtrlDeviceUpdate takes no callback object; its boolean result alone decides whether an
        // error is reported.
        if (FrontendGpsTracker.CtrlDeviceUpdate(_ctxCtrl, handle, name, phone) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceUpdateCompletion(err);
                }
            });
        } else {
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceUpdateCompletion(null);
                }
            });
        }
    }

    private void handleDeviceDelete(String handle,
                                    Handler target,
                                    final GpsTrackerDeviceDeleteCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceDeleteCompletion(err);
                }
            });
            cleanup();
            return;
        }
        // Delete reports only success or failure; no _temp field is involved.
        if (FrontendGpsTracker.CtrlDeviceDelete(_ctxCtrl, handle) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceDeleteCompletion(err);
                }
            });
        } else {
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceDeleteCompletion(null);
                }
            });
        }
    }

    private void handleDeviceGet(String filterByHandle,
                                 String filterByName,
                                 Handler target,
                                 final GpsTrackerDeviceGetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceGetCompletion(err, null);
                }
            });
            cleanup();
            return;
        }
        // A fresh list per call means a result with no devices yields an empty list, not null, on
        // success.
        _tempDeviceList = new ArrayList<>();
        if (FrontendGpsTracker.CtrlDeviceGet(_ctxCtrl,
                filterByHandle, filterByName, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceGetCompletion(err, null);
                }
            });
        } else {
            // The reference is captured before posting; the next get assigns a new list instead of
            // clearing this one, so the posted list stays intact.
            final ArrayList<GpsTrackerDeviceItem> deviceList = _tempDeviceList;
            target.post(new Runnable() {
                public void run() {
                    completion.onDeviceGetCompletion(null, deviceList);
                }
            });
        }
    }

    private void handleHistoryGet(String handle,
                                  Integer filterByType,
                                  Long filterByDateRecordedFrom,
                                  Long filterByDateRecordedTo,
                                  Handler target,
                                  final GpsTrackerHistoryGetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryGetCompletion(err, null);
                }
            });
            cleanup();
            return;
        }
        // Filled by onCtrlHistoryGet during CtrlHistoryGet, in the order the native side reports
        // entries.
        _tempHistoryList = new ArrayList<>();
        if (FrontendGpsTracker.CtrlHistoryGet(_ctxCtrl,
                handle, filterByType, filterByDateRecordedFrom, filterByDateRecordedTo,
                this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryGetCompletion(err, null);
                }
            });
        } else {
            final ArrayList<GpsTrackerHistoryItem> historyList = _tempHistoryList;
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryGetCompletion(null, historyList);
                }
            });
        }
    }

    private void handleHistoryRange(String handle,
                                    Handler target,
                                    final GpsTrackerHistoryRangeCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryRangeCompletion(err, 0, 0);
                }
            });
            cleanup();
            return;
        }
        // Zeroed so that a success without an onCtrlHistoryRange callback reports 0 and 0, the
        // same values used on failure.
        _tempDateRecordedFrom = 0;
        _tempDateRecordedTo = 0;
        if (FrontendGpsTracker.CtrlHistoryRange(_ctxCtrl, handle, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryRangeCompletion(err, 0, 0);
                }
            });
        } else {
            // Both bounds are copied together after the call, so the completion sees the pair from
            // this call only.
            final long dateRecordedFrom = _tempDateRecordedFrom;
            final long dateRecordedTo = _tempDateRecordedTo;
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryRangeCompletion(
                            null, dateRecordedFrom, dateRecordedTo);
                }
            });
        }
    }

    private void handleHistoryDelete(String handle,
                                     long dateRecordedFrom,
                                     long dateRecordedTo,
                                     Handler target,
                                     final GpsTrackerHistoryDeleteCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryDeleteCompletion(err);
                }
            });
            cleanup();
            return;
        }
        // The range bounds are passed unchanged; no ordering check between from and to is made
        // here.
        if (FrontendGpsTracker.CtrlHistoryDelete(
                _ctxCtrl, handle, dateRecordedFrom, dateRecordedTo) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryDeleteCompletion(err);
                }
            });
        } else {
            target.post(new Runnable() {
                public void run() {
                    completion.onHistoryDeleteCompletion(null);
                }
            });
        }
    }

    private void handleSettingsSet(String handle,
                                   int callMode,
                                   int operationMode,
                                   int profileColor,
                                   String profilePicture,
                                   Handler target,
                                   final GpsTrackerSettingsSetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onSettingsSetCompletion(err);
                }
            });
            cleanup();
            return;
        }
        // Sends all four settings in one native call; there is no callback, and the result is
        // success or failure only.
        if (FrontendGpsTracker.CtrlSettingsSet(_ctxCtrl,
                handle, callMode, operationMode, profileColor, profilePicture) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onSettingsSetCompletion(err);
                }
            });
        } else {
            target.post(new Runnable() {
                public void run() {
                    completion.onSettingsSetCompletion(null);
                }
            });
        }
    }

    private void handleSettingsGet(String handle,
                                   Handler target,
                                   final GpsTrackerSettingsGetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    // On failure the completion receives zeros and a null picture in place of
                    // settings.
                    completion.onSettingsGetCompletion(err, 0, 0, 0, null);
                }
            });
            cleanup();
            return;
        }
        // The values read afterwards come from onCtrlSettingsGet. These four fields are not
        // cleared beforehand, unlike the other getters' _temp fields.
        if (FrontendGpsTracker.CtrlSettingsGet(_ctxCtrl, handle, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onSettingsGetCompletion(err, 0, 0, 0, null);
                }
            });
        } else {
            final int callMode = _tempCallMode;
            final int operationMode = _tempOperationMode;
            final int profileColor = _tempProfileColor;
            final String profilePicture = _tempProfilePicture;
            target.post(new Runnable() {
                public void run() {
                    completion.onSettingsGetCompletion(
                            null, callMode, operationMode, profileColor, profilePicture);
                }
            });
        }
    }

    private void handleGeoFenceSet(String handle,
                                   ArrayList<GpsTrackerGeoFenceItem> geoFences,
                                   Handler target,
                                   final GpsTrackerGeoFenceSetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onGeoFenceSetCompletion(err);
                }
            });
            cleanup();
            return;
        }
        // Stored so that onCtrlGeoFenceSet, invoked from inside CtrlGeoFenceSet, can stream each
        // item back to native code.
        _tempGeoFenceList = geoFences;
        if (FrontendGpsTracker.CtrlGeoFenceSet(_ctxCtrl, handle, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onGeoFenceSetCompletion(err);
                }
            });
        } else {
            target.post(new Runnable() {
                public void run() {
                    completion.onGeoFenceSetCompletion(null);
                }
            });
        }
    }

    private void handleGeoFenceGet(String handle,
                                   Handler target,
                                   final GpsTrackerGeoFenceGetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onGeoFenceGetCompletion(err, null);
                }
            });
            cleanup();
            return;
        }
        // Replaces any list left from an earlier set or get, so the result contains only fences
        // reported by this call.
        _tempGeoFenceList = new ArrayList<>();
        if (FrontendGpsTracker.CtrlGeoFenceGet(_ctxCtrl, handle, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onGeoFenceGetCompletion(err, null);
                }
            });
        } else {
            final ArrayList<GpsTrackerGeoFenceItem> geoFenceList = _tempGeoFenceList;
            target.post(new Runnable() {
                public void run() {
                    completion.onGeoFenceGetCompletion(null, geoFenceList);
                }
            });
        }
    }

    private void handleContactSet(String handle,
                                  ArrayList<GpsTrackerContactItem> contacts,
                                  Handler target,
                                  final GpsTrackerContactSetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onContactSetCompletion(err);
                }
            });
            cleanup();
            return;
        }
        // Stored so that onCtrlContactSet, called during CtrlContactSet, can push each contact
        // through CtrlContactSetOne.
        _tempContactList = contacts;
        if (FrontendGpsTracker.CtrlContactSet(_ctxCtrl, handle, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onContactSetCompletion(err);
                }
            });
        } else {
            target.post(new Runnable() {
                public void run() {
                    completion.onContactSetCompletion(null);
                }
            });
        }
    }

    private void handleContactGet(String handle,
                                  Handler target,
                                  final GpsTrackerContactGetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onContactGetCompletion(err, null);
                }
            });
            cleanup();
            return;
        }
        // Fresh list for this call; onCtrlContactGet appends one item per reported contact.
        _tempContactList = new ArrayList<>();
        if (FrontendGpsTracker.CtrlContactGet(_ctxCtrl, handle, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onContactGetCompletion(err, null);
                }
            });
        } else {
            final ArrayList<GpsTrackerContactItem> contactList = _tempContactList;
            target.post(new Runnable() {
                public void run() {
                    completion.onContactGetCompletion(null, contactList);
                }
            });
        }
    }

    private void handleAuxModelGet(Handler target,
                                   final GpsTrackerAuxModelGetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onAuxModelGetCompletion(err, null);
                }
            });
            cleanup();
            return;
        }
        // Filled by onCtrlAuxModelGet; an empty list on success means no models were reported.
        _tempAuxModelList = new ArrayList<>();
        if (FrontendGpsTracker.CtrlAuxModelGet(_ctxCtrl, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onAuxModelGetCompletion(err, null);
                }
            });
        } else {
            final ArrayList<GpsTrackerAuxModelItem> auxModelList = _tempAuxModelList;
            target.post(new Runnable() {
                public void run() {
                    completion.onAuxModelGetCompletion(null, auxModelList);
                }
            });
        }
    }

    private void handleAuxApnGet(Handler target,
                                 final GpsTrackerAuxApnGetCompletion completion) {
        if (login() == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onAuxApnGetCompletion(err, null);
                }
            });
            cleanup();
            return;
        }
        // Filled by onCtrlAuxApnGet during CtrlAuxApnGet and captured as apnList afterwards.
        _tempAuxApnList = new ArrayList<>();
        if (FrontendGpsTracker.CtrlAuxApnGet(_ctxCtrl, this) == false) {
            final String err = getError();
            target.post(new Runnable() {
                public void run() {
                    completion.onAuxApnGetCompletion(err, null);
                }
            });
        } else {
            final ArrayList<GpsTrackerAuxApnItem> apnList = _tempAuxApnList;
            target.post(new Runnable() {
                public void run() {
                    completion.onAuxApnGetCompletion(null, apnList);
                }
            });
        }
    }

    /**
     * Safe to call repeatedly. Resetting the handle to 0 prevents a second CtrlDestroy on the same
     * handle and makes the next login() create a new context.
     */
    private void cleanup() {
        if (_ctxCtrl != 0)
            FrontendGpsTracker.CtrlDestroy(_ctxCtrl);
        _ctxCtrl = 0;
    }

    /**
     * Returns true at once if a context exists, so tasks after the first reuse the session without
     * authenticating again. Only a missing context triggers CtrlInit and CtrlLogin.
     */
    private boolean login() {
        if (_ctxCtrl == 0) {
            // If CtrlInit returns 0 the handle stays 0, so getError() cannot query it and reports
            // "Unknown error".
            _ctxCtrl = FrontendGpsTracker.CtrlInit(_production);
            if (_ctxCtrl == 0)
                return false;
            // On login failure the handle is left non-zero so that getError() can read the native
            // message. Every caller then invokes cleanup().
            if (FrontendGpsTracker.CtrlLogin(_ctxCtrl, _username, _password) == false)
                return false;
        }
        return true;
    }

    /**
     * Queries CtrlError only when a context exists and treats an empty message like a missing one.
     * For example, a null or "" result becomes "Unknown error", so completions never receive null
     * or an empty string as an error.
     */
    private String getError() {
        String err = null;
        if (_ctxCtrl != 0) {
            err = FrontendGpsTracker.CtrlError(_ctxCtrl);
            if (err != null && err.length() <= 0)
                err = null;
        }
        return (err != null ? err : "Unknown error");
    }


    // FrontendGpsTrackerCtrlDeviceCreateCb
    public void onCtrlDeviceCreate(String handle) {
        // Called during CtrlDeviceCreate; the handler reads the value after the native call
        // returns.
        _tempHandle = handle;
    }


    // FrontendGpsTrackerCtrlDeviceGetCb
    public void onCtrlDeviceGet(String handle,
                                String name,
                                String imei,
                                String phone,
                                String identifierModel,
                                int type,
                                int state,
                                String identifierApn,
                                int callMode,
                                int operationMode,
                                int profileColor,
                                long dateFrom,
                                long dateTo,
                                String profilePicture,
                                String note) {
        // Called once per device matched by the filters, and each call appends one item to the
        // list prepared by handleDeviceGet.
        GpsTrackerDeviceItem item = new GpsTrackerDeviceItem(
                handle, name, imei, phone,
                identifierModel, type, state, identifierApn,
                callMode, operationMode, profileColor,
                dateFrom, dateTo, profilePicture, note);
        _tempDeviceList.add(item);
    }


    // FrontendGpsTrackerCtrlHistoryGetCb
    public void onCtrlHistoryGet(int type,
                                 int kind,
                                 int status,
                                 String data,
                                 long dateRecorded) {
        // One call per history entry, appended to the list that handleHistoryGet allocated just
        // before the native call.
        GpsTrackerHistoryItem item = new GpsTrackerHistoryItem(
                type, kind, status, data, dateRecorded);
        _tempHistoryList.add(item);
    }


    // FrontendGpsTrackerCtrlHistoryRangeCb
    public void onCtrlHistoryRange(long dateRecordedFrom, long dateRecordedTo) {
        // Stores both bounds for handleHistoryRange; if this is never called, the handler reports
        // the zeros it set beforehand.
        _tempDateRecordedFrom = dateRecordedFrom;
        _tempDateRecordedTo = dateRecordedTo;
    }


    // FrontendGpsTrackerCtrlSettingsGetCb
    public void onCtrlSettingsGet(int callMode,
                                  int operationMode,
                                  int profileColor,
                                  String profilePicture) {
        // Overwrites all four settings fields together, so handleSettingsGet reads them as one
        // consistent set.
        _tempCallMode = callMode;
        _tempOperationMode = operationMode;
        _tempProfileColor = profileColor;
        _tempProfilePicture = profilePicture;
    }


    // FrontendGpsTrackerCtrlGeoFenceSetCb
    public void onCtrlGeoFenceSet(long ctx) {
        // Invoked by CtrlGeoFenceSet with its own context value, which is passed back to
        // CtrlGeoFenceSetOne instead of _ctxCtrl. Items are sent in list order, and an empty list
        // sends none.
        for (int i = 0; i < _tempGeoFenceList.size(); i++) {
            GpsTrackerGeoFenceItem item = _tempGeoFenceList.get(i);
            FrontendGpsTracker.CtrlGeoFenceSetOne(ctx,
                    item.getType(),
                    item.getName(),
                    item.getLatitude(),
                    item.getLongtitude(),
                    item.getRadius(),
                    item.getSmsAlarm());
        }
    }


    // FrontendGpsTrackerCtrlGeoFenceGetCb
    public void onCtrlGeoFenceGet(int type,
                                  String name,
                                  int latitude,
                                  int longtitude,
                                  int radius,
                                  boolean smsAlarm) {
        // Builds one item per reported fence, keeping the int coordinates and radius exactly as
        // the native side gives them.
        GpsTrackerGeoFenceItem item = new GpsTrackerGeoFenceItem(
                type, name, latitude, longtitude, radius, smsAlarm);
        _tempGeoFenceList.add(item);
    }


    // FrontendGpsTrackerCtrlContactSetCb
    public void onCtrlContactSet(long ctx) {
        // Same streaming as the geofence set: one CtrlContactSetOne call per list entry, using the
        // ctx handed in by the native side.
        for (int i = 0; i < _tempContactList.size(); i++) {
            GpsTrackerContactItem item = _tempContactList.get(i);
            FrontendGpsTracker.CtrlContactSetOne(ctx,
                    item.getType(),
                    item.getName(),
                    item.getPhone());
        }
    }


    // FrontendGpsTrackerCtrlContactGetCb
    public void onCtrlContactGet(int type, String name, String phone) {
        // Appends each reported contact to the list allocated by handleContactGet.
        GpsTrackerContactItem item = new GpsTrackerContactItem(
                type, name, phone);
        _tempContactList.add(item);
    }


    // FrontendGpsTrackerCtrlAuxModelGetCb
    public void onCtrlAuxModelGet(String model,
                                  String description,
                                  int flags,
                                  int ports,
                                  int inputs,
                                  int outputs) {
        // One call per model; the flags and the port, input and output counts are stored as the
        // native side gives them.
        GpsTrackerAuxModelItem item = new GpsTrackerAuxModelItem(
                model, description, flags, ports, inputs, outputs);
        _tempAuxModelList.add(item);
    }


    // FrontendGpsTrackerCtrlAuxApnGetCb
    public void onCtrlAuxApnGet(String name,
                                String apn,
                                String username,
                                String password,
                                String server,
                                String port) {
        // One call per APN entry, appended to the list handleAuxApnGet created before calling
        // CtrlAuxApnGet.
        GpsTrackerAuxApnItem item = new GpsTrackerAuxApnItem(
                name, apn, username, password, server, port);
        _tempAuxApnList.add(item);
    }

}
