/*
 * Wraps the native FrontendRedirector control API in an asynchronous interface. Each public method
 * checks its arguments and queues a task on a single-thread executor. The matching handle method
 * runs that task, calls the native function and posts the outcome to the caller's Android Handler.
 * All handle methods share one native context in _ctxCtrl, which login() creates and logs in
 * lazily with the stored credentials and which is reused across requests until cleanup() destroys
 * it. Native results arrive through the four onCtrl callbacks, which store them in the _temp
 * fields for the handler to copy out after the native call returns.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendRedirector;
import com.zentaro.megracloud.jni.FrontendRedirectorCtrlDeviceAccessCb;
import com.zentaro.megracloud.jni.FrontendRedirectorCtrlDeviceCreateCb;
import com.zentaro.megracloud.jni.FrontendRedirectorCtrlDeviceGetCb;
import com.zentaro.megracloud.jni.FrontendRedirectorCtrlDeviceLookupCb;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements the native callback interfaces itself and passes this to each native call, so results
 * land in its own _temp fields.
 */
public class RedirectorAccessor implements FrontendRedirectorCtrlDeviceCreateCb, FrontendRedirectorCtrlDeviceGetCb, FrontendRedirectorCtrlDeviceLookupCb, FrontendRedirectorCtrlDeviceAccessCb {

    /**
     * Passed to CtrlInit each time a new native context is created.
     */
    private boolean _production;
    /**
     * One worker thread, so queued requests run one at a time in submission order, and every
     * handle method touches _ctxCtrl and the result fields from this thread only.
     */
    private ExecutorService _queue;

    /**
     * Native context handle; 0 means none exists. Only login() sets it to a new context, and only
     * cleanup() destroys it and resets it to 0.
     */
    private long _ctxCtrl;
    /**
     * Read by login() only when it creates a new context; setCredentials with a different pair
     * destroys the current context so the next request logs in again.
     */
    private String _username;
    private String _password;
    /**
     * Result fields written by the callbacks during a native call and read by the handler right
     * after it returns; they only describe the request currently running on the queue thread.
     */
    private String _tempEndpoint;
    private String _tempPassword;
    private String _tempSsoSecretKey;
    private ArrayList<RedirectorDeviceItem> _tempDeviceList;
    private String _tempDeviceAddress;
    private boolean _tempDeviceTls;
    private String _tempAccessTicket;

    public RedirectorAccessor(boolean production) {

        this._production = production;
        this._queue = Executors.newSingleThreadExecutor();

        this._ctxCtrl = 0;

        this._username = null;
        this._password = null;

        this._tempEndpoint = null;
        this._tempPassword = null;
        this._tempSsoSecretKey = null;

        this._tempDeviceList = null;
        this._tempDeviceAddress = null;
        this._tempDeviceTls = false;
        this._tempAccessTicket = null;
    }

    /**
     * shutdown() lets already queued requests finish but accepts no new ones. The wait is
     * practically unbounded, and the native context is destroyed only afterwards, so no running
     * request loses its context mid-call.
     */
    @Override
    protected void finalize() {

        this._queue.shutdown();

        try {
            this._queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.cleanup();
    }

    public void setCredentials(String username, String password) {

        // Nulls are rejected here on the caller's thread, before anything is queued.
        Objects.requireNonNull(username);
        Objects.requireNonNull(password);

        // Applied on the queue thread, so the new pair affects requests submitted after this one
        // and never changes a request that is already running.
        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                RedirectorAccessor.this.handleSetCredentials(username, password);
            }
        });
    }
    /**
     * Forces a fresh session: the queued handler destroys any existing context before logging in.
     */
    public void login(Handler target, RedirectorLoginCompletion complete) {

        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                RedirectorAccessor.this.handleLogin(target, complete);
            }
        });
    }

    public void logout(Handler target, RedirectorLogoutCompletion complete) {

        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                RedirectorAccessor.this.handleLogout(target, complete);
            }
        });
    }

    public void deviceCreate(String name, String class_, String license, String probeUrl, String probeMarker, boolean requireSso, Handler target, RedirectorDeviceCreateCompletion complete) {

        Objects.requireNonNull(name);
        Objects.requireNonNull(class_);
        Objects.requireNonNull(license);
        Objects.requireNonNull(probeUrl);
        Objects.requireNonNull(probeMarker);
        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                RedirectorAccessor.this.handleDeviceCreate(name, class_, license, probeUrl, probeMarker, requireSso, target, complete);
            }
        });
    }

    public void deviceUpdate(String endpoint, String name, String class_, Handler target, RedirectorDeviceUpdateCompletion complete) {

        Objects.requireNonNull(endpoint);
        Objects.requireNonNull(name);
        Objects.requireNonNull(class_);
        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                RedirectorAccessor.this.handleDeviceUpdate(endpoint, name, class_, target, complete);
            }
        });
    }

    public void deviceDelete(String endpoint, Handler target, RedirectorDeviceDeleteCompletion complete) {

        Objects.requireNonNull(endpoint);
        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                RedirectorAccessor.this.handleDeviceDelete(endpoint, target, complete);
            }
        });
    }

    public void deviceGet(Handler target, RedirectorDeviceGetCompletion complete) {

        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                RedirectorAccessor.this.handleDeviceGet(target, complete);
            }
        });
    }

    public void deviceLookup(String endpoint, Handler target, RedirectorDeviceLookupCompletion complete) {

        Objects.requireNonNull(endpoint);
        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {
                RedirectorAccessor.this.handleDeviceLookup(endpoint, target, complete);
            }
        });
    }

    /**
     * Identical credentials keep the current session. Otherwise the context is destroyed so the
     * next request calls login() with the new pair. On the first call the stored values are null,
     * equals returns false, and the pair is stored.
     */
    private void handleSetCredentials(String username, String password) {

        if (username.equals(this._username) &&
            password.equals(this._password)) {

            return;
        }

        this.cleanup();

        this._username = username;
        this._password = password;
    }

    /**
     * Unlike the device handlers, this always starts without a context, so it logs in again even
     * when a session exists. The error is read before the second cleanup() because getError()
     * needs the context: if CtrlLogin fails, its message is reported; if CtrlInit returned 0, the
     * result is Unknown error.
     */
    private void handleLogin(Handler target, RedirectorLoginCompletion complete) {

        this.cleanup();

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onLoginCompletion(error);
                }
            });

            // Without this, login() would see a nonzero context on the next request and skip
            // CtrlLogin.
            this.cleanup();
        }
        else {

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onLoginCompletion(null);
                }
            });
        }
    }

    /**
     * Only destroys the local native context; no native logout call is made, and the completion
     * always receives a null error.
     */
    private void handleLogout(Handler target, RedirectorLogoutCompletion complete) {

        this.cleanup();

        target.post(new Runnable() {
            @Override
            public void run() {
                complete.onLogoutCompletion(null);
            }
        });
    }

    /**
     * Device handlers share this pattern. They first ensure a session through login(); if that
     * fails, they report the error and destroy the context. If the native operation itself then
     * fails, they report the error but keep the session for later requests.
     */
    private void handleDeviceCreate(String name, String class_, String license, String probeUrl, String probeMarker, boolean requireSso, Handler target, RedirectorDeviceCreateCompletion complete) {

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceCreateCompletion(error, null, null, null);
                }
            });

            this.cleanup();

            return;
        }

        // Cleared so that a successful call whose callback stored nothing reports nulls rather
        // than values from an earlier create.
        this._tempEndpoint = null;
        this._tempPassword = null;
        this._tempSsoSecretKey = null;

        if (!FrontendRedirector.CtrlDeviceCreate(this._ctxCtrl, name, class_, license, probeUrl, probeMarker, requireSso, this)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceCreateCompletion(error, null, null, null);
                }
            });

            // The context is kept here because the session itself succeeded, so later requests
            // reuse it.
            return;
        }

        // Copied into finals because the Runnable runs later on the Handler's thread, when the
        // queue thread may already be running another request that overwrites these fields.
        final String endpoint = this._tempEndpoint;
        final String password = this._tempPassword;
        final String sso_secret_key = this._tempSsoSecretKey;

        target.post(new Runnable() {
            @Override
            public void run() {
                complete.onDeviceCreateCompletion(null, endpoint, password, sso_secret_key);
            }
        });
    }

    private void handleDeviceUpdate(String endpoint, String name, String class_, Handler target, RedirectorDeviceUpdateCompletion complete) {

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceUpdateCompletion(error);
                }
            });

            this.cleanup();

            return;
        }

        if (!FrontendRedirector.CtrlDeviceUpdate(this._ctxCtrl, endpoint, name, class_)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceUpdateCompletion(error);
                }
            });

            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                complete.onDeviceUpdateCompletion(null);
            }
        });
    }

    private void handleDeviceDelete(String endpoint, Handler target, RedirectorDeviceDeleteCompletion complete) {

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceDeleteCompletion(error);
                }
            });

            this.cleanup();

            return;
        }

        if (!FrontendRedirector.CtrlDeviceDelete(this._ctxCtrl, endpoint)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceDeleteCompletion(error);
                }
            });

            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                complete.onDeviceDeleteCompletion(null);
            }
        });
    }

    private void handleDeviceGet(Handler target, RedirectorDeviceGetCompletion complete) {

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceGetCompletion(error, null);
                }
            });

            this.cleanup();

            return;
        }

        // A new list for each request, appended to by onCtrlDeviceGet; a list already handed to an
        // earlier completion is never added to again.
        this._tempDeviceList = new ArrayList<>();

        if (!FrontendRedirector.CtrlDeviceGet(this._ctxCtrl, null, null, "IPC00;IPC01;IPC02;IPCXX", this)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceGetCompletion(error, null);
                }
            });

            return;
        }

        final ArrayList<RedirectorDeviceItem> deviceList = this._tempDeviceList;

        target.post(new Runnable() {
            @Override
            public void run() {
                complete.onDeviceGetCompletion(null, deviceList);
            }
        });
    }

    /**
     * Needs two native calls on the same endpoint: CtrlDeviceLookup supplies the address and TLS
     * flag, then CtrlDeviceAccess supplies the ticket. If either call fails, only the error is
     * reported; the completion receives all three values only when both succeed.
     */
    private void handleDeviceLookup(String endpoint, Handler target, RedirectorDeviceLookupCompletion complete) {

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceLookupCompletion(error, null, false, null);
                }
            });

            this.cleanup();

            return;
        }

        // Cleared so that a lookup whose callback stores nothing yields a null address.
        this._tempDeviceAddress = null;

        if (!FrontendRedirector.CtrlDeviceLookup(this._ctxCtrl, endpoint, this)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceLookupCompletion(error, null, false, null);
                }
            });

            return;
        }

        this._tempAccessTicket = null;

        if (!FrontendRedirector.CtrlDeviceAccess(this._ctxCtrl, endpoint, this)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {
                    complete.onDeviceLookupCompletion(error, null, false, null);
                }
            });

            return;
        }

        final String deviceAddress = this._tempDeviceAddress;
        final boolean deviceTls = this._tempDeviceTls;
        final String accessTicket = this._tempAccessTicket;

        target.post(new Runnable() {
            @Override
            public void run() {
                complete.onDeviceLookupCompletion(null, deviceAddress, deviceTls, accessTicket);
            }
        });
    }

    /**
     * With no context this only keeps _ctxCtrl at 0, so handlers can call it after any failure
     * without checking first.
     */
    private void cleanup() {

        if (this._ctxCtrl != 0) {

            FrontendRedirector.CtrlDestroy(this._ctxCtrl);
        }

        this._ctxCtrl = 0;
    }

    /**
     * Returns true at once when a context exists, without checking that its session is still
     * valid. Otherwise it creates a context and logs in. If CtrlLogin fails, the new context stays
     * in _ctxCtrl so getError() can read its message, and the caller must then call cleanup().
     */
    private boolean login() {

        if (0 == this._ctxCtrl) {

            this._ctxCtrl = FrontendRedirector.CtrlInit(this._production);
            if (0 == this._ctxCtrl) {

                return false;
            }

            if (!FrontendRedirector.CtrlLogin(this._ctxCtrl, this._username, this._password)) {

                return false;
            }
        }

        return true;
    }

    /**
     * Falls back to Unknown error when no context exists or the native message is null or empty.
     */
    private String getError() {

        if (0 != this._ctxCtrl) {
            final String error = FrontendRedirector.CtrlError(this._ctxCtrl);
            if (null != error &&
                0 < error.length()) {

                return error;
            }
        }

        return "Unknown error";
    }

    /**
     * Stores the create results for handleDeviceCreate to read after CtrlDeviceCreate returns.
     */
    @Override
    public void onCtrlDeviceCreate(String endpoint, String password, String sso_secret_key) {

        this._tempEndpoint = endpoint;
        this._tempPassword = password;
        this._tempSsoSecretKey = sso_secret_key;
    }

    /**
     * Appends to the list that handleDeviceGet created for the current request, keeping only
     * endpoint, name and class; model, serialNumber and swVersion are not stored.
     */
    @Override
    public void onCtrlDeviceGet(String endpoint, String name, String class_, String model, long serialNumber, long swVersion) {

        this._tempDeviceList.add(new RedirectorDeviceItem(endpoint, name, class_));
    }

    @Override
    public void onCtrlDeviceLookup(String address, boolean tls) {

        this._tempDeviceAddress = address;
        this._tempDeviceTls = tls;
    }

    @Override
    public void onCtrlDeviceAccess(String ticket) {

        this._tempAccessTicket = ticket;
    }
}
