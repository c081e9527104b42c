/*
 * Adapts xUtils download callbacks to four abstract hooks and also acts as the handle for
 * cancelling the transfer. The request driving it has to be passed in through setCancelable;
 * HttpDownloadFile does this right after starting the GET. cancel sets a local flag and forwards
 * to that request. The success and error handlers hold a class-wide lock, so only one doSuccess or
 * doFailed runs at a time across all instances.
 */
package com.norbenor.parkinglock.network;

import android.util.Log;

import java.io.File;

import org.xutils.common.Callback;

public abstract class DownloadNetworkCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {
    private boolean cancelled = false;
    private Callback.Cancelable cancelable;

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {
        doStarted();
    }

    public abstract void doStarted();

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        doLoading(total, current, isDownloading);
    }

    public abstract void doLoading(long total, long current, boolean isDownloading);

    @Override
    public void onSuccess(File cacheFile) {
        // The lock is the class object, shared by every instance, not this callback.
        synchronized (DownloadNetworkCallback.class) {
            doSuccess(cacheFile);
        }
    }

    public abstract void doSuccess(File cacheFile);

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        synchronized (DownloadNetworkCallback.class) {
            Log.w("eeeee_error", "err:" + throwable.toString());
            // The throwable is only logged; doFailed gets no cause or message.
            doFailed();
        }
    }

    public abstract void doFailed();

    @Override
    public void onCancelled(Callback.CancelledException e) {
        synchronized (DownloadNetworkCallback.class) {
        }
    }

    @Override
    public void onFinished() {
        // Cleared after every finish, so isCancelled reads false again once the request has ended.
        cancelled = false;
    }

    @Override
    public void cancel() {
        // The flag is set even if no request is attached yet; a cancel before setCancelable only
        // sets the flag.
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
