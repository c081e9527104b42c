/*
 * Watches broadcasts that close the system dialogs and sets a static flag on BaseActivity only
 * when the reason extra names the home key.
 */
package com.norbenor.parkinglock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norbenor.parkinglock.ui.BaseActivity;

/**
 * Marks BaseActivity's press-home flag when the system dialogs close because of the home key.
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A close for any other reason, or one without a reason extra, leaves the flag as it is;
        // equals on the constant gives false for a missing extra instead of throwing.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            BaseActivity.setPressHome(true);
        }
    }
}
