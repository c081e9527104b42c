/*
 * Turns xUtils String callbacks into typed results for subclasses. onStarted shows the dialog from
 * getDialog, and onSuccess and onError close it before calling one of doSuccess or doFailure. A
 * response body is parsed with JsonUtils into the class given to the constructor. It goes to
 * doSuccess only when isResultOk holds; otherwise the entity's error code and message go to
 * doFailure with ERROR_TYPE_RESPONS_ERROR_CODE. Transport failures reach doFailure with
 * ERROR_TYPE_HTTP and a fixed user-facing message.
 */
package com.norbenor.parkinglock.network;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * 网络加载回调
 *
 * @param <T> 自定义的数据类型
 */
public abstract class NetWorkCallBack<T extends BaseEntity> implements Callback.ProgressCallback<String> {

    /**
     * Target class for JsonUtils. It must be T or a subclass of it: onSuccess casts the parsed
     * entity to T unchecked, so a mismatch surfaces as a ClassCastException when the subclass's
     * doSuccess is invoked.
     */
    private Class<?> classOfEntity;
    /**
     * Used only in log messages. It stays null, and the logs print "null", unless setRequestUrl is
     * called before the request completes.
     */
    private String requestUrl;

    /**
     * 传递要解析成的实体类类型
     *
     * @param clazz
     */
    public NetWorkCallBack(Class<?> clazz) {
        this.classOfEntity = clazz;
    }

    /**
     * getDialog may return null, meaning no progress UI. It is called up to three times here, so
     * it should return the same dialog on each call.
     */
    private void dismissProgress() {
        if (null != getDialog()) {
            if (getDialog().isShowing()) {
                getDialog().dismiss();
            }
        }
    }

    public abstract Dialog getDialog();

    /**
     * Never returns null. A null response yields an error entity with 获取数据错误, and a null JsonUtils
     * result yields one with 解析错误, both with code ERROR_TYPE_JSON_EXCEPTION. This lets onSuccess
     * call isResultOk without a null check.
     */
    public BaseEntity getEntity(final String response, final Class<?> clazz) {
        if (null != response) {
            BaseEntity baseEntity = JsonUtils.parseMainBeanFromJson(response, clazz);
            if (null != baseEntity) {
                return baseEntity;
            } else {
                // 解析错误,返回包装了错误信息的baseEntity
                return new BaseEntity(
                        String.valueOf(ErrorCodeConstant.ERROR_TYPE_JSON_EXCEPTION),
                        "解析错误"
                );
            }
        } else {
            // response==null,将"获取数据错误"包装在baseEntity中
            return new BaseEntity(
                    String.valueOf(ErrorCodeConstant.ERROR_TYPE_JSON_EXCEPTION),
                    "获取数据错误");
        }
    }

    public abstract void doSuccess(T result);

    /**
     * @param errorType 1:网络请求错误 2:接口返回的错误
     * @param code
     * @param msg
     */
    public abstract void doFailure(int errorType, String code, String msg);

    /**
     * @param callbackException
     */
    @Override
    public void onCancelled(Callback.CancelledException callbackException) {

    }

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        if (throwable instanceof HttpException) {
            HttpException errorException = (HttpException) throwable;
            // Only this branch passes a code, the HTTP status as a string such as "404". The other
            // branches pass null, and isOnCallback is never consulted.
            int errorCode = errorException.getCode();//错误码
            String errorMsg = errorException.getMessage();//错误信息
            dismissProgress();
            // The user sees a fixed message; the exception's own message goes only to the log.
            doFailure(ErrorCodeConstant.ERROR_TYPE_HTTP, "" + errorCode, "访问服务器失败");
            Log.w("bbbb_http_network", "requestUrl:" + requestUrl + ",error:" + errorCode + errorMsg);
        } else if (throwable instanceof SocketTimeoutException) {
            dismissProgress();
            doFailure(ErrorCodeConstant.ERROR_TYPE_HTTP, null, "请求超时");
            Log.w("bbbb_http_timeout", "requestUrl:" + requestUrl + ",error:" + throwable.getMessage());
        } else if (throwable instanceof InterruptedIOException
                || throwable instanceof UnknownHostException) {
            dismissProgress();
            doFailure(ErrorCodeConstant.ERROR_TYPE_HTTP, null, "网络连接失败");
            Log.w("bbbb_http_connection", "requestUrl:" + requestUrl + ",error:" + throwable.getMessage());
        } else {
            dismissProgress();
            doFailure(ErrorCodeConstant.ERROR_TYPE_HTTP, null, "请求错误");
            Log.w("bbbb_http_request", "requestUrl:" + requestUrl + ",error:" + throwable.getMessage());
        }
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    @Override
    public void onStarted() {
        showProgress();
    }

    private void showProgress() {
        if (null != getDialog()) {
            if (!getDialog().isShowing()) {
                getDialog().show();
            }
        }
    }

    @Override
    public void onSuccess(final String jsonMap) {
        Log.w("bbbb_networkSuc", "requestUrl:" + requestUrl + ",result:" + jsonMap);
        String jsonWithoutBlankWords = "";
        // Every occurrence of the text package, in keys and values alike, becomes mypackage before
        // parsing, since package is a Java keyword and cannot name a field. A null or empty body
        // skips the replace and passes through unchanged, and getEntity turns null into an error
        // entity.
        if (!TextUtils.isEmpty(jsonMap) && jsonMap.contains("package")) {
            jsonWithoutBlankWords = jsonMap.replace("package", "mypackage");
        } else {
            jsonWithoutBlankWords = jsonMap;
        }
        //string转entity
        dismissProgress();
        // The dialog is already closed at this point, so it is gone even if parsing or a handler
        // below throws.
        BaseEntity baseEntity = getEntity(jsonWithoutBlankWords, classOfEntity);
        if (baseEntity.isResultOk()) {
            // Unchecked cast: the object is whatever JsonUtils built from classOfEntity.
            doSuccess((T) baseEntity);
        } else {
            doFailure(ErrorCodeConstant.ERROR_TYPE_RESPONS_ERROR_CODE, baseEntity.getErrorCode(), baseEntity.getErrorMessage());
        }

    }

    @Override
    public void onWaiting() {
    }

    /**
     * Returns this so the URL can be set in the same expression that creates the callback.
     */
    public NetWorkCallBack<T> setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }
}
