/*
 * Tests the screen that renames a lock: a blank name is refused, an emoji cannot be inserted, a
 * saved name reaches the server and comes back to the controller, and a start without a lock id
 * shows an error dialog. The first test opens the controller as a tap on the first lock of member
 * 1001 and starts the rename screen from the intent the controller recorded. It then hands the
 * rename screen's result back with receiveResult, because Robolectric does not return it by
 * itself.
 */
package com.norbenor.parkinglock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenor.parkinglock.ui.activity.Act_ParkingLockController;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockModifyName;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RenameTest extends ScreenHarness {

    @Test
    public void savedNameReachesTheServerAndTheController() throws Exception {
        Act_ParkingLockController controller = openFromList(1);
        click(controller.getWindow().getDecorView(), R.id.parkingLock_controller_nameEditBtn);
        Intent request = shadowOf(controller).getNextStartedActivity();
        Act_ParkingLockModifyName rename = open(Act_ParkingLockModifyName.class, request);
        View root = rename.getWindow().getDecorView();
        EditText name = (EditText) root.findViewById(R.id.parkingLock_modifyName_editText);
        // A name that is a single space is rejected as empty.
        name.setText(" ");
        click(root, R.id.parkingLock_modifyName_saveBtn);
        assertEquals("地锁名称不能为空", ShadowToast.getTextOfLatestToast());

        // The emoji is inserted first at the end and then in the middle; both times the text stays
        // unchanged, so the field drops it wherever it goes.
        name.setText("ab");
        name.setSelection(2);
        name.getText().insert(2, "\uD83D\uDE00");
        assertEquals("ab", name.getText().toString());
        name.setText("abcd");
        name.setSelection(1);
        name.getText().insert(1, "\uD83D\uDE00");
        assertEquals("abcd", name.getText().toString());
        name.setText("家门口车位");
        click(root, R.id.parkingLock_modifyName_saveBtn);
        idleUntil(rename::isFinishing);
        assertEquals("家门口车位", server.lock(1).lockName);
        // The rename screen must finish with result code 202; the controller, given that result,
        // must then show the new name.
        assertEquals(202, shadowOf(rename).getResultCode());
        shadowOf(controller).receiveResult(request, 202, shadowOf(rename).getResultIntent());
        assertEquals("家门口车位", text(controller.getWindow().getDecorView(), R.id.parkingLock_controller_name));
    }

    @Test
    public void openedWithoutALockIdShowsTheDialog() {
        open(Act_ParkingLockModifyName.class, null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("获取地锁信息失败，请退出后重试", message.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
