/*
 * Cancellable variant of the signed POST. It adds the same timestamp, userId header, version,
 * model and app-type headers, and sign, but it takes only form parameters and uses fixed 12 s
 * timeouts. It enables setCancelFast and returns xUtils' Cancelable so the caller can stop the
 * request. It does not move app_token into a header, so an app_token entry stays in the map, is
 * covered by the sign and is sent in the body. The caller's map is changed in place.
 */
package com.norbenor.parkinglock.network;

import android.text.TextUtils;

import com.norbenor.parkinglock.ParkingLockApplication;
import com.norbenor.parkinglock.safe.DefaultKey;
import com.norbenor.parkinglock.safe.TokenUtil;
import com.norbenor.parkinglock.xutils.CommonUtils;
import com.norbenor.parkinglock.xutils.Constans;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 支持取消请求
 */
public class HttpPostRequest_Cancel {
    private String uri;
    private Map<String, String> httpPostParams;
    private Callback.ProgressCallback<String> callback;
    private DefaultKey ikey;

    public HttpPostRequest_Cancel(String uri) {
        this.uri = uri;
        ikey = new DefaultKey();
    }

    public static HttpPostRequest_Cancel load(String uri) {
        return new HttpPostRequest_Cancel(uri);
    }

    public HttpPostRequest_Cancel addCallback(Callback.ProgressCallback<String> callback) {
        this.callback = callback;
        return this;
    }

    public HttpPostRequest_Cancel addHttpPostParams(Map<String, String> httpPostParams) {
        this.httpPostParams = httpPostParams;
        return this;
    }

    public Callback.Cancelable doRequest() {
        RequestParams requestParams = new RequestParams(uri);
        requestParams.setConnectTimeout(12000);
        requestParams.setReadTimeout(12000);
        // Lets a cancel on the returned handle stop the request promptly instead of waiting for it
        // to finish.
        requestParams.setCancelFast(true);
        requestParams.setMethod(HttpMethod.POST);
        // A null map is replaced so the timestamp and sign are still sent.
        if (httpPostParams == null) {
            httpPostParams = new HashMap<>();
        }
        httpPostParams.put("timestamp", UrlRequestStringUtils.getCurrentTimeStamp());
        // Only userId is moved to a header before signing; every other key, app_token included, is
        // signed and sent in the body.
        if (httpPostParams.containsKey("userId")) {
            requestParams.addHeader("userId", httpPostParams.get("userId"));
            httpPostParams.remove("userId");
        }
        // If no version code is cached, it is read from the app; the header is sent empty if both
        // are 0 or less.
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

        // Signed after the timestamp is added and userId is removed.
        String sign = TokenUtil.createSign(ikey, uri, httpPostParams);
        httpPostParams.put("sign", sign);
        Iterator<String> iterator = httpPostParams.keySet().iterator();
        while (iterator.hasNext()) {
            // Set inside the loop, but the map always holds the timestamp and sign, so the body is
            // always multipart; no JSON content flag is set here.
            requestParams.setMultipart(true);
            String key = iterator.next();
            requestParams.addBodyParameter(key, httpPostParams.get(key));
        }

        // The caller must keep this handle to cancel the request later.
        return x.http().post(requestParams, callback);
    }
}
