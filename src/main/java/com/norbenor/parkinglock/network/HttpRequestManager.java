/*
 * Static entry points for network calls. Each postRequest overload funnels into the eight-argument
 * one, which sends an HttpPostRequest only when NetworkInfoManager reports a connection and the
 * uri is not empty. Offline, it shows a "not connected" toast, or the LoadingHelper's no-network
 * panel when a helper is given. postRequest_cancle does the same with HttpPostRequest_Cancel and
 * returns its Cancelable, or null when nothing was sent. download forwards straight to
 * HttpDownloadFile with no connectivity check.
 */
package com.norbenor.parkinglock.network;

import android.text.TextUtils;
import android.widget.Toast;

import com.norbenor.parkinglock.ParkingLockApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class HttpRequestManager {

    /**
     * Returns a new empty map on every call.
     */
    public static Map<String, String> getExtraCookieMap() {
        return new HashMap<String, String>();
    }

    /**
     * No connectivity check here, unlike postRequest; failures reach the callback's error path.
     */
    public static void download(String url, String filePath, DownloadNetworkCallback callback) {
        HttpDownloadFile.load(url).save(filePath).addCallback(callback).download();
    }

    public static void postRequest(LoadingHelper loadHelper, String uri, Map<String, String> httpPostParams,
                                   Callback.ProgressCallback<String> callback) {
        // A read timeout of 0 is ignored by addReadTimeout, so the 12 s default applies.
        postRequest(loadHelper, uri, httpPostParams, null, null, 0, null, callback);
    }

    public static void postRequest(LoadingHelper loadHelper, String uri, Map<String, String> httpPostParams,
                                   Map<String, File> httpPostFileParams, Map<String, byte[]> httpPostarrParams, int readTimeout, Map<String, String> httpPostBodyParams, Callback.ProgressCallback<String> callback) {
        if (NetworkInfoManager.isNetConnected()) {
            // An empty or null uri is dropped silently: nothing is sent and the callback is never
            // called.
            if (!TextUtils.isEmpty(uri)) {
                HttpPostRequest.load(uri).addHttpPostParams(httpPostParams).addHttpFileParams(httpPostFileParams)
                        .addExtrasCookieMap(getExtraCookieMap()).addHttpbytearrParams(httpPostarrParams).addReadTimeout(readTimeout).addHttpPostBodyMap(httpPostBodyParams).addCallback(callback)
                        .doRequest();
            }
        } else {
            if (loadHelper == null) {
                // Uses the application context, so the toast works without an activity.
                Toast.makeText(ParkingLockApplication.getInstance(), "网络未连接", Toast.LENGTH_SHORT).show();
            } else {
                // The helper replaces the toast; the caller's callback is not called in either
                // offline case.
                loadHelper.showNoWifi();
            }
        }
    }

    public static void postRequest(String uri, Map<String, String> httpPostParams, int readTimeout,
                                   Callback.ProgressCallback<String> callback) {
        // Same path with no helper, so an offline call shows the toast.
        postRequest(null, uri, httpPostParams, null, null, readTimeout, null, callback);
    }

    public static void postRequest(String uri, Map<String, String> httpPostParams,
                                   Callback.ProgressCallback<String> callback) {

        postRequest(null, uri, httpPostParams, callback);
    }

    public static void postRequest(String uri, Map<String, String> httpPostParams, Map<String, File> httpPostFileParams,
                                   Callback.ProgressCallback<String> callback) {

        // Files are passed on with read timeout 0, so the 12 s default applies.
        postRequest(null, uri, httpPostParams, httpPostFileParams, null, 0, null, callback);
    }

    /**
     * Offline handling matches postRequest: a toast, or the helper's no-network panel.
     */
    public static Callback.Cancelable postRequest_cancle(LoadingHelper loadHelper, String uri,
                                                         Map<String, String> httpPostParams, Callback.ProgressCallback<String> callback) {
        if (NetworkInfoManager.isNetConnected()) {
            if (!TextUtils.isEmpty(uri)) {
                return HttpPostRequest_Cancel.load(uri).addHttpPostParams(httpPostParams)
                        .addCallback(callback).doRequest();
            }
        } else {
            if (loadHelper == null) {
                Toast.makeText(ParkingLockApplication.getInstance(), "网络未连接", Toast.LENGTH_SHORT).show();
            } else {
                loadHelper.showNoWifi();
            }
        }
        // Null is returned both when offline and when the uri is empty, so callers must check it
        // before calling cancel.
        return null;
    }

    public static Callback.Cancelable postRequest_cancle(String uri,
                                                         Map<String, String> httpPostParams, Callback.ProgressCallback<String> callback) {
        // No helper is passed, so an offline call shows the toast.
        return postRequest_cancle(null, uri, httpPostParams, callback);
    }

}
