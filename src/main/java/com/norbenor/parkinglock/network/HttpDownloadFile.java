/*
 * Builder for one HTTP GET file download through xUtils. load takes the URL, save sets the target
 * file path, the two add methods toggle resume and rename, and download starts the request.
 * addCallback must be called before download, since download hands the returned Cancelable back to
 * the callback.
 */
package com.norbenor.parkinglock.network;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpDownloadFile {

    private String mUrl;
    /**
     * Defaults: resume a partial download, and keep the given file name.
     */
    private boolean isAutoResume = true;
    private boolean isAutoRename = false;
    private String path;
    private DownloadNetworkCallback cb;

    public HttpDownloadFile(String url) {
        mUrl = url;
    }

    public static HttpDownloadFile load(String url) {
        return new HttpDownloadFile(url);
    }

    public HttpDownloadFile addAutoResume(boolean isAutoResume) {
        this.isAutoResume = isAutoResume;
        return this;
    }

    public HttpDownloadFile addAutoRename(boolean isAutoRename) {
        this.isAutoRename = isAutoRename;
        return this;
    }

    public HttpDownloadFile save(String path) {
        this.path = path;
        return this;
    }

    public HttpDownloadFile addCallback(DownloadNetworkCallback cb) {
        this.cb = cb;
        return this;
    }

    public void download() {
        RequestParams requestParams = new RequestParams(mUrl);
        requestParams.setAutoResume(isAutoResume);
        requestParams.setAutoRename(isAutoRename);
        requestParams.setSaveFilePath(path);
        // Asks the server to close the connection after the response instead of keeping it alive.
        requestParams.addHeader("Connection", "close");
        requestParams.setCancelFast(true);
        Callback.Cancelable cancelable = x.http().get(requestParams, cb);
        // The Cancelable is known only after the request starts, so it is attached here; cb is
        // dereferenced, so it must be set.
        cb.setCancelable(cancelable);
    }
}
