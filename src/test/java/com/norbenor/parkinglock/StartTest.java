/*
 * Tests start-up through the splash screen: the permission request, the outcome when it is granted
 * or denied, and the redirect of a screen started before the splash has run.
 * Constans.isNeedRestart marks a process that has not yet been through the splash; the harness
 * clears it before each test, and these tests set it to true to act as a fresh start.
 * startAndAnswer grants the location, phone and storage groups, or nothing, and then delivers the
 * permission activity's result.
 */
package com.norbenor.parkinglock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norbenor.parkinglock.ui.activity.Act_AboutUs;
import com.norbenor.parkinglock.ui.activity.Act_Main;
import com.norbenor.parkinglock.ui.activity.Act_Splash;
import com.norbenor.parkinglock.xutils.Constans;
import com.norbenor.parkinglock.xutils.MyUsePermission;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends ScreenHarness {

    /** The splash asks for the permissions; PermissionActivity answers as the user taps. */
    private Act_Splash startAndAnswer(boolean allow) throws InterruptedException {
        Constans.isNeedRestart = true;
        Act_Splash splash = open(Act_Splash.class, null);
        // The splash asks through the library's PermissionActivity rather than asking directly.
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        if (allow) {
            List<String> all = new ArrayList<>();
            for (String[] group : Arrays.asList(MyUsePermission.Group.LOCATION, MyUsePermission.Group.PHONE, MyUsePermission.Group.STORAGE)) {
                all.addAll(Arrays.asList(group));
            }
            // The permissions are granted on the shadow application before the result arrives, so
            // the answer matches an allow tap; with allow false, nothing is granted.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(all.toArray(new String[0]));
        }
        open(PermissionActivity.class, request).onRequestPermissionsResult(0, new String[0], new int[0]);
        return splash;
    }

    @Test
    public void grantedPermissionsOpenMainAfterOneSecondWithVersionCached() throws Exception {
        Act_Splash splash = startAndAnswer(true);
        // A grant caches version name 1.0; the splash then finishes, starts the main screen and
        // clears isNeedRestart.
        assertEquals("1.0", Constans.CurVersionName);
        idleUntil(() -> splash.isFinishing());
        assertEquals(Act_Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!Constans.isNeedRestart);
    }

    @Test
    public void deniedPermissionsShowTheDialogWhoseSettingsButtonOpensTheAppSettings() throws Exception {
        Act_Splash splash = startAndAnswer(false);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限申请失败", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Drains the activities started so far, so the next one read is the one the settings
        // button starts.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // what the permission request started
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), page.getComponent().getClassName());
        // The settings button goes through PermissionActivity again, which then opens the system
        // app-details page for this package.
        Intent setting = shadowOf(open(PermissionActivity.class, page)).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.norbenor.parkinglock", setting.getAction() + " " + setting.getData());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void aScreenRestoredWithoutTheSplashRestartsFromIt() {
        // With the flag set, any other screen must restart the app from the splash in a new task,
        // clearing the old task.
        Constans.isNeedRestart = true;
        Act_AboutUs about = open(Act_AboutUs.class, null);
        Intent restart = shadowOf(about).getNextStartedActivity();
        assertEquals(Act_Splash.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
