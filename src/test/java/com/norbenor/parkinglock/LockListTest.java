/*
 * Drives the parking-lock tab of the main screen under Robolectric and checks what it shows in
 * four cases: an unbound user, a bound member with locks, a member without locks, and a device
 * that is offline. Each test first binds an account through the inherited bindMember, or leaves it
 * unbound, and then calls tab(), which opens the main activity and returns the view of its first
 * fragment. The list checks wait with idleUntil because the rows are not there as soon as the tab
 * opens; the harness resets the server before each test. tab() stores the activity in main, and
 * later calls read started activities from it.
 */
package com.norbenor.parkinglock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norbenor.parkinglock.bean.ParkingLockListEntity;
import com.norbenor.parkinglock.customview.SwipeRefreshListView;
import com.norbenor.parkinglock.ui.activity.Act_Main;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockBind;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LockListTest extends ScreenHarness {

    /**
     * Set by tab(), so tab() must run before any shadowOf(main) call reads which activity was
     * started.
     */
    private Act_Main main;

    /**
     * Opens a fresh main screen on each call and returns the root view of the fragment at index 0,
     * which these tests treat as the lock tab; openMain has already waited until all three tab
     * fragments exist.
     */
    private View tab() throws InterruptedException {
        main = openMain();
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /**
     * The list's adapter counts a header and a footer as well as the locks, so two locks give a
     * count of 4.
     */
    private static ListView list(View tab) {
        return (ListView) tab.findViewById(R.id.listview_swiperefresh);
    }

    /**
     * Sets the shadowed ConnectivityManager's Wi-Fi and mobile NetworkInfo to the same connected
     * or disconnected state, so a check of either type sees the change.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    @Test
    public void notBoundShowsTheBindPromptWhoseButtonOpensBinding() throws Exception {
        View tab = tab();
        // With no bound member, the prompt area is visible and the list area is gone.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_parkingLock_noBindBg).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.fragment_parkingLock_listBg).getVisibility());
        click(tab, R.id.fragment_parkingLock_bindBtn);
        // Robolectric records started activities instead of launching them, so the next recorded
        // intent must name the bind screen.
        assertEquals(Act_ParkingLockBind.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the list view built in code, with no attributes, takes the default divider
        ColorDrawable divider = (ColorDrawable) new SwipeRefreshListView(main).getListView().getDivider();
        assertEquals(main.getResources().getColor(R.color.themegray), divider.getColor());
    }

    @Test
    public void boundMemberSeesTheirLocksAndTappingOneOpensTheController() throws Exception {
        // Member 1001 is the one whose server data holds two locks, as the count of 4 below shows.
        bindMember("1001", "13800000001");
        View tab = tab();
        ListView list = list(tab);
        // header, two locks, the "no more" footer
        idleUntil(() -> list.getAdapter().getCount() == 4);
        // Position 0 is the header, so positions 1 and 2 are the first and second lock.
        View first = list.getAdapter().getView(1, null, list);
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("A区12号车位", text(first, R.id.adapter_parkingLockName));
        assertEquals("编号：PL-0001", text(first, R.id.adapter_parkingLockNo));
        // The state icon is identified by the mipmap it was created from: the first lock shows the
        // up image and the second shows the down image.
        assertEquals(R.mipmap.parkinglock_up_img, shadowOf(((ImageView) first.findViewById(R.id.adapter_parkingLockState)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.parkinglock_down_img, shadowOf(((ImageView) second.findViewById(R.id.adapter_parkingLockState)).getDrawable()).getCreatedFromResId());
        assertEquals("没有更多了", text(list.getAdapter().getView(3, null, list), R.id.tv_footerview_nomore));

        // Clicking position 2, the second lock, must start the controller with that lock in the
        // parcelable extra parkingLockEntity: lock id 2, number PL-0002.
        list.performItemClick(second, 2, 0);
        Intent controller = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_ParkingLockController.class.getName(), controller.getComponent().getClassName());
        ParkingLockListEntity.ParkingLockEntity lock = controller.getParcelableExtra("parkingLockEntity");
        assertEquals(2, lock.getLockId());
        assertEquals("PL-0002", lock.getLockNo());
    }

    @Test
    public void memberWithoutLocksSeesTheEmptyView() throws Exception {
        // Member 1002 has no locks, so the list's empty view must become visible.
        bindMember("1002", "13900000002");
        View tab = tab();
        idleUntil(() -> tab.findViewById(R.id.list_emptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutNetworkTheOverlayShowsAndATapRetries() throws Exception {
        bindMember("1001", "13800000001");
        // Going offline before the tab opens makes it show the loading overlay instead of the
        // list.
        setOnline(false);
        View tab = tab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loading_container).getVisibility());
        // Once back online, a tap on the overlay's state view hides the overlay at once, and the
        // four rows then load.
        setOnline(true);
        click(tab, R.id.loading_state);
        assertEquals(View.GONE, tab.findViewById(R.id.loading_container).getVisibility());
        idleUntil(() -> list(tab).getAdapter().getCount() == 4);
    }
}
