/*
 * Backs a list view of parking locks from an in-memory list that callers grow with addItems and
 * empty with clearData. Each of these calls tells the view to redraw. getView reuses row views
 * through a ViewHolder kept in the view's tag. The holder turns each lock's status into a raised
 * or lowered icon and fills in its name and number, using dashes when a value is empty.
 */
package com.norbenor.parkinglock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.bean.ParkingLockListEntity;

import java.util.ArrayList;
import java.util.List;

public class ParkingLockListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ParkingLockListEntity.ParkingLockEntity> mArrayList;
 
    public ParkingLockListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mArrayList = new ArrayList<>();
    }

    /**
     * Appends in the given order and keeps duplicates. A null list is ignored without notifying
     * the view.
     */
    public void addItems(List<ParkingLockListEntity.ParkingLockEntity> arrayList) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                mArrayList.add(arrayList.get(i));
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Notifies the view even when the list was already empty.
     */
    public void clearData() {
        if (mArrayList != null)
            mArrayList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    /**
     * An index outside 0 to size minus one returns null instead of throwing.
     */
    @Override
    public Object getItem(int i) {
        if (i < getCount() && i >= 0)
            return mArrayList.get(i);
        return null;
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_parkinglock_view, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // A recycled row already has its holder in the tag, so the child views are not looked
            // up again.
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.bindData((ParkingLockListEntity.ParkingLockEntity) getItem(i));
        return view;
    }

    class ViewHolder {
        private ImageView parkingLockState;
        private TextView parkingLockName;
        private TextView parkingLockNo;

        ViewHolder(View view) {
            parkingLockState = (ImageView) view.findViewById(R.id.adapter_parkingLockState);
            parkingLockName = (TextView) view.findViewById(R.id.adapter_parkingLockName);
            parkingLockNo = (TextView) view.findViewById(R.id.adapter_parkingLockNo);
        }

        public void bindData(ParkingLockListEntity.ParkingLockEntity item) {
            // Only status 1 shows the raised icon. Any other value, such as 0 or 2, shows the
            // lowered one.
            if (item.getStatus() == 1) {
                parkingLockState.setImageResource(R.mipmap.parkinglock_up_img);
            } else {
                parkingLockState.setImageResource(R.mipmap.parkinglock_down_img);
            }
            // A null or empty name shows "---".
            if (!TextUtils.isEmpty(item.getLockName())) {
                parkingLockName.setText(item.getLockName());
            } else {
                parkingLockName.setText("---");
            }
            if (!TextUtils.isEmpty(item.getLockNo())) {
                // The number gets a label prefix, so "A01" is shown as "编号：A01".
                parkingLockNo.setText("编号：" + item.getLockNo());
            } else {
                parkingLockNo.setText("编号：---");
            }
        }
    }
}
