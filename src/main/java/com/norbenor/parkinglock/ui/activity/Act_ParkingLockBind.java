/*
 * Binds a parking lock account by SMS verification: the user enters a phone number, requests a
 * code, then submits the phone and code to a login endpoint. getVerificationCode validates the
 * number locally before posting. On success it disables the code button and starts a 60-second
 * TimeCount that later re-enables it. bindParkingLock stores the returned user info and swaps the
 * input layout for a success layout. Both requests share one LoadingDialog, the explicit exits set
 * result 102, and onDestroy cancels the countdown.
 */
package com.norbenor.parkinglock.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.bean.UserInfoEntity;
import com.norbenor.parkinglock.network.BaseEntity;
import com.norbenor.parkinglock.network.HttpRequestManager;
import com.norbenor.parkinglock.network.NetWorkCallBack;
import com.norbenor.parkinglock.network.URLConstant;
import com.norbenor.parkinglock.ui.BaseActivity;
import com.norbenor.parkinglock.ui.dialog.LoadingDialog;
import com.norbenor.parkinglock.xutils.AccountManager;
import com.norbenor.parkinglock.xutils.CommonUtils;
import com.norbenor.parkinglock.xutils.CountDownTimerUtil;
import com.norbenor.parkinglock.xutils.ToastUtil;

import java.util.HashMap;

public class Act_ParkingLockBind extends BaseActivity implements View.OnClickListener {

    private ImageView returnbtn;
    private TextView titleBar;

    private LoadingDialog loadingDialog = null;

    private LinearLayout noBindBg;   //未绑定地锁背景
    private EditText phoneEdit; //手机号码
    private ImageView phoneEdtDeleteBtn;    //手机号码输入框删除按钮
    private EditText verificationCodeEdit;  //验证码
    private TextView verificationCodeBtn;   //获取验证码
    private TextView bindBtn;   //绑定

    private LinearLayout bindSucBg;  //绑定成功背景
    private TextView knownBtn;  //我知道了

    /**
     * Created once in initViews with 60000 ms in total and 1000 ms steps, and nulled in onDestroy,
     * which is why bindParkingLock checks it before cancelling.
     */
    private TimeCount timer;

    private void initViews() {

        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        returnbtn.setOnClickListener(this);
        titleBar = (TextView) findViewById(R.id.top_title_title);
        titleBar.setText("绑定地锁");

        loadingDialog = new LoadingDialog(Act_ParkingLockBind.this);
        timer = new TimeCount(60000, 1000);

        noBindBg = (LinearLayout) findViewById(R.id.parkingLock_bind_noBindBg);

        phoneEdit = (EditText) findViewById(R.id.parkingLock_bind_phoneNum);
        phoneEdtDeleteBtn = (ImageView) findViewById(R.id.parkingLock_bind_deleteBtn);
        phoneEdtDeleteBtn.setOnClickListener(this);

        verificationCodeEdit = (EditText)findViewById(R.id.parkingLock_bind_verificationCode);
        verificationCodeBtn = (TextView)findViewById(R.id.parkingLock_bind_verificationCodeBtn);
        verificationCodeBtn.setOnClickListener(this);
        bindBtn = (TextView)findViewById(R.id.parkingLock_bind_bindBtn);
        bindBtn.setOnClickListener(this);

        bindSucBg = (LinearLayout)findViewById(R.id.parkingLock_bind_bindSucBg);
        knownBtn = (TextView)findViewById(R.id.parkingLock_bind_knownBtn);
        knownBtn.setOnClickListener(this);

        // The keyboard opens on the phone field at once, so the user can type without tapping the
        // field first.
        showSystemKeyBoard(phoneEdit);

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button follows whether the phone field has text; for example,
                // removing the last digit hides it.
                if (!TextUtils.isEmpty(s.toString())) {
                    phoneEdtDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    phoneEdtDeleteBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Together with the text watcher, this keeps the delete button visible only while
                // the phone field has focus and is not empty. Losing focus always hides it.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        phoneEdtDeleteBtn.setVisibility(View.VISIBLE);
                    } else {
                        phoneEdtDeleteBtn.setVisibility(View.GONE);
                    }
                } else {
                    phoneEdtDeleteBtn.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parkinglock_bind);

        initViews();

    }

    //获取验证码
    private void getVerificationCode() {

        // Checks run in order: an empty number gets the empty message, then CommonUtils.isMobileNO
        // rejects malformed numbers. Only a number passing both checks is sent, under the key
        // mobile.
        String phoneString = phoneEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneString)) {
            boolean isMobileNO = CommonUtils.isMobileNO(phoneString);
            if (isMobileNO) {

                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", phoneString);

                HttpRequestManager.postRequest(URLConstant.ACCOUNT_GET_VERIFYCODE, map, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int status, String errorCode, String errorMsg) {
                        // Server error code 0014 gets the same wrong-number message as the local
                        // format check, and any other failure shows the server's own message.
                        if (!TextUtils.isEmpty(errorCode) && errorCode.equals("0014")) {
                            ToastUtil.showShortCenter("请输入正确的手机号");
                        } else {
                            ToastUtil.showShortCenter(errorMsg);
                        }
                    }

                    @Override
                    public void doSuccess(BaseEntity baseEntity) {

                        // The button stays greyed and disabled until TimeCount.onFinish re-enables
                        // it, so no second code can be requested during the 60 seconds.
                        verificationCodeBtn.setEnabled(false);
                        verificationCodeBtn.setTextColor(ContextCompat.getColor(Act_ParkingLockBind.this, R.color.textdarkgray));

                        timer.start();   //开始倒计时

                        // Focus moves to the code field and the keyboard opens there, ready for
                        // the SMS code.
                        verificationCodeEdit.setFocusable(true);
                        verificationCodeEdit.setFocusableInTouchMode(true);
                        verificationCodeEdit.requestFocus();
                        verificationCodeEdit.findFocus();
                        showSystemKeyBoard(verificationCodeEdit);
                        ToastUtil.showShortCenter("验证码已发送");
                    }

                }.setRequestUrl(URLConstant.ACCOUNT_GET_VERIFYCODE));
            } else {
                ToastUtil.showShortCenter("请输入正确的手机号");
            }
        } else {
            ToastUtil.showShortCenter("手机号不能为空");
        }
    }

    //绑定地锁
    private void bindParkingLock(String phoneString, String verificationCodeString) {

        HashMap<String, String> map = new HashMap<>();
        // The keys differ from the code request: this endpoint takes phone and verifyCode rather
        // than mobile.
        map.put("phone", phoneString);
        map.put("verifyCode", verificationCodeString);

        HttpRequestManager.postRequest(URLConstant.ACCOUNT_VERIFY_LOGIN, map, new NetWorkCallBack<UserInfoEntity>(UserInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorCode, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(UserInfoEntity userInfoEntity) {

                // The countdown is stopped once the code has been accepted, before the layouts are
                // swapped.
                if (timer != null) {
                    timer.cancel();
                }

                //存储用户登录信息
                AccountManager.getInstance().storeUserInfo(userInfoEntity);

                //绑定成功,展示成功背景，隐藏未绑定布局
                noBindBg.setVisibility(View.GONE);
                // The success layout replaces the input layout, and its acknowledge button returns
                // result 102 and closes the screen.
                bindSucBg.setVisibility(View.VISIBLE);
            }

        }.setRequestUrl(URLConstant.ACCOUNT_VERIFY_LOGIN));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.top_title_back:
                // 隐藏软键盘
                hideSystemKeyBoard(v);
                // Act_Main refreshes its parking lock and mine fragments when it receives result
                // 102 for request 101. This path, the acknowledge button and onBackPressed all set
                // it.
                setResult(102);
                finish();
                break;
            case R.id.parkingLock_bind_deleteBtn:   //删除手机号
                // Clearing the text also reaches the watcher's empty branch, but the button is
                // hidden here directly as well.
                phoneEdit.setText("");
                phoneEdtDeleteBtn.setVisibility(View.GONE);
                break;
            case R.id.parkingLock_bind_verificationCodeBtn: //获取验证码
                // 隐藏软键盘
                hideSystemKeyBoard(v);
                getVerificationCode();
                break;
            case R.id.parkingLock_bind_bindBtn: //绑定
                // 隐藏软键盘
                hideSystemKeyBoard(v);
                String phoneString = phoneEdit.getText().toString().trim();
                String verificationCodeString = verificationCodeEdit.getText().toString().trim();
                // Binding only checks that both fields are non-empty, not the phone format. When
                // both are empty, the phone message is shown.
                if(!TextUtils.isEmpty(phoneString) && !TextUtils.isEmpty(verificationCodeString)){
                    bindParkingLock(phoneString, verificationCodeString);
                }else{
                    if(TextUtils.isEmpty(phoneString)){
                        ToastUtil.showShortCenter("手机号不能为空");
                    }else{
                        ToastUtil.showShortCenter("验证码不能为空");
                    }
                }
                break;
            case R.id.parkingLock_bind_knownBtn:    //我知道了
                // 隐藏软键盘
                hideSystemKeyBoard(v);
                setResult(102);
                finish();
                break;
        }
    }

    //按返回键返回
    @Override
    public void onBackPressed() {

        // The system back key reports 102 too, so it matches the back icon and the acknowledge
        // button.
        setResult(102);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled and nulled so the countdown stops updating the button once the
        // activity is being destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimerUtil {
        /**
         * Counts down millisInFuture in countDownInterval steps; this activity passes 60000 and
         * 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时结束，设置验证码按钮上的文本
            // When the countdown ends, the button turns blue again, reads 重新发送 (resend) and
            // becomes clickable.
            verificationCodeBtn.setTextColor(ContextCompat.getColor(Act_ParkingLockBind.this, R.color.textblue));
            verificationCodeBtn.setText("重新发送");
            verificationCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程，显示文字
            // Shows the whole seconds left through the resend_countdown string. Integer division
            // truncates, so 59999 ms shows 59 and 999 ms shows 0.
            verificationCodeBtn.setText(getString(R.string.resend_countdown, millisUntilFinished / 1000));
        }
    }

}
