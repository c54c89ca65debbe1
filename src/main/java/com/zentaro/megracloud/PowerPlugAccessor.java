/*
 * Wraps a native power-plug control library in asynchronous Java requests for devices, sockets,
 * groups, schedules, assignments and the lookup lists of models and time zones. Each public
 * request checks its required arguments on the caller's thread and then queues a task on a
 * single-thread executor, so the handlers run one at a time in submission order and share the
 * native context handle and the temporary result fields without overlapping. A handler first
 * ensures a session through login(), which creates a native context and logs in with the stored
 * credentials only when none exists, and then calls the native operation with this object as the
 * callback sink. The callbacks fill or read the temporary fields, and the handler copies the
 * result into final locals and posts the completion to the caller's Handler, with a null error on
 * success and an error text otherwise. A failed login destroys the context so the next request
 * starts over, while a failed operation keeps the session.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendPowerPlug;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlAuxModelGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlAuxTimeZoneGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlDeviceCreateCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlDeviceGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupAssignmentGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupAssignmentSetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupCreateCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupScheduleGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupScheduleSetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupSettingsGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketAssignmentGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketAssignmentSetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketScheduleGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketScheduleSetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketSettingsGetCb;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements every native callback interface itself, so a single instance is passed as the sink to
 * each native call; all callbacks share the instance's temporary fields, which holds together only
 * because every handler runs on the one queue thread.
 */
public class PowerPlugAccessor implements
        FrontendPowerPlugCtrlDeviceCreateCb,
        FrontendPowerPlugCtrlDeviceGetCb,
        FrontendPowerPlugCtrlSocketGetCb,
        FrontendPowerPlugCtrlSocketSettingsGetCb,
        FrontendPowerPlugCtrlSocketScheduleSetCb,
        FrontendPowerPlugCtrlSocketScheduleGetCb,
        FrontendPowerPlugCtrlSocketAssignmentSetCb,
        FrontendPowerPlugCtrlSocketAssignmentGetCb,
        FrontendPowerPlugCtrlGroupCreateCb,
        FrontendPowerPlugCtrlGroupGetCb,
        FrontendPowerPlugCtrlGroupSettingsGetCb,
        FrontendPowerPlugCtrlGroupScheduleSetCb,
        FrontendPowerPlugCtrlGroupScheduleGetCb,
        FrontendPowerPlugCtrlGroupAssignmentSetCb,
        FrontendPowerPlugCtrlGroupAssignmentGetCb,
        FrontendPowerPlugCtrlAuxModelGetCb,
        FrontendPowerPlugCtrlAuxTimeZoneGetCb
{
    /**
     * Passed to CtrlInit each time a new context is created, so it applies to every session this
     * instance opens, including ones re-created after logout or a failed login.
     */
    private boolean _production;
    /**
     * One worker thread; every handler and every read or write of the fields below happens in
     * tasks on it, which is why none of them are guarded by locks.
     */
    private ExecutorService _queue;
    /**
     * Native context handle, where 0 means no session; login() sets it, cleanup() destroys it and
     * resets it to 0, and every native operation receives it.
     */
    private long _ctxCtrl;
    /**
     * Written only by handleSetCredentials and read by login() when a new context is created; null
     * until credentials have been set.
     */
    private String _username;
    private String _password;
    private String _tempHandle;                 //for FrontendPowerPlugCtrlDeviceCreateCb
    private String _tempSecretKey;              //for FrontendPowerPlugCtrlDeviceCreateCb
    private String _tempSubAddresses;           //for FrontendPowerPlugCtrlDeviceCreateCb
    /**
     * Replaced by a new list at the start of each device query instead of being cleared, so a list
     * already handed to a completion is not changed by a later query.
     */
    private ArrayList<PowerPlugDeviceItem> _tempDeviceList;                                                 //for FrontendPowerPlugCtrlDeviceGetCb
    private ArrayList<PowerPlugSocketItem> _tempSocketList;                                                 //for FrontendPowerPlugCtrlSocketGetCb
    private String _tempSocketTimeZone;                                                                     //for FrontendPowerPlugCtrlSocketSettingsGetCb
    private String _tempSocketProfilePicture;                                                               //for FrontendPowerPlugCtrlSocketSettingsGetCb
    /**
     * Holds the caller's list while a socket schedule is being sent, or a new list being filled
     * while one is being read; tasks run one at a time, so the two uses never overlap.
     */
    private ArrayList<PowerPlugSocketScheduleItem> _tempSocketScheduleList;                                 //for FrontendPowerPlugCtrlSocketScheduleSetCb and FrontendPowerPlugCtrlSocketScheduleGetCb
    /**
     * Shared by the set and get socket assignment paths in the same way: the caller's list when
     * sending, a new list when reading.
     */
    private ArrayList<String> _tempGroupSubAddresses;                                                       //for FrontendPowerPlugCtrlSocketAssignmentSetCb and FrontendPowerPlugCtrlSocketAssignmentGetCb
    private String _tempSubAddress;             //for FrontendPowerPlugCtrlGroupCreateCb
    private ArrayList<PowerPlugGroupItem> _tempGroupList;                                                   //for FrontendPowerPlugCtrlGroupGetCb
    private String _tempGroupTimeZone;                                                                      //for FrontendPowerPlugCtrlGroupSettingsGetCb
    private String _tempGroupProfilePicture;                                                                //for FrontendPowerPlugCtrlGroupSettingsGetCb
    /**
     * Shared by the set and get group schedule paths: the caller's list when sending, a new list
     * when reading.
     */
    private ArrayList<PowerPlugGroupScheduleItem> _tempGroupScheduleList;                                   //for FrontendPowerPlugCtrlGroupScheduleSetCb and FrontendPowerPlugCtrlGroupScheduleGetCb
    /**
     * Shared by the set and get group assignment paths: the caller's list when sending, a new list
     * when reading.
     */
    private ArrayList<String> _tempSocketSubAddresses;                                                      //for FrontendPowerPlugCtrlGroupAssignmentSetCb and FrontendPowerPlugCtrlGroupAssignmentGetCb
    private ArrayList<PowerPlugAuxModelItem> _tempAuxModelList;                                             //for FrontendPowerPlugCtrlAuxModelGetCb
    private ArrayList<PowerPlugAuxTimeZoneItem> _tempAuxTimeZoneList;                                       //for FrontendPowerPlugCtrlAuxTimeZoneGetCb

    /**
     * Creates the queue with one thread, so requests coming from any thread are serialized; no
     * native work happens here, and no session exists until the first request that reaches
     * login().
     */
    public PowerPlugAccessor(boolean production) {
        _production = production;
        _queue = Executors.newSingleThreadExecutor();
        _ctxCtrl = 0;

        _username = null;
        _password = null;

        _tempHandle = null;
        _tempSecretKey = null;
        _tempSubAddresses = null;
        _tempDeviceList = null;
        _tempSocketList = null;
        _tempSocketTimeZone = null;
        _tempSocketProfilePicture = null;
        _tempSocketScheduleList = null;
        _tempGroupSubAddresses = null;
        _tempSubAddress = null;
        _tempGroupList = null;
        _tempGroupTimeZone = null;
        _tempGroupProfilePicture = null;
        _tempGroupScheduleList = null;
        _tempSocketSubAddresses = null;
        _tempAuxModelList = null;
        _tempAuxTimeZoneList = null;
    }

    /**
     * Drains the queue before cleanup(), so no queued handler can use the native context after it
     * has been destroyed; if the wait is interrupted the stack trace is printed and cleanup()
     * still runs.
     */
    @Override
    protected void finalize() {
        _queue.shutdown();  //accept no new tasks; already submitted ones still run
        try {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);  //wait until all submitted tasks have finished
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cleanup();
    }

    /**
     * Only the null checks run on the calling thread; the credentials take effect when the queued
     * task runs. Because the queue is first in, first out, calling this before login() or any
     * request from the same thread makes that request use them.
     */
    public void setCredentials(final String username, final String password) {
        Objects.requireNonNull(username);
        Objects.requireNonNull(password);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSetCredentials(username, password);
            }
        });
    }

    /**
     * Queues a forced fresh login: unlike the other requests, which reuse an existing session,
     * handleLogin always drops the current context first. The result comes back through
     * completion, posted to target.
     */
    public void login(final Handler target, final PowerPlugLoginCompletion completion) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleLogin(target, completion);
            }
        });
    }

    /**
     * Queues dropping the session; the stored credentials are kept, so later requests can still
     * log in without calling setCredentials again.
     */
    public void logout(final Handler target, final PowerPlugLogoutCompletion completion) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleLogout(target, completion);
            }
        });
    }

    /**
     * Queues creation of a device from name, mac and identifierModel, all required; the new
     * handle, secret key and sub addresses come back through the completion.
     */
    public void deviceCreate(final String name, final String mac, final String identifierModel, final Handler target, final PowerPlugDeviceCreateCompletion completion) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(mac);
        Objects.requireNonNull(identifierModel);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleDeviceCreate(name, mac, identifierModel, target, completion);
            }
        });
    }

    /**
     * latitude and longitude are plain ints passed unchanged to the native update; no range check
     * happens on the Java side.
     */
    public void deviceUpdate(final String handle, final int latitude, final int longitude, final Handler target, final PowerPlugDeviceUpdateCompletion completion) {
        Objects.requireNonNull(handle);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleDeviceUpdate(handle, latitude, longitude, target, completion);
            }
        });
    }

    public void deviceDelete(final String handle, final Handler target, final PowerPlugDeviceDeleteCompletion completion) {
        Objects.requireNonNull(handle);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleDeviceDelete(handle, target, completion);
            }
        });
    }

    /**
     * filterByHandle is not null-checked and reaches CtrlDeviceGet as given; only target and
     * completion are required.
     */
    public void deviceGet(final String filterByHandle, final Handler target, final PowerPlugDeviceGetCompletion completion) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleDeviceGet(filterByHandle, target, completion);
            }
        });
    }

    /**
     * Queues renaming the socket identified by subAddress; both strings are required.
     */
    public void socketUpdate(final String subAddress, final String name, final Handler target, final PowerPlugSocketUpdateCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(name);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketUpdate(subAddress, name, target, completion);
            }
        });
    }

    /**
     * Both filters are left unchecked and may be null; they pass unchanged to CtrlSocketGet.
     */
    public void socketGet(final String filterBySubAddress, final String filterByName, final Handler target, final PowerPlugSocketGetCompletion completion) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketGet(filterBySubAddress, filterByName, target, completion);
            }
        });
    }

    /**
     * timeZone is not null-checked, unlike profilePicture; both reach CtrlSocketSettingsSet as
     * given.
     */
    public void socketSettingsSet(final String subAddress, final String timeZone, final String profilePicture, final Handler target, final PowerPlugSocketSettingsSetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(profilePicture);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketSettingsSet(subAddress, timeZone, profilePicture, target, completion);
            }
        });
    }

    /**
     * Queues reading the time zone and profile picture of one socket; they come back as the two
     * values of the completion.
     */
    public void socketSettingsGet(final String subAddress, final Handler target, final PowerPlugSocketSettingsGetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketSettingsGet(subAddress, target, completion);
            }
        });
    }

    /**
     * The schedule list is kept by reference, not copied, and is read item by item on the queue
     * thread when the native callback runs, so the caller should leave it unchanged until the
     * completion arrives.
     */
    public void socketScheduleSet(final String subAddress, final ArrayList<PowerPlugSocketScheduleItem> schedule, final Handler target, final PowerPlugSocketScheduleSetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(schedule);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketScheduleSet(subAddress, schedule, target, completion);
            }
        });
    }

    /**
     * Queues reading one socket's schedule; the completion receives a list built from the entries
     * the native side reports.
     */
    public void socketScheduleGet(final String subAddress, final Handler target, final PowerPlugSocketScheduleGetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketScheduleGet(subAddress, target, completion);
            }
        });
    }

    /**
     * groupSubAddresses is kept by reference and read on the queue thread during the native
     * callback, so it should stay unchanged until the completion arrives.
     */
    public void socketAssignmentSet(final String subAddress, final ArrayList<String> groupSubAddresses, final Handler target, final PowerPlugSocketAssignmentSetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(groupSubAddresses);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketAssignmentSet(subAddress, groupSubAddresses, target, completion);
            }
        });
    }

    /**
     * Queues reading which group sub addresses a socket is assigned to.
     */
    public void socketAssignmentGet(final String subAddress, final Handler target, final PowerPlugSocketAssignmentGetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketAssignmentGet(subAddress, target, completion);
            }
        });
    }

    /**
     * requestedPower is passed unchanged to CtrlSocketControl; the completion carries only an
     * error or null.
     */
    public void socketControl(final String subAddress, final boolean requestedPower, final Handler target, final PowerPlugSocketControlCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSocketControl(subAddress, requestedPower, target, completion);
            }
        });
    }

    /**
     * Queues creation of a group; the completion receives the sub address reported for the new
     * group.
     */
    public void groupCreate(final String name, final Handler target, final PowerPlugGroupCreateCompletion completion) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupCreate(name, target, completion);
            }
        });
    }

    /**
     * Queues renaming the group identified by subAddress; both strings are required.
     */
    public void groupUpdate(final String subAddress, final String name, final Handler target, final PowerPlugGroupUpdateCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(name);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupUpdate(subAddress, name, target, completion);
            }
        });
    }

    /**
     * Queues deleting the group identified by subAddress.
     */
    public void groupDelete(final String subAddress, final Handler target, final PowerPlugGroupDeleteCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupDelete(subAddress, target, completion);
            }
        });
    }

    /**
     * Both filters are left unchecked and may be null; they pass unchanged to CtrlGroupGet.
     */
    public void groupGet(final String filterBySubAddress, final String filterByName, final Handler target, final PowerPlugGroupGetCompletion completion) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupGet(filterBySubAddress, filterByName, target, completion);
            }
        });
    }

    /**
     * timeZone is not null-checked, unlike profilePicture; both reach CtrlGroupSettingsSet as
     * given.
     */
    public void groupSettingsSet(final String subAddress, final String timeZone, final String profilePicture, final Handler target, final PowerPlugGroupSettingsSetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(profilePicture);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupSettingsSet(subAddress, timeZone, profilePicture, target, completion);
            }
        });
    }

    /**
     * Queues reading the time zone and profile picture of one group.
     */
    public void groupSettingsGet(final String subAddress, final Handler target, final PowerPlugGroupSettingsGetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupSettingsGet(subAddress, target, completion);
            }
        });
    }

    /**
     * The schedule list is kept by reference and read on the queue thread during the native
     * callback, so it should stay unchanged until the completion arrives.
     */
    public void groupScheduleSet(final String subAddress, final ArrayList<PowerPlugGroupScheduleItem> schedule, final Handler target, final PowerPlugGroupScheduleSetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(schedule);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupScheduleSet(subAddress, schedule, target, completion);
            }
        });
    }

    /**
     * Queues reading one group's schedule into a list for the completion.
     */
    public void groupScheduleGet(final String subAddress, final Handler target, final PowerPlugGroupScheduleGetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupScheduleGet(subAddress, target, completion);
            }
        });
    }

    /**
     * socketSubAddresses is kept by reference and read on the queue thread during the native
     * callback, so it should stay unchanged until the completion arrives.
     */
    public void groupAssignmentSet(final String subAddress, final ArrayList<String> socketSubAddresses, final Handler target, final PowerPlugGroupAssignmentSetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(socketSubAddresses);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupAssignmentSet(subAddress, socketSubAddresses, target, completion);
            }
        });
    }

    /**
     * Queues reading which socket sub addresses belong to a group.
     */
    public void groupAssignmentGet(final String subAddress, final Handler target, final PowerPlugGroupAssignmentGetCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupAssignmentGet(subAddress, target, completion);
            }
        });
    }

    /**
     * requestedPower is passed unchanged to CtrlGroupControl for the whole group.
     */
    public void groupControl(final String subAddress, final boolean requestedPower, final Handler target, final PowerPlugGroupControlCompletion completion) {
        Objects.requireNonNull(subAddress);
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGroupControl(subAddress, requestedPower, target, completion);
            }
        });
    }

    /**
     * Takes no input; every call queries the native side again, since nothing is cached between
     * calls.
     */
    public void auxModelGet(final Handler target, final PowerPlugAuxModelGetCompletion completion) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleAuxModelGet(target, completion);
            }
        });
    }

    /**
     * Takes no input; every call queries the native side again and builds a new list.
     */
    public void auxTimeZoneGet(final Handler target, final PowerPlugAuxTimeZoneGetCompletion completion) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(completion);

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleAuxTimeZoneGet(target, completion);
            }
        });
    }

    /**
     * Equal credentials keep the current session: setting ("a", "b") twice leaves _ctxCtrl alone
     * the second time. While _username is still null, equals returns false, so the first call
     * always stores the pair.
     */
    private void handleSetCredentials(final String username, final String password) {
        if (username.equals(_username) && password.equals(_password))
            return;

        cleanup();      //any active session is invalid after setting new credentials
        _username = username;
        _password = password;
    }

    /**
     * Does its own login and completion handling, so a caller can learn whether the stored
     * credentials work before sending any other request.
     */
    private void handleLogin(final Handler handler, final PowerPlugLoginCompletion completion) {
        cleanup();      //drop any existing session before logging in anew

        if (!login()) {
            // The error text is read before cleanup(), because getError() needs the live context;
            // once the handle is reset to 0 it can only return "Unknown error".
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLoginCompletion(error);
                }
            });
            // Destroys the context that login() leaves allocated when CtrlInit succeeded but
            // CtrlLogin failed; otherwise the next login() would see a non-zero handle and treat
            // it as a session.
            cleanup();
            return;
        }

        // Handler.post runs the completion on the Handler's thread, not on the queue thread; a
        // null error signals success.
        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onLoginCompletion(null);
            }
        });
    }

    private void handleLogout(final Handler handler, final PowerPlugLogoutCompletion completion) {
        cleanup();      //only the local session is dropped; the next request logs in again

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onLogoutCompletion(null);
            }
        });
    }

    private void handleDeviceCreate(final String name, final String mac, final String identifierModel, final Handler handler, final PowerPlugDeviceCreateCompletion completion) {
        // login() reuses an existing session and only initializes and logs in when _ctxCtrl is 0;
        // every handler below begins with this same check.
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceCreateCompletion(error, null, null, null);
                }
            });
            // Same reason as in handleLogin: a half-created context is destroyed so the next
            // request retries init and login from scratch.
            cleanup();
            return;
        }

        // Reset so that if the native call succeeds without invoking onCtrlDeviceCreate, the
        // completion gets nulls rather than values left from an earlier create.
        _tempHandle = null;
        _tempSecretKey = null;
        _tempSubAddresses = null;

        // Passes this as the callback sink and reads the fields only after the call returns, so
        // the result depends on onCtrlDeviceCreate having run by then. A failure here keeps the
        // session; only the error is reported.
        if (!FrontendPowerPlug.CtrlDeviceCreate(_ctxCtrl, name, mac, identifierModel, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceCreateCompletion(error, null, null, null);
                }
            });
            return;
        }

        // Copied into final locals because the anonymous Runnable can only capture effectively
        // final values, and the fields may be overwritten by the next queued task before the
        // Handler runs the completion.
        final String handle = _tempHandle;
        final String secretKey = _tempSecretKey;
        final String subAddresses = _tempSubAddresses;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onDeviceCreateCompletion(null, handle, secretKey, subAddresses);
            }
        });
    }

    /**
     * Needs no callback: the boolean returned by the native update alone decides between the error
     * and the success completion.
     */
    private void handleDeviceUpdate(final String handle, final int latitude, final int longitude, final Handler handler, final PowerPlugDeviceUpdateCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceUpdateCompletion(error);
                }
            });
            cleanup();
            return;
        }

        // Operation failure, unlike login failure, is not followed by cleanup(), so the session
        // stays open for later requests.
        if (!FrontendPowerPlug.CtrlDeviceUpdate(_ctxCtrl, handle, latitude, longitude)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceUpdateCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onDeviceUpdateCompletion(null);
            }
        });
    }

    /**
     * Follows the same shape as the update handler: login check, one native call, then one
     * completion with either the error or null.
     */
    private void handleDeviceDelete(final String handle, final Handler handler, final PowerPlugDeviceDeleteCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceDeleteCompletion(error);
                }
            });
            cleanup();
            return;
        }

        if (!FrontendPowerPlug.CtrlDeviceDelete(_ctxCtrl, handle)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceDeleteCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onDeviceDeleteCompletion(null);
            }
        });
    }

    private void handleDeviceGet(final String filterByHandle, final Handler handler, final PowerPlugDeviceGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceGetCompletion(error, null);
                }
            });
            cleanup();
            return;
        }

        // A new list per query; onCtrlDeviceGet appends one item per reported device, so a
        // successful query with no devices yields an empty list rather than null.
        _tempDeviceList = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlDeviceGet(_ctxCtrl, filterByHandle, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceGetCompletion(error, null);
                }
            });
            return;
        }

        // Captured before posting so the completion keeps this query's list even if a later query
        // replaces the field first.
        final ArrayList<PowerPlugDeviceItem> deviceList = _tempDeviceList;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onDeviceGetCompletion(null, deviceList);
            }
        });
    }

    /**
     * Renames a socket with a single native call and no callback; the returned boolean alone
     * selects the completion.
     */
    private void handleSocketUpdate(final String subAddress, final String name, final Handler handler, final PowerPlugSocketUpdateCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketUpdateCompletion(error);
                }
            });
            cleanup();
            return;
        }

        if (!FrontendPowerPlug.CtrlSocketUpdate(_ctxCtrl, subAddress, name)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketUpdateCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketUpdateCompletion(null);
            }
        });
    }

    private void handleSocketGet(final String filterBySubAddress, final String filterByName, final Handler handler, final PowerPlugSocketGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketGetCompletion(error, null);
                }
            });
            cleanup();
            return;
        }

        // A new list per query, filled by onCtrlSocketGet; on success with no matches the
        // completion receives an empty list.
        _tempSocketList = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlSocketGet(_ctxCtrl, filterBySubAddress, filterByName, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketGetCompletion(error, null);
                }
            });
            return;
        }

        final ArrayList<PowerPlugSocketItem> socketList = _tempSocketList;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketGetCompletion(null, socketList);
            }
        });
    }

    /**
     * Needs no callback; timeZone and profilePicture go straight to the native call.
     */
    private void handleSocketSettingsSet(final String subAddress, final String timeZone, final String profilePicture, final Handler handler, final PowerPlugSocketSettingsSetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketSettingsSetCompletion(error);
                }
            });
            cleanup();
            return;
        }

        if (!FrontendPowerPlug.CtrlSocketSettingsSet(_ctxCtrl, subAddress, timeZone, profilePicture)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketSettingsSetCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketSettingsSetCompletion(null);
            }
        });
    }

    private void handleSocketSettingsGet(final String subAddress, final Handler handler, final PowerPlugSocketSettingsGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketSettingsGet(error, null, null);
                }
            });
            cleanup();
            return;
        }

        // Reset so a success without onCtrlSocketSettingsGet firing reports nulls rather than an
        // earlier socket's settings.
        _tempSocketTimeZone = null;
        _tempSocketProfilePicture = null;

        if (!FrontendPowerPlug.CtrlSocketSettingsGet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketSettingsGet(error, null, null);
                }
            });
            return;
        }

        // Copied into final locals so the posted completion does not depend on fields that later
        // tasks may overwrite.
        final String socketTimeZone = _tempSocketTimeZone;
        final String socketPofilePicture = _tempSocketProfilePicture;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketSettingsGet(null, socketTimeZone, socketPofilePicture);
            }
        });
    }

    private void handleSocketScheduleSet(final String subAddress, final ArrayList<PowerPlugSocketScheduleItem> schedule, final Handler handler, final PowerPlugSocketScheduleSetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketScheduleSet(error);
                }
            });
            cleanup();
            return;
        }

        // Stores the caller's list so onCtrlSocketScheduleSet, called back with a native context,
        // can send each entry; an empty list sends no entries.
        _tempSocketScheduleList = schedule;

        if (!FrontendPowerPlug.CtrlSocketScheduleSet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketScheduleSet(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketScheduleSet(null);
            }
        });
    }

    private void handleSocketScheduleGet(final String subAddress, final Handler handler, final PowerPlugSocketScheduleGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketScheduleGet(error, null);
                }
            });
            cleanup();
            return;
        }

        // The same field now receives a new list that onCtrlSocketScheduleGet fills, one entry per
        // callback.
        _tempSocketScheduleList = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlSocketScheduleGet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketScheduleGet(error, null);
                }
            });
            return;
        }

        final ArrayList<PowerPlugSocketScheduleItem> socketScheduleList = _tempSocketScheduleList;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketScheduleGet(null, socketScheduleList);
            }
        });
    }

    private void handleSocketAssignmentSet(final String subAddress, final ArrayList<String> groupSubAddresses, final Handler handler, final PowerPlugSocketAssignmentSetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketAssignmentSet(error);
                }
            });
            cleanup();
            return;
        }

        // Stores the caller's list so onCtrlSocketAssignmentSet can send each group sub address in
        // list order.
        _tempGroupSubAddresses = groupSubAddresses;

        if (!FrontendPowerPlug.CtrlSocketAssignmentSet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketAssignmentSet(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketAssignmentSet(null);
            }
        });
    }

    private void handleSocketAssignmentGet(final String subAddress, final Handler handler, final PowerPlugSocketAssignmentGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketAssignmentGet(error, null);
                }
            });
            cleanup();
            return;
        }

        // A new list that onCtrlSocketAssignmentGet fills with one group sub address per callback.
        _tempGroupSubAddresses = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlSocketAssignmentGet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketAssignmentGet(error, null);
                }
            });
            return;
        }

        final ArrayList<String> groupSubAddresses = _tempGroupSubAddresses;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketAssignmentGet(null, groupSubAddresses);
            }
        });
    }

    /**
     * Switches one socket with a single native call; no result data comes back beyond success or
     * failure.
     */
    private void handleSocketControl(final String subAddress, final boolean requestedPower, final Handler handler, final PowerPlugSocketControlCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketControlCompletion(error);
                }
            });
            cleanup();
            return;
        }

        if (!FrontendPowerPlug.CtrlSocketControl(_ctxCtrl, subAddress, requestedPower)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSocketControlCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onSocketControlCompletion(null);
            }
        });
    }

    private void handleGroupCreate(final String name, final Handler handler, final PowerPlugGroupCreateCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupCreateCompletion(error, null);
                }
            });
            cleanup();
            return;
        }

        // Reset so a success without onCtrlGroupCreate firing reports a null sub address instead
        // of one from an earlier create.
        _tempSubAddress = null;

        if (!FrontendPowerPlug.CtrlGroupCreate(_ctxCtrl, name, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupCreateCompletion(error, null);
                }
            });
            return;
        }

        // Captured into a final local before posting, for the same reason as the device create
        // result.
        final String subAddress = _tempSubAddress;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupCreateCompletion(null, subAddress);
            }
        });
    }

    /**
     * Renames a group with a single native call and no callback.
     */
    private void handleGroupUpdate(final String subAddress, final String name, final Handler handler, final PowerPlugGroupUpdateCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupUpdateCompletion(error);
                }
            });
            cleanup();
            return;
        }

        if (!FrontendPowerPlug.CtrlGroupUpdate(_ctxCtrl, subAddress, name)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupUpdateCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupUpdateCompletion(null);
            }
        });
    }

    /**
     * Deletes a group with a single native call and no callback.
     */
    private void handleGroupDelete(final String subAddress, final Handler handler, final PowerPlugGroupDeleteCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupDeleteCompletion(error);
                }
            });
            cleanup();
            return;
        }

        if (!FrontendPowerPlug.CtrlGroupDelete(_ctxCtrl, subAddress)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupDeleteCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupDeleteCompletion(null);
            }
        });
    }

    private void handleGroupGet(final String filterBySubAddress, final String filterByName, final Handler handler, final PowerPlugGroupGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupGetCompletion(error, null);
                }
            });
            cleanup();
            return;
        }

        // A new list per query, filled by onCtrlGroupGet; an empty result on success is an empty
        // list, not null.
        _tempGroupList = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlGroupGet(_ctxCtrl, filterBySubAddress, filterByName, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupGetCompletion(error, null);
                }
            });
            return;
        }

        final ArrayList<PowerPlugGroupItem> groupList = _tempGroupList;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupGetCompletion(null, groupList);
            }
        });
    }

    /**
     * Needs no callback; timeZone and profilePicture go straight to the native call.
     */
    private void handleGroupSettingsSet(final String subAddress, final String timeZone, final String profilePicture, final Handler handler, final PowerPlugGroupSettingsSetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupSettingsSetCompletion(error);
                }
            });
            cleanup();
            return;
        }

        if (!FrontendPowerPlug.CtrlGroupSettingsSet(_ctxCtrl, subAddress, timeZone, profilePicture)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupSettingsSetCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupSettingsSetCompletion(null);
            }
        });
    }

    private void handleGroupSettingsGet(final String subAddress, final Handler handler, final PowerPlugGroupSettingsGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupSettingsGetCompletion(error, null, null);
                }
            });
            cleanup();
            return;
        }

        // Reset so a success without onCtrlGroupSettingsGet firing reports nulls rather than
        // another group's settings.
        _tempGroupTimeZone = null;
        _tempGroupProfilePicture = null;

        if (!FrontendPowerPlug.CtrlGroupSettingsGet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupSettingsGetCompletion(error, null, null);
                }
            });
            return;
        }

        final String groupTimeZone = _tempGroupTimeZone;
        final String groupPofilePicture = _tempGroupProfilePicture;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupSettingsGetCompletion(null, groupTimeZone, groupPofilePicture);
            }
        });
    }

    private void handleGroupScheduleSet(final String subAddress, final ArrayList<PowerPlugGroupScheduleItem> schedule, final Handler handler, final PowerPlugGroupScheduleSetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupScheduleSet(error);
                }
            });
            cleanup();
            return;
        }

        // Stores the caller's list so onCtrlGroupScheduleSet can send each entry with the context
        // it receives.
        _tempGroupScheduleList = schedule;

        if (!FrontendPowerPlug.CtrlGroupScheduleSet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupScheduleSet(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupScheduleSet(null);
            }
        });
    }

    private void handleGroupScheduleGet(final String subAddress, final Handler handler, final PowerPlugGroupScheduleGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupScheduleGet(error, null);
                }
            });
            cleanup();
            return;
        }

        // The same field now receives a new list that onCtrlGroupScheduleGet fills, one entry per
        // callback.
        _tempGroupScheduleList = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlGroupScheduleGet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupScheduleGet(error, null);
                }
            });
            return;
        }

        final ArrayList<PowerPlugGroupScheduleItem> groupScheduleList = _tempGroupScheduleList;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupScheduleGet(null, groupScheduleList);
            }
        });
    }

    private void handleGroupAssignmentSet(final String subAddress, final ArrayList<String> socketSubAddresses, final Handler handler, final PowerPlugGroupAssignmentSetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupAssignmentSet(error);
                }
            });
            cleanup();
            return;
        }

        // Stores the caller's list so onCtrlGroupAssignmentSet can send each socket sub address in
        // list order.
        _tempSocketSubAddresses = socketSubAddresses;

        if (!FrontendPowerPlug.CtrlGroupAssignmentSet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupAssignmentSet(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupAssignmentSet(null);
            }
        });
    }

    private void handleGroupAssignmentGet(final String subAddress, final Handler handler, final PowerPlugGroupAssignmentGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupAssignmentGet(error, null);
                }
            });
            cleanup();
            return;
        }

        // A new list that onCtrlGroupAssignmentGet fills with one socket sub address per callback.
        _tempSocketSubAddresses = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlGroupAssignmentGet(_ctxCtrl, subAddress, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupAssignmentGet(error, null);
                }
            });
            return;
        }

        final ArrayList<String> socketSubAddresses = _tempSocketSubAddresses;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupAssignmentGet(null, socketSubAddresses);
            }
        });
    }

    /**
     * Switches a whole group with a single native call; only success or failure comes back.
     */
    private void handleGroupControl(final String subAddress, final boolean requestedPower, final Handler handler, final PowerPlugGroupControlCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupControlCompletion(error);
                }
            });
            cleanup();
            return;
        }

        if (!FrontendPowerPlug.CtrlGroupControl(_ctxCtrl, subAddress, requestedPower)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGroupControlCompletion(error);
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onGroupControlCompletion(null);
            }
        });
    }

    private void handleAuxModelGet(final Handler handler, final PowerPlugAuxModelGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onAuxModelGetCompletion(error, null);
                }
            });
            cleanup();
            return;
        }

        // A new list per call, filled by onCtrlAuxModelGet with one item per reported model.
        _tempAuxModelList = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlAuxModelGet(_ctxCtrl, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onAuxModelGetCompletion(error, null);
                }
            });
            return;
        }

        final ArrayList<PowerPlugAuxModelItem> modelList = _tempAuxModelList;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onAuxModelGetCompletion(null, modelList);
            }
        });
    }

    private void handleAuxTimeZoneGet(final Handler handler, final PowerPlugAuxTimeZoneGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onAuxTimeZoneGetCompletion(error, null);
                }
            });
            cleanup();
            return;
        }

        // A new list per call, filled by onCtrlAuxTimeZoneGet with one item per reported time
        // zone.
        _tempAuxTimeZoneList = new ArrayList<>();

        if (!FrontendPowerPlug.CtrlAuxTimeZoneGet(_ctxCtrl, this)) {
            final String error = getError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completion.onAuxTimeZoneGetCompletion(error, null);
                }
            });
            return;
        }

        final ArrayList<PowerPlugAuxTimeZoneItem> timeZoneList = _tempAuxTimeZoneList;

        handler.post(new Runnable() {
            @Override
            public void run() {
                completion.onAuxTimeZoneGetCompletion(null, timeZoneList);
            }
        });
    }

    /**
     * Can be called repeatedly: when _ctxCtrl is already 0 nothing is destroyed, so handlers call
     * it without checking first; resetting to 0 is what tells login() that no session exists.
     */
    private void cleanup() {
        if (_ctxCtrl != 0)
            FrontendPowerPlug.CtrlDestroy(_ctxCtrl);
        _ctxCtrl = 0;
    }

    /**
     * Traced cases: with a non-zero handle it returns true at once without contacting the native
     * side; with 0 it runs CtrlInit, and if that yields 0 it returns false with the handle still
     * 0, so getError() reports "Unknown error".
     */
    private boolean login() {
        if (_ctxCtrl == 0) {
            // The assignment inside the condition stores the new handle before testing it, so a
            // later CtrlLogin and getError() both use it.
            if ((_ctxCtrl = FrontendPowerPlug.CtrlInit(_production)) == 0)
                return false;
            // On a failed login the handle stays non-zero, letting getError() read the native
            // error text; the caller must then call cleanup().
            if (!FrontendPowerPlug.CtrlLogin(_ctxCtrl, _username, _password))
                return false;
        }
        return true;
    }

    /**
     * Returns the native error for the current context, or "Unknown error" when there is no
     * context; callers never post a null error on a failure path.
     */
    private String getError() {
        if (_ctxCtrl != 0) {
            String error = FrontendPowerPlug.CtrlError(_ctxCtrl);
            // Covers both a null and an empty native message, so an empty string from the native
            // side is also reported as "Unknown error".
            if (error == null || error.length() <= 0)
                error = "Unknown error";
            return error;
        }
        return "Unknown error";
    }

    /**
     * Stores the three results for handleDeviceCreate, which reads them once CtrlDeviceCreate has
     * returned.
     */
    @Override
    public void onCtrlDeviceCreate(String handle, String secretKey, String subAddresses) {
        _tempHandle = handle;
        _tempSecretKey = secretKey;
        _tempSubAddresses = subAddresses;
    }

    /**
     * Appends to the list created by handleDeviceGet; the field is null before the first device
     * query, so this relies on being called only during that query.
     */
    @Override
    public void onCtrlDeviceGet(String handle, String name, String identifierModel, int latitude, int longitude, long createdAt, long updatedAt, String subAddresses) {
        _tempDeviceList.add(new PowerPlugDeviceItem(handle, name, identifierModel, latitude, longitude, createdAt, updatedAt, subAddresses));
    }

    /**
     * Appends one socket per call to the list created by handleSocketGet; all six values go into
     * the item unchanged.
     */
    @Override
    public void onCtrlSocketGet(String subAddress, String name, String model, boolean powerOn, boolean reachable, int signalStrength) {
        _tempSocketList.add(new PowerPlugSocketItem(subAddress, name, model, powerOn, reachable, signalStrength));
    }

    /**
     * Stores both values for handleSocketSettingsGet; if called more than once during a query, the
     * last call wins.
     */
    @Override
    public void onCtrlSocketSettingsGet(String timeZone, String profilePicture) {
        _tempSocketTimeZone = timeZone;
        _tempSocketProfilePicture = profilePicture;
    }

    /**
     * Walks the list stored by handleSocketScheduleSet in order and passes each item's fields,
     * together with the ctx received here, to CtrlSocketScheduleSetOne; with two entries, two
     * SetOne calls follow in list order.
     */
    @Override
    public void onCtrlSocketScheduleSet(long ctx) {
        for (int n = 0; n < _tempSocketScheduleList.size(); n++) {
            PowerPlugSocketScheduleItem item = _tempSocketScheduleList.get(n);
            FrontendPowerPlug.CtrlSocketScheduleSetOne(ctx, item.getName(), item.getDays(), item.getTime(), item.getAction(), item.getType(), item.getDateFrom(), item.getDateTo());
        }
    }

    /**
     * Appends one schedule entry per call to the list created by handleSocketScheduleGet.
     */
    @Override
    public void onCtrlSocketScheduleGet(String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
        _tempSocketScheduleList.add(new PowerPlugSocketScheduleItem(name, days, time, action, type, dateFrom, dateTo));
    }

    /**
     * Sends each group sub address from the list stored by handleSocketAssignmentSet, in order,
     * using the ctx received here.
     */
    @Override
    public void onCtrlSocketAssignmentSet(long ctx) {
        for (int n = 0; n < _tempGroupSubAddresses.size(); n++) {
            String subAddress = _tempGroupSubAddresses.get(n);
            FrontendPowerPlug.CtrlSocketAssignmentSetOne(ctx, subAddress);
        }
    }

    /**
     * Appends one group sub address per call to the list created by handleSocketAssignmentGet;
     * duplicates are kept as reported.
     */
    @Override
    public void onCtrlSocketAssignmentGet(String groupSubAddress) {
        _tempGroupSubAddresses.add(groupSubAddress);
    }

    /**
     * Stores the new group's sub address for handleGroupCreate to read after the native call
     * returns.
     */
    @Override
    public void onCtrlGroupCreate(String subAddress) {
        _tempSubAddress = subAddress;
    }

    /**
     * Appends one group summary per call, with its counts copied unchanged, to the list created by
     * handleGroupGet.
     */
    @Override
    public void onCtrlGroupGet(String subAddress, String name, int socketCount, int powerOnCount, int powerOffCount, int scheduleCount, int assignmentCount) {
        _tempGroupList.add(new PowerPlugGroupItem(subAddress, name, socketCount, powerOnCount, powerOffCount, scheduleCount, assignmentCount));
    }

    /**
     * Stores both values for handleGroupSettingsGet; if called more than once, the last call wins.
     */
    @Override
    public void onCtrlGroupSettingsGet(String timeZone, String profilePicture) {
        _tempGroupTimeZone = timeZone;
        _tempGroupProfilePicture = profilePicture;
    }

    /**
     * Walks the list stored by handleGroupScheduleSet in order and passes each item's fields with
     * the ctx received here to CtrlGroupScheduleSetOne.
     */
    @Override
    public void onCtrlGroupScheduleSet(long ctx) {
        for (int n = 0; n < _tempGroupScheduleList.size(); n++) {
            PowerPlugGroupScheduleItem item = _tempGroupScheduleList.get(n);
            FrontendPowerPlug.CtrlGroupScheduleSetOne(ctx, item.getName(), item.getDays(), item.getTime(), item.getAction(), item.getType(), item.getDateFrom(), item.getDateTo());
        }
    }

    /**
     * Appends one schedule entry per call to the list created by handleGroupScheduleGet.
     */
    @Override
    public void onCtrlGroupScheduleGet(String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
        _tempGroupScheduleList.add(new PowerPlugGroupScheduleItem(name, days, time, action, type, dateFrom, dateTo));
    }

    /**
     * Sends each socket sub address from the list stored by handleGroupAssignmentSet, in order,
     * using the ctx received here.
     */
    @Override
    public void onCtrlGroupAssignmentSet(long ctx) {
        for (int n = 0; n < _tempSocketSubAddresses.size(); n++) {
            String socketSubAddress = _tempSocketSubAddresses.get(n);
            FrontendPowerPlug.CtrlGroupAssignmentSetOne(ctx, socketSubAddress);
        }
    }

    /**
     * Appends one socket sub address per call to the list created by handleGroupAssignmentGet.
     */
    @Override
    public void onCtrlGroupAssignmentGet(String socketSubAddress) {
        _tempSocketSubAddresses.add(socketSubAddress);
    }

    /**
     * Appends one model per call to the list created by handleAuxModelGet, with supportLevel
     * copied unchanged.
     */
    @Override
    public void onCtrlAuxModelGet(String model, String description, int supportLevel) {
        _tempAuxModelList.add(new PowerPlugAuxModelItem(model, description, supportLevel));
    }

    /**
     * Appends one time zone per call to the list created by handleAuxTimeZoneGet.
     */
    @Override
    public void onCtrlAuxTimeZoneGet(String timeZone) {
        _tempAuxTimeZoneList.add(new PowerPlugAuxTimeZoneItem(timeZone));
    }
}
