package com.norbenor.parkinglock.safe;

import java.util.HashMap;
import java.util.Map;

/**
 * Query strings as they are signed: "key=value" pairs joined by "&", values not encoded.
 */
public class UrlUtil {

    /**
     * Entries come in the map's iteration order; pass a MapUtil.sortAsc copy for a stable string.
     * {a=1, b=x y} gives "a=1&b=x y".
     */
    public static String toUrl(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The parameters after the first "?"; none when there is no "?".
     */
    public static Map<String, String> parse(String url) {
        Map<String, String> params = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            if (pair.length() > 0) {
                int eq = pair.indexOf('=');
                // A pair without "=" maps to "", a repeated key keeps its last value, and values
                // are not decoded.
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return params;
    }
}
