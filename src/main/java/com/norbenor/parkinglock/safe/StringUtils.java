package com.norbenor.parkinglock.safe;

public class StringUtils {

    /**
     * False for null, empty and whitespace-only text.
     */
    public static boolean isNotBlank(String str) {
        // trim drops only characters up to space, so other Unicode spaces count as text.
        return str != null && str.trim().length() > 0;
    }
}
