// Stand-in for the UMeng share SDK's ShareAction (the share SDK is not served): hands the web
// link to the target app with a send intent; onStart, then onResult, or onError when that app is
// not on the phone.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(platform.getAppPackage())
                .putExtra(Intent.EXTRA_TEXT, web.toShareText());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(platform, new IllegalStateException(platform.getAppPackage() + " is not installed"));
            return;
        }
        activity.startActivity(intent);
        // onCancel is never called here; the SDK calls it when the user backs out.
        listener.onResult(platform);
    }
}
