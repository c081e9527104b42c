/*
 * A SwipeRefreshLayout that inflates its own layout holding a ListView and handles both
 * pull-to-refresh and load-more for it. A pull gesture or refresh() shows the spinner, removes
 * both footers and asks the listener for fresh data. The caller then calls onRefreshFinish, which
 * stops the spinner and attaches either the "no more" footer with its text or the "loading"
 * footer. When scrolling stops on the last adapter position while the loading footer is on screen,
 * the listener's onLoadMoreData fires. mEnd keeps the last end flag for the no-argument
 * onRefreshFinish.
 */
package com.norbenor.parkinglock.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbenor.parkinglock.R;

public class SwipeRefreshListView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private Context mContext;
    /**
     * Starts true, so a no-argument onRefreshFinish before any explicit flag attaches the "no
     * more" footer.
     */
    private boolean mEnd = true;
    /**
     * mDivider holds a colour resource id, not a colour value; mDividerHeight stays 0 px unless
     * the attribute sets it.
     */
    private int mDivider = R.color.themegray, mDividerHeight;
    //无更多数据时显示
    private View footerview_NoMore;
    //加载更多时显示
    private View footerview_LoadMore;
    private TextView tv_footerViewNoMore;

    public SwipeRefreshListView(Context context) {
        this(context, null);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    /***
     * 初始化
     *
     * @param attrs
     */
    private void initView(AttributeSet attrs) {
        // Without attributes the divider keeps its default colour, themegray.
        if (attrs != null) {
            TypedArray dr = mContext.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshListView);
            // getDimensionPixelOffset truncates to whole pixels, e.g. 1.5 px becomes 1.
            mDividerHeight = dr.getDimensionPixelOffset(R.styleable.SwipeRefreshListView_android_dividerHeight,
                    0);
            mDivider = dr.getResourceId(R.styleable.SwipeRefreshListView_android_divider,
                    mDivider);
            dr.recycle();
        }
        // Attaches the layout to this view; it must come before findViewById, or the list lookup
        // returns null.
        inflate(mContext, R.layout.view_swipe_refresh_listview, this);
        // 下拉刷新
        setOnRefreshListener(this);
        // 初始化其他View
        mListView = (ListView) findViewById(R.id.listview_swiperefresh);
        // Both footers are inflated with no parent, so they stay detached until addFooterView puts
        // one of them into the list.
        footerview_NoMore = inflate(mContext, R.layout.swiperefreshlistview_footview_nomore, null);
        footerview_LoadMore = inflate(mContext, R.layout.swiperefreshlistview_footview_loading, null);
        // 初始化尾部控件View
        tv_footerViewNoMore = (TextView) footerview_NoMore.findViewById(R.id.tv_footerview_nomore);
        // The resource id is resolved to a colour here. setDividerHeight follows setDivider
        // because setDivider resets the height from the drawable.
        mListView.setDivider(new ColorDrawable(mContext.getResources().getColor(mDivider)));
        mListView.setDividerHeight(mDividerHeight);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 如果是最后一个Item
                    if (mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1) &&
                            footerview_LoadMore.isShown() && null != mOnScrollChangeListener) {
                        // Footers are counted by the list's adapter once added. With 10 rows plus
                        // the loading footer, getCount is 11, so the call fires when position 10
                        // (the footer) is last visible. isShown is false once the "no more" footer
                        // replaces it, so load-more stops at the end.
                        mOnScrollChangeListener.onLoadMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 获取ListView
     *
     * @return ListView
     */
    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onRefresh() {
        // Posted to the view's message queue, so the spinner turns on after this method returns;
        // this matters when refresh() is called from code rather than by a swipe.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });
        // Both footers are dropped so no load-more can fire while refreshing. Removing a footer
        // that is not attached just returns false.
        mListView.removeFooterView(footerview_NoMore);
        mListView.removeFooterView(footerview_LoadMore);
        // With no listener set, a refresh only clears the footers and leaves the spinner running.
        if (null != mOnScrollChangeListener) {
            mOnScrollChangeListener.onRefreshData();
        }
    }

    /***
     * 完成刷新  结束刷新效果
     * 结束下拉刷新并且判断是不是有更多的数据
     */
    public void onRefreshFinish() {
        // Reuses the last stored end flag and passes an empty footer text.
        onRefreshFinish(mEnd);
    }

    public void onRefreshFinish(boolean end) {
        onRefreshFinish(end, "");
    }

    /***
     * 完成刷新
     *
     * @param end 是否已无更多数据
     * @param foot 无更多数据时尾部显示的文字
     */
    public void onRefreshFinish(boolean end, String foot) {
        // Stored so that a later no-argument onRefreshFinish repeats this choice.
        mEnd = end;
        if (isRefreshing()) {
            post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            });
        }
        // Both are removed first, so repeated calls leave exactly one footer and never duplicate
        // one.
        mListView.removeFooterView(footerview_NoMore);
        mListView.removeFooterView(footerview_LoadMore);
        if (end) {
            mListView.addFooterView(footerview_NoMore);
            // With the default empty string from the shorter overloads, the "no more" footer shows
            // no text.
            tv_footerViewNoMore.setText(foot);
        } else {
            mListView.addFooterView(footerview_LoadMore);
        }
    }

    /**
     * Triggers the same path as a pull gesture: spinner on, footers removed, onRefreshData called.
     */
    public void refresh() {
        onRefresh();
    }

    /***
     * 滚动变化监听
     *
     * @see onScrollChangeListener
     */
    private onScrollChangeListener mOnScrollChangeListener;

    public void setOnScrollChangeListener(onScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    public interface onScrollChangeListener {
        void onRefreshData();

        void onLoadMoreData();

    }

}
