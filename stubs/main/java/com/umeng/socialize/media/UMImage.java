// Stand-in for the UMeng share SDK's UMImage (the share SDK is not served): a thumbnail from a
// drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    /**
     * The context goes unused.
     */
    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
