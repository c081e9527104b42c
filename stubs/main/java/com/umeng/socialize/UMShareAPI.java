// Stand-in for the UMeng share SDK's UMShareAPI (the share SDK is not served). Shares complete
// when ShareAction hands them on, so no activity result is waited for and nothing is held.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    /**
     * The context goes unused here.
     */
    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
