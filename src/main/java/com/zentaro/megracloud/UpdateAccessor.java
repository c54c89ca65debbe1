/*
 * Wraps the native FrontendUpdate control API in the same way as RedirectorAccessor. Public
 * methods check their arguments and queue a task on one worker thread, where the protected handle
 * methods call the native function and post the outcome to the caller's Handler. A single native
 * context in _ctxCtrl is created lazily by login(), which here only calls CtrlInit and uses no
 * credentials, and the context is reused until cleanup(). The info and download handlers reset
 * their _temp field before the native call, let onCtrlInfo or onCtrlDownload fill it, and copy it
 * into a final local afterwards.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendUpdate;
import com.zentaro.megracloud.jni.FrontendUpdateCtrlDownloadCb;
import com.zentaro.megracloud.jni.FrontendUpdateCtrlInfoCb;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UpdateAccessor implements FrontendUpdateCtrlInfoCb, FrontendUpdateCtrlDownloadCb {

    private boolean _production;
    private ExecutorService _queue;

    /**
     * Native context handle; 0 means none exists.
     */
    private long _ctxCtrl;
    /**
     * Results written by the callbacks during the current native call; used only by requests on
     * the queue thread.
     */
    private ArrayList<UpdateInfoItem> _tempInfoList;
    private byte[] _tempData;

    public UpdateAccessor(boolean production) {

        this._production = production;
        this._queue = Executors.newSingleThreadExecutor();

        this._ctxCtrl = 0;
        this._tempInfoList = null;
        this._tempData = null;
    }

    public void setCertificate(String certificate, Handler target, UpdateSetCertificateCompletion complete) {

        Objects.requireNonNull(certificate);
        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {

                try {

                    UpdateAccessor.this.handleSetCertificate(certificate, target, complete);
                }
                catch (Exception e) {}
            }
        });
    }

    public void info(String productCode, long currentVersion, Handler target, UpdateInfoCompletion complete) {

        Objects.requireNonNull(productCode);
        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {

                try {

                    UpdateAccessor.this.handleInfo(productCode, currentVersion, target, complete);
                }
                catch (Exception e) {}
            }
        });
    }

    /**
     * Only the Handler and the completion are null-checked; index is a primitive passed unchanged
     * to CtrlDownload.
     */
    public void download(int index, Handler target, UpdateDownloadCompletion complete) {

        Objects.requireNonNull(target);
        Objects.requireNonNull(complete);

        this._queue.submit(new Runnable() {
            @Override
            public void run() {

                try {

                    UpdateAccessor.this.handleDownload(index, target, complete);
                }
                catch (Exception e) {}
            }
        });
    }

    /**
     * If login() fails, CtrlInit returned 0, so getError() finds no context and reports Unknown
     * error. If CtrlSetCertificate fails, the context's own message is reported and the context is
     * kept.
     */
    protected void handleSetCertificate(String certificate, Handler target, UpdateSetCertificateCompletion complete) {

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {

                    complete.onSetCertificateCompletion(error);
                }
            });

            this.cleanup();

            return;
        }

        if (!FrontendUpdate.CtrlSetCertificate(this._ctxCtrl, certificate)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {

                    complete.onSetCertificateCompletion(error);
                }
            });

            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {

                complete.onSetCertificateCompletion(null);
            }
        });
    }

    protected void handleInfo(String productCode, long currentVersion, Handler target, UpdateInfoCompletion complete) {

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {

                    complete.onInfoCompletion(error, null);
                }
            });

            this.cleanup();

            return;
        }

        // A new list for each request, appended to by onCtrlInfo for each reported item.
        this._tempInfoList = new ArrayList<>();

        if (!FrontendUpdate.CtrlInfo(this._ctxCtrl, productCode, currentVersion, this)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {

                    complete.onInfoCompletion(error, null);
                }
            });

            return;
        }

        final ArrayList<UpdateInfoItem> infoList = this._tempInfoList;

        target.post(new Runnable() {
            @Override
            public void run() {

                complete.onInfoCompletion(null, infoList);
            }
        });
    }

    protected void handleDownload(int index, Handler target, UpdateDownloadCompletion complete) {

        if (!this.login()) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {

                    complete.onDownloadCompletion(error, null);
                }
            });

            this.cleanup();

            return;
        }

        // Cleared so that if no data is delivered, the completion receives null rather than bytes
        // from an earlier download.
        this._tempData = null;

        if (!FrontendUpdate.CtrlDownload(this._ctxCtrl, index, this)) {

            final String error = this.getError();

            target.post(new Runnable() {
                @Override
                public void run() {

                    complete.onDownloadCompletion(error, null);
                }
            });

            return;
        }

        // Copied because the Handler runs the Runnable later, possibly after the queue thread has
        // started the next request.
        final byte[] data = this._tempData;

        target.post(new Runnable() {
            @Override
            public void run() {

                complete.onDownloadCompletion(null, data);
            }
        });
    }

    /**
     * Lets queued requests finish and waits for them before destroying the native context that
     * they use.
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

    private void cleanup() {

        if (0 != this._ctxCtrl) {

            FrontendUpdate.CtrlDestroy(this._ctxCtrl);
        }

        this._ctxCtrl = 0;
    }

    /**
     * There is no separate login step here, so true only means a context exists.
     */
    private boolean login() {

        if (0 != this._ctxCtrl) {

            return true;
        }

        this._ctxCtrl = FrontendUpdate.CtrlInit(this._production);

        return (0 != this._ctxCtrl);
    }

    private String getError() {

        if (0 != this._ctxCtrl) {
            final String error = FrontendUpdate.CtrlError(this._ctxCtrl);
            if (null != error &&
                0 < error.length()) {

                return error;
            }
        }

        return "Unknown error";
    }

    @Override
    public void onCtrlInfo(int index, String productName, boolean important, long version, String description, String address) {

        // Adds one item for each callback to the list that handleInfo created for the current
        // request.
        this._tempInfoList.add(new UpdateInfoItem(index, productName, important, version, description, address));
    }

    @Override
    public void onCtrlDownload(byte[] data) {

        // If the callback runs more than once during a call, only the last array is kept.
        this._tempData = data;
    }
}
