package com.norbenor.parkinglock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbenor.parkinglock.host.LockServer;
import com.norbenor.parkinglock.network.JsonUtils;
import com.norbenor.parkinglock.bean.UserInfoEntity;
import com.norbenor.parkinglock.ui.activity.Act_Main;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockController;
import com.norbenor.parkinglock.xutils.AccountManager;
import com.norbenor.parkinglock.xutils.Constans;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on Robolectric with the lock server stand-in up and reset, as a process that
 * came through the splash.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenHarness {

    protected LockServer server;

    @Before
    public void startServer() throws Exception {
        // One server for every test; reset undoes earlier changes such as a rename.
        server = LockServer.shared();
        server.reset();
        // False, so screens opened directly don't restart from the splash; StartTest sets it to
        // true.
        Constans.isNeedRestart = false;
    }

    /** Runs the main looper, its clock 50 ms on each turn, until the condition holds (5 s at most). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 5 s are wall-clock time. Each turn also moves the looper clock 50 ms and sleeps 20
        // ms, so background work such as HTTP calls can finish.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    protected static void idleUntilToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The member of the data file bound, as a login would leave it. */
    protected static void bindMember(String memberId, String phone) {
        // The JSON is built by concatenation, so memberId and phone must hold no quotes.
        AccountManager.getInstance().storeUserInfo((UserInfoEntity) JsonUtils.parseMainBeanFromJson(
                "{\"return_code\":\"0\",\"data\":{\"memberId\":\"" + memberId + "\",\"phone\":\"" + phone + "\"}}",
                UserInfoEntity.class));
    }

    /** The main screen, once its three tab fragments are added. */
    protected static Act_Main openMain() throws InterruptedException {
        Act_Main main = open(Act_Main.class, null);
        // The fragments are added after setup, so this waits until all three are there.
        idleUntil(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        return main;
    }

    /** The controller, opened as a tap on the bound member 1001's lock at this list position. */
    protected static Act_ParkingLockController openFromList(int position) throws InterruptedException {
        bindMember("1001", "13800000001");
        Act_Main main = openMain();
        ListView list = (ListView) main.findViewById(R.id.listview_swiperefresh);
        // Header, member 1001's two locks and the footer.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        // Only the position is read here; 1 is the first lock.
        list.performItemClick(null, position, 0);
        return open(Act_ParkingLockController.class, shadowOf(main).getNextStartedActivity());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
