// The start (the host's part, done by Robolectric here): runs the lock server stand-in, puts one
// lock device stand-in per data-file lock in reach, launches the app as the phone would and
// prints what each screen shows. Given a phone number from the data file, it then binds that
// number with the code the server sends and works the member's first lock.
package com.norbenor.parkinglock.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbenor.parkinglock.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

public class AppStart {

    public static void main(String[] args) {
        // Run is loaded again inside Robolectric's sandbox, so it reads the number from here.
        System.setProperty("parkinglock.start.phone", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            LockServer server = LockServer.shared();
            System.out.println("lock server: " + server.baseUrl());
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            for (LockServer.Lock lock : server.locks()) {
                new ParkingLockDevice(lock.lockNo, String.format("00:11:22:33:44:%02X", lock.lockId), lock.status, 90);
            }
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = start(launch);
            Intent permissions = shadowOf(splash).getNextStartedActivity();
            if (permissions != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        pm.getPackageInfo(splash.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
                System.out.println("(allow tapped)");
                start(permissions).onRequestPermissionsResult(0, new String[0], new int[0]);
            }
            waitFor(splash::isFinishing);
            screens.clear();
            Activity main = start(shadowOf(splash).getNextStartedActivity());
            String phone = System.getProperty("parkinglock.start.phone", "");
            if (phone.isEmpty()) {
                return;
            }
            tap(main, R.id.main_CommonTabLayout, 2);
            tap(main, R.id.fragment_mine_phoneBg, -1);
            Intent bindRequest = shadowOf(main).getNextStartedActivity();
            Activity bind = start(bindRequest);
            type(bind, R.id.parkingLock_bind_phoneNum, phone);
            tap(bind, R.id.parkingLock_bind_verificationCodeBtn, -1);
            waitFor(() -> server.sentCode(phone) != null);
            type(bind, R.id.parkingLock_bind_verificationCode, server.sentCode(phone));
            tap(bind, R.id.parkingLock_bind_bindBtn, -1);
            waitFor(() -> bind.findViewById(R.id.parkingLock_bind_bindSucBg).isShown());
            tap(bind, R.id.parkingLock_bind_knownBtn, -1);
            back(bindRequest);
            tap(main, R.id.main_CommonTabLayout, 0);
            ListView list = (ListView) main.findViewById(R.id.listview_swiperefresh);
            waitFor(() -> list.getAdapter().getCount() > 2);
            show(main);
            list.performItemClick(null, 1, 0);
            Activity controller = start(shadowOf(main).getNextStartedActivity());
            for (int button : new int[]{R.id.parkingLock_controller_refreshBattaryBtn,
                    R.id.parkingLock_controller_bleUpBtn, R.id.parkingLock_controller_bleDownBtn}) {
                tap(controller, button, -1);
            }
            for (LockServer.Lock lock : server.locks()) {
                System.out.println("server: lock " + lock.lockNo + " \"" + lock.lockName + "\" status " + lock.status);
            }
        }

        /** The screens on the back stack, the top last. */
        private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

        private static Activity start(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!screens.isEmpty()) {
                screens.peekLast().pause().stop();
            }
            screens.addLast(Robolectric.buildActivity(type, intent).setup());
            Activity activity = screens.peekLast().get();
            waitFor(() -> false);
            show(activity);
            return activity;
        }

        /** The finished top screen goes; the one below gets its result and comes back. */
        private static void back(Intent request) throws InterruptedException {
            ActivityController<? extends Activity> top = screens.removeLast();
            top.pause().stop().destroy();
            ActivityController<? extends Activity> below = screens.peekLast();
            shadowOf(below.get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            below.restart().resume();
            waitFor(() -> false);
            show(below.get());
        }

        private static void type(Activity activity, int id, String text) {
            ((EditText) activity.findViewById(id)).setText(text);
            System.out.println("(typed " + text + ")");
        }

        /** Taps the view, or its child at index when index >= 0. */
        private static void tap(Activity activity, int id, int index) throws InterruptedException {
            View view = activity.findViewById(id);
            (index < 0 ? view : ((ViewGroup) view).getChildAt(index)).performClick();
            waitFor(() -> false);
            show(activity);
        }

        /** Runs the app until the condition holds, or for 1.5 s when it never does. */
        private static void waitFor(BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        }

        private static void show(Activity activity) {
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts
                    + (toast == null ? "" : "  (toast: " + toast + ")"));
            ShadowToast.reset();
        }

        private static void collect(View view, StringBuilder texts) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(" [").append(((TextView) view).getText()).append(']');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
