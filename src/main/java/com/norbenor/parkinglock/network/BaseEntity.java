/*
 * Base class for server replies. return_code and return_msg carry the server's status, isResultOk
 * is true only when the code equals SUCCESS_CODE "0", and toJsonString serialises the object
 * through JsonUtils.
 */
package com.norbenor.parkinglock.network;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseEntity implements Serializable {
    protected String return_code;
    protected String return_msg;


    public BaseEntity() {
        // The default code "-2" makes an entity that was never filled from a reply read as not OK.
        return_code = "-2";
    }

    public BaseEntity(String errorCode, String errorMessage) {
        this.return_code = errorCode;
        this.return_msg = errorMessage;
    }

    public String getErrorCode() {
        return return_code;
    }

    public String getErrorMessage() {
        return return_msg;
    }

    public boolean isResultOk() {
        // A null or empty code yields false.
        if (!TextUtils.isEmpty(return_code)) {
            return return_code.equals(ErrorCodeConstant.SUCCESS_CODE);
        }
        return false;
    }

    public String toJsonString() {
        return JsonUtils.jsonStringFromBean(this);
    }

    public void updateErrorCode(String errorCode) {
        this.return_code = errorCode;
    }
}
