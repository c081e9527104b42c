/*
 * Common base for the app's activities. onCreate sends the user to Act_Splash in a fresh task when
 * Constans.isNeedRestart is set, and registers the shared FinishActivityReceiver until onDestroy.
 * The HomeKeyReceiver is registered in each onStart and removed in the matching onStop.
 * setContentView(int) also applies the status bar styling, onResume fixes the orientation and
 * records the current activity, and getResources pins the font scale.
 */
package com.norbenor.parkinglock.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norbenor.parkinglock.ParkingLockApplication;
import com.norbenor.parkinglock.receiver.FinishActivityReceiver;
import com.norbenor.parkinglock.receiver.HomeKeyReceiver;
import com.norbenor.parkinglock.systemBar.StatusBarUtil;
import com.norbenor.parkinglock.ui.activity.Act_Splash;
import com.norbenor.parkinglock.xutils.Constans;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by all activities, and any activity's onStart clears it.
     */
    private static boolean isPressHome = false;
    private HomeKeyReceiver mHomeKeyReceiver;
    /**
     * True between onResume and onPause.
     */
    private boolean isActive;

    public static boolean getPressHome() {
        return isPressHome;
    }

    public static void setPressHome(boolean isPressHome) {
        BaseActivity.isPressHome = isPressHome;
    }

    //隐藏系统键盘
    public void hideSystemKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //弹出系统键盘
    public void showSystemKeyBoard(final View view) {
        // Each call creates its own Timer. showSoftInput runs on that Timer's background thread
        // 300 ms later, not on the main thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); // one shot: ends the Timer's thread
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.showSoftInput(view, 0);
            }
        }, 300);
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CLEAR_TASK finishes the current task, this activity included, but onCreate carries on,
        // so the receiver setup below still runs.
        if (Constans.isNeedRestart) {
            Intent intent = new Intent(this, Act_Splash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        mHomeKeyReceiver = new HomeKeyReceiver();
        // The same receiver object is registered once per activity, and onDestroy unregisters it
        // for this activity only.
        registerReceiver(FinishActivityReceiver.getInstance(), FinishActivityReceiver.getBroadcastReceiverIntentFilter());
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView so the inflated layout exists. Only this overload is
        // overridden, so setContentView(View) gets no status bar styling.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        //一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        //所以设置状态使用深色文字图标风格
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(FinishActivityReceiver.getInstance());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        // Only the exact LANDSCAPE request is kept. Any other value, such as unspecified or
        // sensorLandscape, is replaced with portrait on every resume.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set on every resume, so the application tracks the most recently resumed activity.
        ParkingLockApplication.setCurrentActivity(this);
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isPressHome) {
            isPressHome = false;
        }
        // Registered here and removed in onStop. The pairing must stay balanced, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mHomeKeyReceiver);
    }

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        // setToDefaults sets fontScale to 1, and updateConfiguration applies it on every
        // getResources call, so the system font size setting does not scale the app's text.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
