/*
 * Checks the main screen's tabs, the exit on a double back press, the version label on the about
 * page, the close-all broadcast, the home-key flag in BaseActivity, and the share dialog on the
 * mine tab. Each test opens screens through the ScreenHarness helpers and inspects them through
 * Robolectric shadows: started activities, the latest toast and dialog, and the receivers
 * registered on the application. Some tests write static state, namely Constans.CurVersionName and
 * the JVM security manager, which other tests can see, so they set it before use or put it back
 * afterwards.
 */
package com.norbenor.parkinglock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.norbenor.parkinglock.network.URLConstant;
import com.norbenor.parkinglock.receiver.FinishActivityReceiver;
import com.norbenor.parkinglock.ui.BaseActivity;
import com.norbenor.parkinglock.ui.activity.Act_AboutUs;
import com.norbenor.parkinglock.ui.activity.Act_Main;
import com.norbenor.parkinglock.ui.fragment.Fm_Mine;
import com.norbenor.parkinglock.ui.fragment.Fm_PrakingLock;
import com.norbenor.parkinglock.ui.fragment.Fm_Product;
import com.norbenor.parkinglock.xutils.Constans;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class MainScreensTest extends ScreenHarness {

    /**
     * Returns the first fragment in the manager's list that is not hidden, or null if all are
     * hidden; the tests use it as the visible tab.
     */
    private static Fragment shown(Act_Main main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchFragmentsTheProductTabShowsItsPageAndMineOpensAbout() throws Exception {
        Act_Main main = openMain();
        assertTrue(shown(main) instanceof Fm_PrakingLock);
        // Tab children are clicked by index: 1 must bring up the product fragment and 2 the mine
        // fragment, and each switch is awaited rather than checked straight after the click.
        ViewGroup tabs = (CommonTabLayout) main.findViewById(R.id.main_CommonTabLayout);
        tabs.getChildAt(1).performClick();
        idleUntil(() -> shown(main) instanceof Fm_Product);
        assertTrue(shown(main).getView().isShown());
        tabs.getChildAt(2).performClick();
        idleUntil(() -> shown(main) instanceof Fm_Mine);
        // An unbound user sees 未绑定 ("not bound") as the phone binding state.
        assertEquals("未绑定", text(shown(main).getView(), R.id.fragment_mine_phoneBindSec));
        click(shown(main).getView(), R.id.fragment_mine_aboutUsBg);
        assertEquals(Act_AboutUs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() throws Exception {
        Act_Main main = openMain();
        // The first back press only shows the press-again toast and leaves the activity running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press calls System.exit(0); a security manager whose checkExit throws turns
        // that exit into an exception the test can catch, and the empty checkPermission lets every
        // other check pass.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second press returns without trying to exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The earlier security manager is put back even when the assertion fails, so the
            // throwing checkExit does not outlive this test.
            System.setSecurityManager(before);
        }
        // finish must run before System.exit, because the thrown exception stops everything after
        // the exit call.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionNameOrDashes() {
        // The about page puts V before the cached version name and shows V--- when none is cached;
        // setting null last also leaves no version cached for later tests.
        Constans.CurVersionName = "1.0";
        assertEquals("V1.0", text(open(Act_AboutUs.class, null).getWindow().getDecorView(), R.id.aboutUs_versionName));
        Constans.CurVersionName = null;
        assertEquals("V---", text(open(Act_AboutUs.class, null).getWindow().getDecorView(), R.id.aboutUs_versionName));
    }

    @Test
    public void closeAllBroadcastFinishesScreensAndKeepsMainWhenAsked() throws Exception {
        Act_Main main = openMain();
        Act_AboutUs about = open(Act_AboutUs.class, null);
        // With true, the receiver finishes the other screens and keeps main; with false, it
        // finishes main as well.
        deliver(FinishActivityReceiver.getSendBroadcastReceiverIntent(true), main, about);
        assertTrue(about.isFinishing());
        assertFalse(main.isFinishing());
        deliver(FinishActivityReceiver.getSendBroadcastReceiverIntent(false), main, about);
        assertTrue(main.isFinishing());
    }

    /**
     * Delivers the broadcast as Android does: once for each registration, with the activity that
     * registered (Robolectric records the application's context instead).
     */
    private static void deliver(Intent intent, Activity... registered) {
        // Counts the registrations whose filter has this intent's action; the count must equal the
        // number of activities given, one registration each.
        int registrations = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(intent.getAction())) {
                registrations++;
            }
        }
        assertEquals(registered.length, registrations);
        for (Activity activity : registered) {
            // Calls the receiver singleton with each activity as its context, as a delivery to
            // that activity's registration would.
            FinishActivityReceiver.getInstance().onReceive(activity, intent);
        }
    }

    @Test
    public void homeKeyMarksThePressHomeFlagAndTheNextStartClearsIt() throws Exception {
        ActivityController<Act_AboutUs> about = Robolectric.buildActivity(Act_AboutUs.class).setup();
        // Only a close-system-dialogs broadcast whose reason is homekey sets the flag, and
        // recentapps leaves it false; the same intent is reused, with putExtra replacing the
        // reason.
        Intent dialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        about.get().sendBroadcast(dialogs.putExtra("reason", "recentapps"));
        // The broadcast is delivered only when the main looper runs, so the looper is idled after
        // each send.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseActivity.getPressHome());
        about.get().sendBroadcast(dialogs.putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseActivity.getPressHome());
        // Stopping and then restarting the activity must clear the flag again.
        about.pause().stop().restart().start();
        assertFalse(BaseActivity.getPressHome());
    }

    @Test
    public void shareTargetsHandTheLinkToTheirAppOrFailWhenItIsMissing() throws Exception {
        // Registers one activity that handles plain-text ACTION_SEND under that package, so the
        // first two share targets find an app; no package is registered for the third target,
        // which must fail.
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weixin);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weixin, send);
        Act_Main main = openMain();
        // Takes the third fragment as the mine tab.
        Fm_Mine mine = (Fm_Mine) main.getSupportFragmentManager().getFragments().get(2);
        int[] targets = {R.id.share_dialog_wxbtn, R.id.share_dialog_wxcirlebtn, R.id.share_dialog_qqbtn};
        String[] toasts = {"分享成功", "分享成功", "分享失败"};
        // Each round opens the dialog again from the share row and taps one target in the latest
        // dialog; the first two targets toast success and the third toasts failure.
        for (int i = 0; i < targets.length; i++) {
            click(mine.getView(), R.id.fragment_mine_shareBg);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), targets[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity returns the first recorded start, so this checks the intent from
        // the first target: the registered package, with text ending in the share URL.
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(URLConstant.URL_SHARE));
    }

}
