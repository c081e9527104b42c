/*
 * Bottom sheet dialog offering share targets. onCreate inflates the layout, wires the WeChat
 * friend, WeChat moments, QQ and cancel views to this class's onClick, and then stretches the
 * window to full width at the bottom edge. A tap on a target reports the matching SHARE_TYPE to
 * the registered listener, if any, and then closes the panel. Cancel only closes it.
 */
package com.norbenor.parkinglock.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenor.parkinglock.R;

public class SharePanelDialog extends Dialog implements  View.OnClickListener{

    /**
     * Share targets reported to the listener. The panel's click handling only sends WX, WXCIRCLE
     * and QQ.
     */
    public enum SHARE_TYPE{
        WX,
        WXCIRCLE,
        QQ,
        QQZONE,
        WB,
        SMS,
        UNKNOW
    }

    private LinearLayout wxShareBtn;
    private LinearLayout wxCircleShareBtn;
    private LinearLayout qqShareBtn;
    private TextView cancleBtn;

    public interface OnSharePanelClickListener{
        void onShareTypeClick(SHARE_TYPE shareType);
    }
    /**
     * May be null. onClick checks it before every call, so taps still dismiss the panel when no
     * listener is set.
     */
    public OnSharePanelClickListener onSharePanelClickListener =null;

    public SharePanelDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    /**
     * Must run after setContentView in onCreate, because findViewById looks up views in the
     * inflated layout.
     */
    private void initViews(){
        wxShareBtn = (LinearLayout)findViewById(R.id.share_dialog_wxbtn);
        wxShareBtn.setOnClickListener(this);

        wxCircleShareBtn = (LinearLayout)findViewById(R.id.share_dialog_wxcirlebtn);
        wxCircleShareBtn.setOnClickListener(this);

        qqShareBtn = (LinearLayout)findViewById(R.id.share_dialog_qqbtn);
        qqShareBtn.setOnClickListener(this);

        cancleBtn = (TextView)findViewById(R.id.share_dialog_cancle);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initViews();

        // The window is pinned to the bottom with MATCH_PARENT width and WRAP_CONTENT height, so
        // the panel spans the screen and is only as tall as its content.
        Window window = getWindow();
        if(window!=null){
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_dialog_cancle://取消
                dismiss();
                break;
            // The listener is called before dismiss(), so the choice is delivered even though the
            // panel then closes.
            case R.id.share_dialog_qqbtn://QQ

                if(onSharePanelClickListener!=null){
                    onSharePanelClickListener.onShareTypeClick(SHARE_TYPE.QQ);
                }
                dismiss();
                break;
            case R.id.share_dialog_wxbtn://微信好友
                if(onSharePanelClickListener!=null){
                    onSharePanelClickListener.onShareTypeClick(SHARE_TYPE.WX);
                }
                dismiss();
                break;
            case R.id.share_dialog_wxcirlebtn://微信朋友圈
                if(onSharePanelClickListener!=null){
                    onSharePanelClickListener.onShareTypeClick(SHARE_TYPE.WXCIRCLE);
                }
                dismiss();
                break;
        }
    }

    public void setOnSharePanelClickListener(OnSharePanelClickListener onSharePanelClickListener) {
        this.onSharePanelClickListener = onSharePanelClickListener;
    }
}
