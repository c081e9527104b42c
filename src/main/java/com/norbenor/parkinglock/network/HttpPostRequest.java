/*
 * Builds and sends a signed multipart POST through xUtils. doRequest adds a timestamp to the form
 * parameters and moves userId and app_token out of them into headers. It then adds version, model
 * and app-type headers, signs the remaining map with a new DefaultKey, and appends the sign before
 * copying every entry into the body. Body values, files and byte arrays are added after signing,
 * so the sign does not cover them. The caller's parameter map is changed in place.
 */
package com.norbenor.parkinglock.network;

import android.text.TextUtils;

import com.norbenor.parkinglock.ParkingLockApplication;
import com.norbenor.parkinglock.safe.DefaultKey;
import com.norbenor.parkinglock.safe.TokenUtil;
import com.norbenor.parkinglock.xutils.CommonUtils;
import com.norbenor.parkinglock.xutils.Constans;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpPostRequest {
    private String uri;
    private Map<String, String> httpPostParams;
    private Map<String, String> httpPostBodyParams;
    private Map<String, String> extrasCookieMap;
    private Callback.ProgressCallback<String> callback;
    private Map<String, File> httpPostFileParams;
    private Map<String, byte[]> httpPostarrParams;
    private DefaultKey ikey;
    /**
     * Read timeout in milliseconds. addReadTimeout ignores zero or negative values, so callers
     * passing 0 keep this default.
     */
    private int readTimeout = 12000;

    public HttpPostRequest(String uri) {
        this.uri = uri;
        ikey = new DefaultKey();
    }

    public static HttpPostRequest load(String uri) {
        return new HttpPostRequest(uri);
    }

    public HttpPostRequest addCallback(Callback.ProgressCallback<String> callback) {
        this.callback = callback;
        return this;
    }

    public HttpPostRequest addHttpPostBodyMap(Map<String, String> httpPostBodyParams) {
        this.httpPostBodyParams = httpPostBodyParams;
        return this;
    }

    public HttpPostRequest addExtrasCookieMap(Map<String, String> extrasCookieMap) {
        this.extrasCookieMap = extrasCookieMap;
        return this;
    }

    public HttpPostRequest addHttpFileParams(Map<String, File> httpPostFileParams) {
        this.httpPostFileParams = httpPostFileParams;
        return this;
    }

    public HttpPostRequest addHttpbytearrParams(Map<String, byte[]> httpPostarrParams) {
        this.httpPostarrParams = httpPostarrParams;
        return this;
    }

    public HttpPostRequest addHttpPostParams(Map<String, String> httpPostParams) {
        this.httpPostParams = httpPostParams;
        return this;
    }
    public HttpPostRequest addReadTimeout(int readTimeout) {
        if(readTimeout > 0){
            this.readTimeout = readTimeout;
        }
        return this;
    }

    public void doRequest() {
        RequestParams requestParams = new RequestParams(uri);
        // The connect timeout is fixed at 12 s whatever read timeout is set.
        requestParams.setConnectTimeout(12000);
        requestParams.setReadTimeout(readTimeout);
        requestParams.setMethod(HttpMethod.POST);
        // A null map is replaced so that even a request with no parameters carries the timestamp
        // and sign.
        if (httpPostParams == null) {
            httpPostParams = new HashMap<>();
        }
        // Written into the caller's map before signing, so the timestamp is covered by the sign.
        httpPostParams.put("timestamp", UrlRequestStringUtils.getCurrentTimeStamp());

        // userId and app_token are taken out before signing, so they travel only as headers and
        // are not part of the sign.
        if (httpPostParams.containsKey("userId")) {
            requestParams.addHeader("userId", httpPostParams.get("userId"));
            httpPostParams.remove("userId");
        }
        if (httpPostParams.containsKey("app_token")) {
            requestParams.addHeader("app_token", httpPostParams.get("app_token"));
            httpPostParams.remove("app_token");
        }
        // The version code comes from the cached Constans value first, then from the app, and is
        // sent as an empty header if both are 0 or less, so the header is always present.
        if (Constans.CurVersionCode > 0) {
            requestParams.addHeader("intelnalVersion", "" + Constans.CurVersionCode);
        } else {
            int vcode = CommonUtils.getVersionCode(ParkingLockApplication.getInstance());
            if (vcode > 0) {
                requestParams.addHeader("intelnalVersion", "" + vcode);
            } else {
                requestParams.addHeader("intelnalVersion", "");
            }
        }
        // Name and model follow the same fallback: the cached Constans value if not empty,
        // otherwise queried now.
        if (!TextUtils.isEmpty(Constans.CurVersionName)) {
            requestParams.addHeader("formalVersion", Constans.CurVersionName);
        } else {
            requestParams.addHeader("formalVersion", CommonUtils.getVersionName(ParkingLockApplication.getInstance()));
        }
        if (!TextUtils.isEmpty(Constans.CurPhoneModel)) {
            requestParams.addHeader("mobileModel", Constans.CurPhoneModel);
        } else {
            requestParams.addHeader("mobileModel", CommonUtils.getDeviceModel());
        }
        requestParams.addHeader("appType", "2");

        // The sign is computed over the uri and the map as it stands now: the caller's keys plus
        // the timestamp, minus userId and app_token.
        String sign = TokenUtil.createSign(ikey, uri, httpPostParams);
        httpPostParams.put("sign", sign);
        Iterator<String> iterator = httpPostParams.keySet().iterator();
        while (iterator.hasNext()) {
            // These flags are set inside the loop, but the map always holds at least the timestamp
            // and sign, so the request is always multipart with JSON content.
            requestParams.setMultipart(true);
            requestParams.setAsJsonContent(true);
            String key = iterator.next();
            requestParams.addBodyParameter(key, httpPostParams.get(key));
        }
        if (null != httpPostBodyParams && !httpPostBodyParams.isEmpty()) {
            for (String key : httpPostBodyParams.keySet()) {
                // Each value is added with an empty name; the map's keys are not sent.
                requestParams.addBodyParameter("", httpPostBodyParams.get(key));
            }
        }

        if (null != httpPostFileParams && !httpPostFileParams.isEmpty()) {
            for (String key : httpPostFileParams.keySet()) {
                // Every file is sent as image/jpeg named after its key, e.g. key "avatar" becomes
                // "avatar.jpg".
                requestParams.addBodyParameter(key, httpPostFileParams.get(key), "image/jpeg",
                        key + ".jpg");
            }
        }

        // Only null is checked here, so an empty map still turns on multipart and adds nothing.
        if (null != httpPostarrParams) {
            requestParams.setMultipart(true);
            for (String key : httpPostarrParams.keySet()) {
                requestParams.addBodyParameter(key, httpPostarrParams.get(key), "image/jpeg", key + ".jpg");
            }
        }
        // The outcome reaches only the callback; no Cancelable is returned, unlike
        // HttpPostRequest_Cancel.
        x.http().post(requestParams, callback);
    }
}
