/*
 * Robolectric tests of the bind screen, driven by view ids. They check the toasts for refused
 * input, the code the harness server records, the countdown on the send button, the member stored
 * in AccountManager, and the result code handed back to the main screen's tabs.
 */
package com.norbenor.parkinglock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norbenor.parkinglock.ui.activity.Act_Main;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockBind;
import com.norbenor.parkinglock.ui.fragment.Fm_Mine;
import com.norbenor.parkinglock.ui.fragment.Fm_PrakingLock;
import com.norbenor.parkinglock.xutils.AccountManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends ScreenHarness {

    private Act_ParkingLockBind bind;

    private View root() {
        return bind.getWindow().getDecorView();
    }

    /**
     * Replaces the field's text directly; no key events are sent.
     */
    private void type(int id, String text) {
        ((EditText) root().findViewById(id)).setText(text);
    }

    private void requestCode(String phone) {
        type(R.id.parkingLock_bind_phoneNum, phone);
        click(root(), R.id.parkingLock_bind_verificationCodeBtn);
    }

    @Test
    public void verificationCodeIsRefusedForEmptyMalformedAndUnknownNumbersAndSentOtherwise() throws Exception {
        bind = open(Act_ParkingLockBind.class, null);
        // Whitespace-only input gets the empty-number toast, not the format toast that too-short
        // input gets.
        requestCode("  ");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        requestCode("1380000");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Reset because the next expected toast has the same text as the last one; without it
        // idleUntilToast could match the stale toast.
        ShadowToast.reset();
        // A well-formed number can still be refused, and then the server holds no code for it.
        requestCode("13700000000");
        idleUntilToast("请输入正确的手机号");
        assertNull(server.sentCode("13700000000"));

        requestCode("13800000001");
        idleUntilToast("验证码已发送");
        View button = root().findViewById(R.id.parkingLock_bind_verificationCodeBtn);
        assertFalse(button.isEnabled());
        // The pattern accepts any label from 50 to 59 seconds, since idling until the reply may
        // already have let the countdown tick.
        idleUntil(() -> text(root(), R.id.parkingLock_bind_verificationCodeBtn).matches("5\\d秒后重发"));
        assertEquals(6, server.sentCode("13800000001").length());
    }

    @Test
    public void bindingNeedsBothFieldsAndTheSentCode() throws Exception {
        bind = open(Act_ParkingLockBind.class, null);
        type(R.id.parkingLock_bind_phoneNum, "13800000001");
        click(root(), R.id.parkingLock_bind_bindBtn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        requestCode("13800000001");
        idleUntilToast("验证码已发送");
        String code = server.sentCode("13800000001");
        // Picks a code certain to be wrong: 000000, or 111111 when 000000 was the one sent.
        type(R.id.parkingLock_bind_verificationCode, code.equals("000000") ? "111111" : "000000");
        click(root(), R.id.parkingLock_bind_bindBtn);
        idleUntilToast("验证码错误");
        assertFalse(AccountManager.getInstance().isBinded());

        type(R.id.parkingLock_bind_verificationCode, code);
        click(root(), R.id.parkingLock_bind_bindBtn);
        idleUntil(() -> root().findViewById(R.id.parkingLock_bind_bindSucBg).isShown());
        // The member id is the one the harness server answers for this number.
        assertEquals("1001", AccountManager.getInstance().getMemberId());
        assertEquals("13800000001", AccountManager.getInstance().getMemberPhone());
        click(root(), R.id.parkingLock_bind_knownBtn);
        assertTrue(bind.isFinishing());
        // The main screen receives 102 back as this activity's result.
        assertEquals(102, shadowOf(bind).getResultCode());
    }

    @Test
    public void leavingTheBindScreenRefreshesTheLockAndMineTabs() throws Exception {
        Act_Main main = openMain();
        // The fragment indexes assume the lock tab is added first and the mine tab third.
        Fm_PrakingLock locks = (Fm_PrakingLock) main.getSupportFragmentManager().getFragments().get(0);
        Fm_Mine mine = (Fm_Mine) main.getSupportFragmentManager().getFragments().get(2);
        click(mine.getView(), R.id.fragment_mine_phoneBg);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_ParkingLockBind.class.getName(), request.getComponent().getClassName());

        // Opening the bind screen with the intent that main started lets receiveResult below route
        // the result back to main.
        bind = open(Act_ParkingLockBind.class, request);
        bindMember("1001", "13800000001");
        // Leaving by back after binding still returns the result that makes both tabs show the
        // bound state.
        bind.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(bind).getResultCode(), null);
        assertEquals("13800000001", text(mine.getView(), R.id.fragment_mine_phoneBindSec));
        assertFalse(mine.getView().findViewById(R.id.fragment_mine_phoneBg).isEnabled());
        assertTrue(locks.getView().findViewById(R.id.fragment_parkingLock_listBg).getVisibility() == View.VISIBLE);
        assertTrue(locks.getView().findViewById(R.id.fragment_parkingLock_noBindBg).getVisibility() == View.GONE);
    }
}
