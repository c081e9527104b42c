package com.norbenor.parkinglock.xutils;

import com.yanzhenjie.permission.Permission;

/**
 * The runtime permissions the app asks for, grouped as the system shows them; only those the
 * manifest declares.
 */
public class MyUsePermission {

    public static final class Group {
        /**
         * Android 6 and later require location before a Bluetooth LE scan returns results.
         */
        public static final String[] LOCATION = {Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION};
        public static final String[] PHONE = {Permission.READ_PHONE_STATE};
        public static final String[] STORAGE = {Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE};
    }
}
