/*
 * Keeps the bound member's id and phone from a bind reply in a private preferences file and reads
 * them back. Being bound means having a non-empty member id.
 */
package com.norbenor.parkinglock.xutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norbenor.parkinglock.ParkingLockApplication;
import com.norbenor.parkinglock.bean.UserInfoEntity;

/**
 * The bound member, kept in shared preferences so it survives restarts.
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_MEMBER_ID = "memberId";
    private static final String KEY_PHONE = "phone";
    private static AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Looked up on each call through the application object, so the singleton keeps no Context of
     * its own.
     */
    private SharedPreferences prefs() {
        return ParkingLockApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background, but reads in this process see the new values at
     * once. The reply must carry data.
     */
    public void storeUserInfo(UserInfoEntity userInfoEntity) {
        UserInfoEntity.UserInfo user = userInfoEntity.getData();
        prefs().edit()
                .putString(KEY_MEMBER_ID, user.getMemberId())
                .putString(KEY_PHONE, user.getPhone())
                .apply();
    }

    /**
     * A stored phone alone does not count; a missing or empty member id means not bound.
     */
    public boolean isBinded() {
        return !TextUtils.isEmpty(getMemberId());
    }

    /**
     * Null until storeUserInfo has run.
     */
    public String getMemberId() {
        return prefs().getString(KEY_MEMBER_ID, null);
    }

    public String getMemberPhone() {
        return prefs().getString(KEY_PHONE, null);
    }
}
