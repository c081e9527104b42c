/*
 * A reply shape for Gson: the BaseEntity fields plus a nested member record with id and phone,
 * which AccountManager.storeUserInfo copies into preferences.
 */
package com.norbenor.parkinglock.bean;

import com.norbenor.parkinglock.network.BaseEntity;

/**
 * The login reply: the bound member in data.
 */
public class UserInfoEntity extends BaseEntity {

    /**
     * Gson leaves this null when the reply has no data object.
     */
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public static class UserInfo {
        private String memberId;
        private String phone;

        public String getMemberId() {
            return memberId;
        }

        public String getPhone() {
            return phone;
        }
    }
}
