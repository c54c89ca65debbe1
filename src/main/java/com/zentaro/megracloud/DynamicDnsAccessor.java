/*
 * Gives asynchronous access to the native FrontendDynamicDns calls. Each public operation only
 * queues a task on a single-thread executor, so the queued handlers run one at a time in
 * submission order. A handler first calls login(), which opens the ctrl and upd contexts on
 * demand, signing in when credentials are set. It then makes one native call, which reports data
 * through this class's callback methods into the _temp fields; those fields are read as soon as
 * the call returns. Outcomes are posted to the caller's Handler, and a null error means success.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendDynamicDns;
import com.zentaro.megracloud.jni.FrontendDynamicDnsCtrlDomainGetCb;
import com.zentaro.megracloud.jni.FrontendDynamicDnsCtrlParentGetCb;
import com.zentaro.megracloud.jni.FrontendDynamicDnsUpdAddressCb;
import com.zentaro.megracloud.jni.FrontendDynamicDnsUpdLookupCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DynamicDnsAccessor implements FrontendDynamicDnsCtrlParentGetCb, FrontendDynamicDnsCtrlDomainGetCb, FrontendDynamicDnsUpdLookupCb, FrontendDynamicDnsUpdAddressCb {

    // private data

    private boolean _production;
    /**
     * One worker thread, so queued tasks never run concurrently and the handle* methods need no
     * locking among themselves.
     */
    private ExecutorService _queue;
    /**
     * Native ctrl context handle, 0 when none is open; login() sets it and cleanup() resets it to
     * 0.
     */
    private long _ctxCtrl;
    private long _ctxUpd;

    // private data (object)

    private String _username;
    /**
     * Stored together with _username by handleSetCredentials; while either is null, login() opens
     * the ctrl context without calling CtrlLogin.
     */
    private String _password;
    /**
     * Holds the address given by onUpdLookup or onUpdAddress. It is reset to null before each of
     * those native calls, so a call that reports nothing yields a null address.
     */
    private String _tempAddress;
    /**
     * Replaced by a new empty list before each CtrlParentGet; onCtrlParentGet appends to it.
     */
    private ArrayList<String> _tempParents;
    private ArrayList<DynamicDnsDomainItem> _tempDomains;

    // public implementation

    public DynamicDnsAccessor(boolean production) {
        _production = production;
        _queue = Executors.newSingleThreadExecutor();
        _ctxCtrl = 0;
        _ctxUpd = 0;
        _username = null;
        _password = null;
        _tempAddress = null;
    }

    @Override
    protected void finalize() {
        // Stops new submissions and waits, with no practical time limit, for tasks already queued
        // to finish, so cleanup() does not destroy a context that a handler is still using.
        _queue.shutdown();
        try {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) { e.printStackTrace(); }
        cleanup();
    }

    /**
     * Queued like every other call, so an operation submitted earlier still runs with the previous
     * credentials.
     */
    public void setCredentials(final String username, final String password) {
        _queue.submit(new Runnable() { @Override public void run() { handleSetCredentials(username, password); } });
    }

    /**
     * Returns at once; the completion is later posted to handler with null on success or an error
     * message on failure.
     */
    public void login(final Handler handler, final DynamicDnsLoginCompletion completion) {
        _queue.submit(new Runnable() { @Override public void run() { handleLogin(handler, completion); } });
    }

    public void logout(final Handler handler, final DynamicDnsLogoutCompletion completion) {
        _queue.submit(new Runnable() { @Override public void run() { handleLogout(handler, completion); } });
    }

    public void parentGet(final Handler handler, final DynamicDnsParentGetCompletion completion) {
        _queue.submit(new Runnable() { @Override public void run() { handleParentGet(handler, completion); } });
    }

    public void domainCreate(final String name, final String parent, final Handler handler, final DynamicDnsDomainCreateCompletion completion) {
        _queue.submit(new Runnable() { @Override public void run() { handleDomainCreate(name, parent, handler, completion); } });
    }

    public void domainGet(final Handler handler, final DynamicDnsDomainGetCompletion completion) {
        _queue.submit(new Runnable() { @Override public void run() { handleDomainGet(handler, completion); } });
    }

    public void lookup(final String name, final String parent, final Handler handler, final DynamicDnsLookupCompletion completion) {
        _queue.submit(new Runnable() { @Override public void run() { handleLookup(name, parent, handler, completion); } });
    }

    public void address(final Handler handler, final DynamicDnsAddressCompletion completion) {
        _queue.submit(new Runnable() { @Override public void run() { handleAddress(handler, completion); } });
    }

    // private implementation (queued)

    private void handleSetCredentials(String username, String password) {
        // Identical credentials keep the open contexts; any change destroys both, so the next
        // login() signs in with the new pair. Both arguments must be non-null, because equals is
        // called on them.
        if(username.equals(_username) && password.equals(_password))
            return;
        // changed
        cleanup();
        _username = username;
        _password = password;
    }

    /**
     * Forces a fresh session: both contexts are destroyed first, so login() has to create them
     * again and run CtrlLogin.
     */
    private void handleLogin(Handler handler, final DynamicDnsLoginCompletion completion) {
        // logout
        cleanup();
        // login
        if(!login()) {
            // The error text is read before cleanup(), since getError() asks the live contexts for
            // it; after cleanup both handles are 0 and only "Unknown error" would come back.
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onLoginCompletion(error); } });
            cleanup();
            return;
        }
        // ok
        handler.post(new Runnable() { @Override public void run() { completion.onLoginCompletion(null); } });
    }

    /**
     * Closes both contexts and always reports success; with nothing open it still posts a null
     * error.
     */
    private void handleLogout(Handler handler, final DynamicDnsLogoutCompletion completion) {
        // logout
        cleanup();
        // ok
        handler.post(new Runnable() { @Override public void run() { completion.onLogoutCompletion(null); } });
    }

    /**
     * A failed login() is followed by cleanup(), but a failed query keeps the contexts open for
     * the next operation.
     */
    private void handleParentGet(Handler handler, final DynamicDnsParentGetCompletion completion) {
        // login
        if(!login()) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onParentGetCompletion(error, null); } });
            cleanup();
            return;
        }
        // parent get
        _tempParents = new ArrayList<>();
        // onCtrlParentGet appends each parent reported during the call: three callbacks give a
        // three-element list, and none gives an empty list.
        if(!FrontendDynamicDns.CtrlParentGet(_ctxCtrl, this)) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onParentGetCompletion(error, null); } });
            return;
        }
        // ok
        final ArrayList<String> parents = _tempParents;
        // The local reference is posted, so a later parentGet that replaces _tempParents leaves
        // the list handed to this completion unchanged.
        handler.post(new Runnable() { @Override public void run() { completion.onParentGetCompletion(null, parents); } });
    }

    private void handleDomainCreate(final String name, final String parent, Handler handler, final DynamicDnsDomainCreateCompletion completion) {
        // login
        if(!login()) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onDomainCreateCompletion(error); } });
            cleanup();
            return;
        }
        // domain create
        if(!FrontendDynamicDns.CtrlDomainCreate(_ctxCtrl, name, parent)) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onDomainCreateCompletion(error); } });
            return;
        }
        // ok
        handler.post(new Runnable() { @Override public void run() { completion.onDomainCreateCompletion(null); } });
    }

    private void handleDomainGet(Handler handler, final DynamicDnsDomainGetCompletion completion) {
        // login
        if(!login()) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onDomainGetCompletion(error, null); } });
            cleanup();
            return;
        }
        // domain get
        _tempDomains = new ArrayList<>();
        if(!FrontendDynamicDns.CtrlDomainGet(_ctxCtrl, this)) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onDomainGetCompletion(error, null); } });
            return;
        }
        // ok
        final ArrayList<DynamicDnsDomainItem> domains = _tempDomains;
        handler.post(new Runnable() { @Override public void run() { completion.onDomainGetCompletion(null, domains); } });
    }

    private void handleLookup(final String name, final String parent, Handler handler, final DynamicDnsLookupCompletion completion) {
        // login
        if(!login()) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onLookupCompletion(error, null); } });
            cleanup();
            return;
        }

        // append the parent domain if the name is unqualified
        String fullName = name;
        // A name without a dot is placed under parent: "home" with parent "example.net" becomes
        // "home.example.net". A name such as "a.b" is used unchanged and parent is ignored.
        if(!name.contains(".")) {
            fullName = name + "." + parent;
        }

        // lookup
        _tempAddress = null;
        // The lookup goes through the upd context, whose error text getError() prefers when it is
        // non-empty.
        if(!FrontendDynamicDns.UpdLookup(_ctxUpd, fullName, this)) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onLookupCompletion(error, null); } });
            return;
        }
        // ok
        final String address = _tempAddress;
        handler.post(new Runnable() { @Override public void run() { completion.onLookupCompletion(null, address); } });
    }

    private void handleAddress(Handler handler, final DynamicDnsAddressCompletion completion) {
        // login
        if(!login()) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onAddressCompletion(error, null); } });
            cleanup();
            return;
        }
        // address
        _tempAddress = null;
        if(!FrontendDynamicDns.UpdAddress(_ctxUpd, this)) {
            final String error = getError();
            handler.post(new Runnable() { @Override public void run() { completion.onAddressCompletion(error, null); } });
            return;
        }
        // ok
        final String address = _tempAddress;
        handler.post(new Runnable() { @Override public void run() { completion.onAddressCompletion(null, address); } });
    }

    // private implementation

    private void cleanup() {
        // destroy ctrl ctx
        if(_ctxCtrl != 0)
            FrontendDynamicDns.CtrlDestroy(_ctxCtrl);
        // Each handle is set to 0 even if it is already 0, so a repeated call makes no second
        // native destroy.
        _ctxCtrl = 0;
        // destroy upd ctx
        if(_ctxUpd != 0)
            FrontendDynamicDns.UpdDestroy(_ctxUpd);
        _ctxUpd = 0;
    }

    /**
     * Returns true only when both contexts are open, reusing any already open, so CtrlLogin runs
     * just when a new ctrl context is created. If CtrlLogin fails, _ctxCtrl stays non-zero, which
     * is why callers run cleanup() after reading the error; otherwise the next call would reuse
     * that context without signing in.
     */
    private boolean login() {
        // initialize ctrl
        if(_ctxCtrl == 0) {
            _ctxCtrl = FrontendDynamicDns.CtrlInit(_production);
            // check
            if(_ctxCtrl == 0)
                return false;
            // login
            if(_username != null && _password != null) {
                if(!FrontendDynamicDns.CtrlLogin(_ctxCtrl, _username, _password))
                    return false;
            }
        }
        // initialize upd
        if(_ctxUpd == 0) {
            _ctxUpd = FrontendDynamicDns.UpdInit(_production);
            // check
            if(_ctxUpd == 0)
                return false;
        }
        // done
        return true;
    }

    /**
     * Starts from "Unknown error" and lets a non-empty ctrl message replace it, then a non-empty
     * upd message replace that. When both contexts report text, the upd one is returned; with no
     * context open, the default comes back.
     */
    private String getError() {
        String error = "Unknown error";
        if(_ctxCtrl != 0) {
            String ctrlError = FrontendDynamicDns.CtrlError(_ctxCtrl);
            if(ctrlError != null && ctrlError.length() > 0)
                error = ctrlError;
        }
        if(_ctxUpd != 0) {
            String updError = FrontendDynamicDns.UpdError(_ctxUpd);
            if(updError != null && updError.length() > 0)
                error = updError;
        }
        return error;
    }

    // interface implementation

    @Override
    public void onUpdLookup(String address) {
        _tempAddress = address;
    }

    @Override
    public void onUpdAddress(String address) {
        _tempAddress = address;
    }

    @Override
    public void onCtrlParentGet(String parent) {
        // Appends in report order, so duplicates reported by the native layer stay in the list.
        _tempParents.add(parent);
    }

    @Override
    public void onCtrlDomainGet(String name, long dateCreated, long dateLastUpdate) {
        _tempDomains.add(new DynamicDnsDomainItem(name, dateCreated, dateLastUpdate));
    }
}
