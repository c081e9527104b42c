/*
 * Parking lock tab: shows the member's locks in a pull-to-refresh list, or a bind prompt when no
 * account is bound. onStart, and the LoadingHelper retry through onRefresh, first cancel any
 * pending request held in cancelable, then ask SwipeRefreshListView to refresh. The list's
 * onRefreshData callback clears the adapter and posts memberId to the lock-list URL. The response
 * either fills the adapter or shows the empty view, and always ends the refresh animation. Tapping
 * a row opens the controller screen with that lock entity. Binding from the prompt is started
 * through Act_Main with request code 101.
 */
package com.norbenor.parkinglock.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.adapter.ParkingLockListAdapter;
import com.norbenor.parkinglock.bean.ParkingLockListEntity;
import com.norbenor.parkinglock.customview.ListViewEmptyHelper;
import com.norbenor.parkinglock.customview.SwipeRefreshListView;
import com.norbenor.parkinglock.network.HttpRequestManager;
import com.norbenor.parkinglock.network.LoadingHelper;
import com.norbenor.parkinglock.network.NetWorkCallBack;
import com.norbenor.parkinglock.network.URLConstant;
import com.norbenor.parkinglock.ui.activity.Act_Main;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockBind;
import com.norbenor.parkinglock.ui.activity.Act_ParkingLockController;
import com.norbenor.parkinglock.xutils.AccountManager;
import com.norbenor.parkinglock.xutils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;

public class Fm_PrakingLock extends Fragment implements LoadingHelper.LoadingListener, SwipeRefreshListView.onScrollChangeListener{

    private LinearLayout noBindBg;
    private TextView bindBtn;
    private RelativeLayout listBg;
    private SwipeRefreshListView mSwipeRefreshListView;
    private ListView listView;
    private ParkingLockListAdapter adapter = null;
    private LoadingHelper loadingHelper;
    private ListViewEmptyHelper emptyHelper;
    /**
     * Handle to the lock-list request in flight, or null. It lets a new refresh cancel the
     * previous one, so two responses are not added to the same list.
     */
    private Callback.Cancelable cancelable = null;

    /**
     * Assigned in onAttach, which runs before onCreateView, where it builds the helpers and
     * adapter.
     */
    private Act_Main mActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parkinglock,null);

        loadingHelper = new LoadingHelper(mActivity,view.findViewById(R.id.loading_container));
        loadingHelper.setOnRefreshListener(this);

        emptyHelper = new ListViewEmptyHelper(mActivity,view.findViewById(R.id.list_emptyView));

        noBindBg = (LinearLayout)view.findViewById(R.id.fragment_parkingLock_noBindBg);
        bindBtn = (TextView)view.findViewById(R.id.fragment_parkingLock_bindBtn);

        listBg = (RelativeLayout)view.findViewById(R.id.fragment_parkingLock_listBg);

        mSwipeRefreshListView = (SwipeRefreshListView)view.findViewById(R.id.fragment_parkingLock_listView);
        mSwipeRefreshListView.setOnScrollChangeListener(this);

        listView = mSwipeRefreshListView.getListView();

        // An empty header view takes list position 0, so every adapter index is one less than the
        // ListView position.
        listView.addHeaderView(new View(mActivity));
        adapter = new ParkingLockListAdapter(mActivity);
        listView.setAdapter(adapter);

        setRefreshView();

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, Act_ParkingLockBind.class);
                mActivity.startActivityForResult(intent, 101);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0 & position <= adapter.getCount()){
                    ParkingLockListEntity.ParkingLockEntity parkingLockEntity = (ParkingLockListEntity.ParkingLockEntity) adapter.getItem(position - 1);
                    Intent intent = new Intent(mActivity, Act_ParkingLockController.class);
                    intent.putExtra("parkingLockEntity", parkingLockEntity);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w("Fm_PrakingLock","onStart");
        // Refreshes only for a bound account, because the request needs the member id. A pending
        // request is cancelled and its refresh state closed before a new one starts.
        if(AccountManager.getInstance().isBinded()){
            if(cancelable!=null){
                if(!cancelable.isCancelled()){
                    cancelable.cancel();
                    mSwipeRefreshListView.onRefreshFinish();
                }
                cancelable = null;
            }
            mSwipeRefreshListView.refresh();
        }
    }

    private void getParkingLockListData() {
        HashMap<String ,String > paramsMap = new HashMap<>();
        paramsMap.put("memberId", AccountManager.getInstance().getMemberId());
        // The Cancelable is kept so onStart and onRefresh can stop this request. getDialog returns
        // null, so no dialog is shown. Progress is reported through loadingHelper instead.
        cancelable = HttpRequestManager.postRequest_cancle(loadingHelper, URLConstant.GET_LOCK_LIST, paramsMap
                , new NetWorkCallBack<ParkingLockListEntity>(ParkingLockListEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return null;
                    }

                    @Override
                    public void doSuccess(ParkingLockListEntity bean) {
                        loadingHelper.hide();
                        List<ParkingLockListEntity.ParkingLockEntity> itemsList = bean.getData();
                        // With items, the empty view is hidden, the rows are appended, and the
                        // refresh ends with the 没有更多了 text. With an empty list, the empty view is
                        // shown only when the adapter holds nothing.
                        if(itemsList.size() > 0){
                            emptyHelper.hide();
                            adapter.addItems(itemsList);
                            mSwipeRefreshListView.onRefreshFinish(true,"没有更多了");
                        }
                        else{
                            if (adapter.isEmpty()){
                                emptyHelper.show();
                            }
                            mSwipeRefreshListView.onRefreshFinish();
                        }
                    }

                    @Override
                    public void doFailure(int resultcode, String retMsg, String error) {
                        // Shows the error text, stops the refresh animation and hides the loading
                        // view, so the list is not left in a loading state.
                        ToastUtil.showShortCenter(error);
                        mSwipeRefreshListView.onRefreshFinish();
                        loadingHelper.hide();
                    }
                }.setRequestUrl(URLConstant.GET_LOCK_LIST));
    }

    /**
     * The host calls this after binding changes. It toggles between the list and the bind prompt,
     * so exactly one of them is visible.
     */
    public void setRefreshView(){
        if(AccountManager.getInstance().isBinded()){
            noBindBg.setVisibility(View.GONE);
            listBg.setVisibility(View.VISIBLE);
        }
        else{
            listBg.setVisibility(View.GONE);
            noBindBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.w("Fm_PrakingLock","onAttach");
        mActivity = (Act_Main) context;
    }

    @Override
    public void onRefresh() {
        if(cancelable!=null){
            if(!cancelable.isCancelled()){
                cancelable.cancel();
                mSwipeRefreshListView.onRefreshFinish();
            }
            cancelable = null;
        }

        mSwipeRefreshListView.refresh();
    }

    @Override
    public void onLoadMoreData() {
    }

    @Override
    public void onRefreshData() {
        // The adapter is cleared first because doSuccess appends, so a refresh replaces the old
        // rows instead of adding to them.
        adapter.clearData();
        getParkingLockListData();
    }
}
