/*
 * Hosts the app's three tabs (parking lock, product and mine) in a CommonTabLayout that swaps
 * fragments into main_FrameLayout. onCreate builds the fragments and their matching tab entries by
 * index. onActivityResult forwards results to the share SDK and refreshes two fragments after a
 * bind. The back key must be pressed twice within two seconds to exit. The mine fragment's dialogs
 * are dismissed on resume and on destroy, and the share SDK is released on destroy.
 */
package com.norbenor.parkinglock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.bean.TabEntity;
import com.norbenor.parkinglock.ui.BaseActivity;
import com.norbenor.parkinglock.ui.fragment.Fm_Mine;
import com.norbenor.parkinglock.ui.fragment.Fm_PrakingLock;
import com.norbenor.parkinglock.ui.fragment.Fm_Product;
import com.norbenor.parkinglock.xutils.ToastUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

public class Act_Main extends BaseActivity {

    private CommonTabLayout mTabLayout;
    private Fm_PrakingLock fmPrakingLock;   //地锁Fragment
    private Fm_Product fmProduct;   //产品Fragment
    private Fm_Mine fmMine; //我的Fragment

    /**
     * Tab order matters: index i here, in mTitles and in both icon arrays must describe the same
     * tab, because setTabData pairs them by position.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private String[] mTitles = {"地锁", "产品", "我的"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_parkinglock_gray_img,
            R.mipmap.tab_product_gray_img, R.mipmap.tab_mine_gray_img};
    private int[] mIconSelectIds = {
            R.mipmap.tab_parkinglock_blue_img,
            R.mipmap.tab_product_blue_img,
            R.mipmap.tab_mine_blue_img};

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        fmPrakingLock = new Fm_PrakingLock();
        fmProduct = new Fm_Product();
        fmMine = new Fm_Mine();
        mFragments.add(fmPrakingLock);
        mFragments.add(fmProduct);
        mFragments.add(fmMine);

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        mTabLayout = (CommonTabLayout) findViewById(R.id.main_CommonTabLayout);
        mTabLayout.setTabData(mTabEntities, this, R.id.main_FrameLayout, mFragments);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting a tab clears the message badge on that tab, and positions outside 0 to
                // 2 do nothing.
                switch (position) {
                    case 0:
                        mTabLayout.hideMsg(0);
                        break;
                    case 1:
                        mTabLayout.hideMsg(1);
                        break;
                    case 2:
                        mTabLayout.hideMsg(2);
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded first so the share SDK sees every result, whatever the request
        // code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // The parking lock and mine fragments reload only for request 101 returning 102.
        // Act_ParkingLockBind sets that result from its back icon, its acknowledge button and the
        // system back key.
        if (requestCode == 101
                && resultCode == 102) {

            fmPrakingLock.setRefreshView();
            fmMine.setRefreshView();

        }

    }

    //按返回键处理
    private long exitTime = 0;

    /**
     * exitTime starts at 0, so the first press always shows the toast and stores the time, and a
     * second press within 2000 ms finishes and ends the process with System.exit(0). For example,
     * presses at t and t+1500 exit, while presses at t and t+2500 show the toast again. Every back
     * event, including key-up and repeats, is consumed by returning true.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    ToastUtil.showShortCenter("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fmMine != null) {
            fmMine.dismissShareWaitDialog();
        }
    }

    @Override
    protected void onDestroy() {
        if (fmMine != null) {
            fmMine.onDestroyDismissDialog();
        }
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

}
