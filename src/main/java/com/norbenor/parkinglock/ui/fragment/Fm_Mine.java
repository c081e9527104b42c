/*
 * Holds the "mine" tab: shows the bound phone number, opens the bind and about screens, and shares
 * a web link through UMeng. onAttach stores the host Act_Main, and onCreateView relies on it to
 * build the loading dialog and the share panel. A tap on share opens SharePanelDialog. Its
 * callback onShareTypeClick maps the choice to a SHARE_MEDIA and calls shareMethod.
 * umShareListener then shows shareWaitDialog on start and hides it on result, error or cancel. The
 * host can call setRefreshView after binding changes, and dismiss the dialogs through the two
 * public helpers.
 */
package com.norbenor.parkinglock.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.network.URLConstant;
import com.norbenor.parkinglock.ui.activity.Act_AboutUs;
import com.norbenor.parkinglock.ui.activity.Act_Main;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockBind;
import com.norbenor.parkinglock.ui.dialog.LoadingDialog;
import com.norbenor.parkinglock.ui.dialog.SharePanelDialog;
import com.norbenor.parkinglock.xutils.AccountManager;
import com.norbenor.parkinglock.xutils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class Fm_Mine extends Fragment implements View.OnClickListener, SharePanelDialog.OnSharePanelClickListener{

    private TextView phoneBindSec;
    private RelativeLayout phoneBtn;
    private RelativeLayout aboutUsBtn;
    private RelativeLayout shareBtn;
    /**
     * Stays shown from the share onStart callback until one of the end callbacks, or the host's
     * dismissShareWaitDialog, closes it.
     */
    private LoadingDialog shareWaitDialog = null;

    private SharePanelDialog sharePanelDialog;
    /**
     * Set in onAttach, which runs before onCreateView, so it is non-null when the dialogs are
     * built. The cast throws ClassCastException if the host is not Act_Main.
     */
    private Act_Main mActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine,null);

        shareWaitDialog = new LoadingDialog(mActivity);

        phoneBtn = (RelativeLayout)view.findViewById(R.id.fragment_mine_phoneBg);
        phoneBtn.setOnClickListener(this);

        phoneBindSec = (TextView)view.findViewById(R.id.fragment_mine_phoneBindSec);

        aboutUsBtn = (RelativeLayout)view.findViewById(R.id.fragment_mine_aboutUsBg);
        aboutUsBtn.setOnClickListener(this);

        shareBtn = (RelativeLayout)view.findViewById(R.id.fragment_mine_shareBg);
        shareBtn.setOnClickListener(this);

        sharePanelDialog = new SharePanelDialog(mActivity);
        sharePanelDialog.setOnSharePanelClickListener(this);

        // Once an account is bound, the row shows its phone number and is disabled, so the bind
        // screen cannot be opened again. Otherwise it reads 未绑定 and stays tappable.
        if(AccountManager.getInstance().isBinded()){
            phoneBindSec.setText(AccountManager.getInstance().getMemberPhone());
            phoneBtn.setEnabled(false);
        }
        else{
            phoneBindSec.setText("未绑定");
            phoneBtn.setEnabled(true);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.w("bbbb_onAttach","mine_onAttach");
        mActivity = (Act_Main)context;
    }

    /**
     * Repeats the binding check from onCreateView. The host calls it after binding changes, and it
     * must only run after the view exists, because phoneBindSec is set there.
     */
    public void setRefreshView(){
        if(AccountManager.getInstance().isBinded()){
            phoneBindSec.setText(AccountManager.getInstance().getMemberPhone());
            phoneBtn.setEnabled(false);
        }
        else{
            phoneBindSec.setText("未绑定");
            phoneBtn.setEnabled(true);
        }
    }

    /**
     * Builds a web share of URLConstant.URL_SHARE, with title, description and the share_logo_img
     * thumbnail, and sends it to the chosen platform. Progress and outcome arrive through
     * umShareListener.
     */
    private void shareMethod(SHARE_MEDIA sharemedia){
        UMImage thumbImage = new UMImage(mActivity, R.drawable.share_logo_img);
        UMWeb web = new UMWeb(URLConstant.URL_SHARE);
        web.setTitle(getString(R.string.share_title));//标题
        web.setThumb(thumbImage);  //缩略图
        web.setDescription(getString(R.string.share_desc));//描述
        new ShareAction(mActivity).setPlatform(sharemedia)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_mine_phoneBg:
                Intent bindIntent = new Intent(mActivity, Act_ParkingLockBind.class);
                // Started through the activity, not the fragment, so the result for request code
                // 101 goes to Act_Main's onActivityResult.
                mActivity.startActivityForResult(bindIntent, 101);

                break;
            case R.id.fragment_mine_aboutUsBg:
                Intent aboutUsIntent = new Intent(mActivity, Act_AboutUs.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.fragment_mine_shareBg:
                sharePanelDialog.show();
                break;
        }
    }

    @Override
    public void onShareTypeClick(SharePanelDialog.SHARE_TYPE shareType) {
        // WX maps to WEIXIN, WXCIRCLE to WEIXIN_CIRCLE and QQ to QQ. Any other type falls through
        // without sharing.
        switch (shareType){
            case WX:
                shareMethod(SHARE_MEDIA.WEIXIN);
                break;
            case WXCIRCLE:
                shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case QQ:
                shareMethod(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * Each end callback hides shareWaitDialog only if it is showing, then shows a centred toast:
     * success, failure or cancelled.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (shareWaitDialog != null && !shareWaitDialog.isShowing()) {
                shareWaitDialog.show();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (shareWaitDialog != null && shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareWaitDialog != null && shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareWaitDialog != null && shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("您已取消操作");
        }
    };

    /**
     * Lets the host close the wait dialog when no end callback arrives, for example after
     * returning from the share target app.
     */
    public void dismissShareWaitDialog(){
        if(shareWaitDialog!=null && shareWaitDialog.isShowing()){
            shareWaitDialog.dismiss();
        }
    }

    /**
     * Closes both the share panel and the wait dialog if showing, so neither outlives the host
     * activity.
     */
    public void onDestroyDismissDialog(){
        if(sharePanelDialog!=null && sharePanelDialog.isShowing()){
            sharePanelDialog.dismiss();
        }
        if(shareWaitDialog!=null && shareWaitDialog.isShowing()){
            shareWaitDialog.dismiss();
        }
    }
}
