/*
 * Computes and verifies SHA-1 request signatures. Both paths build the same string: params passed
 * through MapUtil.sortAsc and joined by UrlUtil.toUrl, appended to the url after "?", then "_" and
 * the IKey value, hashed with Sha1.crypt. The two-argument createSign splits a full URL and
 * delegates, and checkSign recomputes the hash and compares it with the "sign" param. Failures
 * give null or false instead of throwing.
 */
package com.norbenor.parkinglock.safe;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用sign说明: 参数按key升序拼接到url后, 加上"_"和密钥, 再做SHA1得到sign;
 * 如果参数拼接在url中, 参考createSign(IKey key,final String url)。
 */
public class TokenUtil {

    /**
     * 生成sign
     *
     * @return 生成密文的sign
     */
    public static String createSign(IKey key, String url,
                                    Map<String, String> params) {
        // The url must carry no query here, because this method appends the params itself.
        if (key == null || !StringUtils.isNotBlank(key.getKey())
                || !StringUtils.isNotBlank(url) || (url.indexOf("?") != -1)) {
            return null;
        }

        try {
            if (params == null) {
                // A null map is treated as an empty one, so the sign still covers the url followed
                // by "?".
                params = new HashMap<String, String>();
            }
            String encodeStr = UrlUtil.toUrl(MapUtil.sortAsc(params));

            encodeStr = url + "?" + encodeStr;
            Log.w("ggggggggge", encodeStr + "&sign=" + Sha1.crypt(encodeStr + "_" + key.getKey()));
            encodeStr = Sha1.crypt(encodeStr + "_" + key.getKey());
            return encodeStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 参数拼接在url中时生成sign
     *
     * @param key
     * @param url 参数可以拼接在url的"?"之后
     * @return
     */
    public static String createSign(IKey key, String url) {
        if (key == null || !StringUtils.isNotBlank(key.getKey())
                || !StringUtils.isNotBlank(url)) {
            return null;
        }
        // Splits at the first "?". For a url ending in /p?b=2&a=1, the base ends in /p and
        // UrlUtil.parse reads the params from the full url. A url without "?" is passed whole.
        return createSign(key,
                url.indexOf("?") > -1 ? url.substring(0, url.indexOf("?"))
                        : url, UrlUtil.parse(url));
    }

    public static boolean checkSign(IKey key, String url,
                                    Map<String, String> params) {
        if (key == null || !StringUtils.isNotBlank(key.getKey())
                || !StringUtils.isNotBlank(url) || (url.indexOf("?") != -1)
                || params == null || !params.containsKey("sign")) {
            return false;
        }

        try {
            // remove takes sign out of the caller's map, which stays changed after the call; the
            // hash then covers only the other params.
            String signFromChatDay = params.remove("sign");

            String encodeStr = UrlUtil.toUrl(MapUtil.sortAsc(params));

            encodeStr = url + "?" + encodeStr;
            encodeStr = Sha1.crypt(encodeStr + "_" + key.getKey());

            // The comparison is case-sensitive against Sha1's lowercase hex. A null sign value
            // throws inside the try and yields false.
            if (signFromChatDay.equals(encodeStr)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
