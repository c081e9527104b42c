/*
 * Keeps process-wide static references to the application context and the current screen, and sets
 * up third-party SDKs at startup. The constructor registers share platform keys before onCreate
 * runs. onCreate stores the context, then starts analytics with automatic page collection and the
 * xUtils framework.
 */
package com.norbenor.parkinglock;

import android.app.Application;
import android.content.Context;

import com.norbenor.parkinglock.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import org.xutils.x;

public class ParkingLockApplication extends Application {

    public static Context applicationContext;
    private static BaseActivity mCurrentActivity;


    public ParkingLockApplication() {
        //设置微信分享Key
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //QQ分享
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Returns null until onCreate has assigned the context.
     */
    public static Context getInstance() {
        return applicationContext;
    }

    /**
     * Returns whatever setCurrentActivity last stored, or null if it was never called.
     */
    public static BaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static void setCurrentActivity(BaseActivity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "LjParkingLock", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        x.Ext.init(this);
    }
}
