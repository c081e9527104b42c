package com.norbenor.parkinglock.xutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Exactly 11 digits: "+86" prefixes, spaces and dashes fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // A missing package or a package manager failure both give null.
            return null;
        }
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = context == null ? null : getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 11 digits starting with 13 to 19 (mainland mobile numbers).
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * Up to two decimals without trailing zeros: 85.0 gives "85", 85.456 gives "85.46".
     */
    public static String doubleConvertStr(Double value) {
        // Rounds half to even, so 0.125 gives "0.12"; the separator follows the default locale,
        // and a null value throws.
        return new DecimalFormat("0.##").format(value);
    }
}
