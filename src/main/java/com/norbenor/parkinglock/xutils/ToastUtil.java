/*
 * Shows a short toast centred on the screen, built from the application context so callers need no
 * Context.
 */
package com.norbenor.parkinglock.xutils;

import android.view.Gravity;
import android.widget.Toast;

import com.norbenor.parkinglock.ParkingLockApplication;

public class ToastUtil {

    public static void showShortCenter(String msg) {
        Toast toast = Toast.makeText(ParkingLockApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
