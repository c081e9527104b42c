/*
 * Splash screen that checks the location, phone and storage permission groups before moving on to
 * Act_Main. onCreate records version and device data into Constans, then calls checkPermission. If
 * every group is already granted, or the runtime request is accepted, initViews opens the main
 * screen after one second. On denial, a dialog that cannot be cancelled offers two choices: exit
 * the process, or go to the system settings page through setPermission. Coming back from settings
 * runs checkPermission again, so the cycle repeats until the permissions are granted or the user
 * quits.
 */
package com.norbenor.parkinglock.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.ui.BaseActivity;
import com.norbenor.parkinglock.xutils.CommonUtils;
import com.norbenor.parkinglock.xutils.Constans;
import com.norbenor.parkinglock.xutils.MyUsePermission;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.util.List;

/**
 * 启动页（启动页面，权限判断和版本数据获取）
 */

public class Act_Splash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //初始化变量
        Constans.isNeedRestart = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Version code, version name and device model are stored in shared static fields on
        // Constans before the permission flow starts, so they are filled in whichever way the
        // splash ends.
        Constans.CurVersionCode = CommonUtils.getVersionCode(this);
        Constans.CurVersionName = CommonUtils.getVersionName(this);
        Constans.CurPhoneModel = CommonUtils.getDeviceModel();

        checkPermission();

    }

    /**
     * The Handler is created on the main thread, so the Runnable runs there after 1000 ms.
     * finish() removes the splash from the back stack, so pressing back in Act_Main does not
     * return here.
     */
    private void initViews() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Act_Splash.this, Act_Main.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    private void checkPermission() {
        // All three groups must already be held to skip the request. If even one is missing, the
        // whole set is requested again.
        if (AndPermission.hasPermissions(Act_Splash.this, MyUsePermission.Group.LOCATION, MyUsePermission.Group.PHONE, MyUsePermission.Group.STORAGE)) {
            initViews();
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(MyUsePermission.Group.LOCATION, MyUsePermission.Group.PHONE, MyUsePermission.Group.STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            initViews();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Turns the denied permission strings into readable names. These are
                            // joined as "A"、"B" inside the quoted message, so two denied groups
                            // show both names, each in quotes.
                            List<String> permissionNames = Permission.transformText(Act_Splash.this, permissions);
                            String message = "我们需要的\"" + TextUtils.join("\"、\"", permissionNames) + "\"权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！";

                            // setCancelable(false) forces the user to pick a button, so the flow
                            // always ends in either settings or exit.
                            new AlertDialog.Builder(Act_Splash.this)
                                    .setCancelable(false)
                                    .setTitle("权限申请失败")
                                    .setMessage(message)
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setPermission();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // finish() followed by System.exit(0) ends the whole
                                            // process, not just this screen.
                                            finish();
                                            System.exit(0);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    })
                    .start();
        }
    }

    /**
     * Opens the app's system settings page. When the user returns, onComeback posts
     * checkPermission to the main looper, so the check runs again after the callback returns.
     */
    private void setPermission() {
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkPermission();
                            }
                        });
                    }
                })
                .start();
    }

}
