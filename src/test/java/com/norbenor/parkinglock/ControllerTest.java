/*
 * Robolectric tests of the lock controller screen against a simulated lock named PL-0002. Each
 * test opens the screen, usually from the lock list, and drives it by button ids. It then checks
 * toasts, labels, the resource behind the lock image, the simulated device's status and the
 * harness server's record.
 */
package com.norbenor.parkinglock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenor.parkinglock.host.ParkingLockDevice;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ControllerTest extends ScreenHarness {

    private ParkingLockDevice lock;
    private Act_ParkingLockController controller;

    /**
     * Each test starts with the adapter on and a simulated PL-0002 whose battery later reads 80%.
     */
    @Before
    public void lockInReach() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        lock = new ParkingLockDevice("PL-0002", "00:11:22:33:44:02", 0, 80);
    }

    private View root() {
        return controller.getWindow().getDecorView();
    }

    /**
     * Compares drawables by the resource they were created from: anim_01 goes with status 1,
     * anim_06 with status 0.
     */
    private int image() {
        return shadowOf(((ImageView) root().findViewById(R.id.parkingLock_controller_animImg)).getDrawable()).getCreatedFromResId();
    }

    private void press(int button, String toast) throws InterruptedException {
        click(root(), button);
        idleUntilToast(toast);
    }

    @Test
    public void connectsOnEntryAndReportsTheBattery() throws Exception {
        // List entry 2 is the same record the server checks as lock(2).
        controller = openFromList(2);
        idleUntilToast("车位锁已连接");
        assertEquals("编号：PL-0002", text(root(), R.id.parkingLock_controller_lockNo));
        press(R.id.parkingLock_controller_refreshBattaryBtn, "获取车位锁电量成功");
        assertEquals("剩余电量：80%", text(root(), R.id.parkingLock_controller_battaryNum));
    }

    @Test
    public void raisingAndLoweringMoveTheLockAndReachTheServer() throws Exception {
        controller = openFromList(2);
        idleUntilToast("车位锁已连接");
        press(R.id.parkingLock_controller_bleUpBtn, "车位锁升起成功");
        // The device moves at once, but the server record is updated later, hence idleUntil.
        assertEquals(1, lock.getStatus());
        assertEquals(R.drawable.parkinglock_anim_01, image());
        idleUntil(() -> server.lock(2).status == 1);
        press(R.id.parkingLock_controller_bleDownBtn, "车位锁降下成功");
        assertEquals(0, lock.getStatus());
        assertEquals(R.drawable.parkinglock_anim_06, image());
        idleUntil(() -> server.lock(2).status == 0);
    }

    @Test
    public void withBluetoothOffThePendingOperationRunsOnceTheUserEnablesIt() throws Exception {
        // With the adapter off, entry asks to enable Bluetooth and a button press asks again;
        // enabling it and returning RESULT_OK then runs the held Up.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        controller = openFromList(2);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(controller).getNextStartedActivity().getAction());
        click(root(), R.id.parkingLock_controller_bleUpBtn);
        Intent request = shadowOf(controller).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(controller).receiveResult(request, Activity.RESULT_OK, null);
        idleUntilToast("车位锁升起成功");
        assertEquals(1, lock.getStatus());
    }

    @Test
    public void aRefusalFailsTheOperationAndRestoresTheLoadedImage() throws Exception {
        controller = openFromList(2);
        idleUntilToast("车位锁已连接");
        // From here the device refuses; its status stays 0 and the image returns to the one shown
        // at load.
        lock.setRefuse(true);
        press(R.id.parkingLock_controller_bleUpBtn, "车位锁升起失败");
        assertEquals(0, lock.getStatus());
        assertEquals(R.drawable.parkinglock_anim_06, image());
    }

    @Test
    public void aLockOutOfReachFailsToConnect() throws Exception {
        controller = openFromList(1);
        // Entry 1 has no simulated lock; 11 seconds is one more than BluetoothController's
        // 10-second CONNECT_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("车位锁连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedWithoutALockShowsTheDialog() {
        // Opened with no intent and so no lock data, the screen shows its error dialog.
        controller = open(Act_ParkingLockController.class, null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("获取地锁数据失败，请退出后重试", message.getText().toString());
    }
}
