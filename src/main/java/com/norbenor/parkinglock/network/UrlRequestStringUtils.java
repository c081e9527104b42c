/*
 * Supplies the current time as milliseconds since the Unix epoch, formatted as a decimal string.
 */
package com.norbenor.parkinglock.network;

import java.util.Calendar;

public class UrlRequestStringUtils {

    private static String USER_ID_DEFAULT = "defaultuser";
    /**
     * 获取当前时间戳
     *
     * @return 当前时间的毫秒数字符串
     */
    public static String getCurrentTimeStamp(){
        return String.valueOf(Calendar.getInstance().getTimeInMillis());
    }
}
