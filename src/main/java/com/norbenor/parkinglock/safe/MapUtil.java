package com.norbenor.parkinglock.safe;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    /**
     * A copy ordered by ascending key.
     */
    public static Map<String, String> sortAsc(Map<String, String> map) {
        // Case-sensitive String order, "B" before "a"; a null map throws.
        return new TreeMap<String, String>(map);
    }
}
