/*
 * A LinearLayout that makes room for the status bar. init reads the height from the platform's
 * status_bar_height dimension on KitKat and later, and uses 0 before that. With use_type 0 the
 * view measures itself exactly that tall; with 1 it keeps normal layout and puts the height in its
 * top padding.
 */
package com.norbenor.parkinglock.systemBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norbenor.parkinglock.R;

/**
 * 通过适配状态栏透明的特殊的View
 */
public class StatusBarHeightView extends LinearLayout{

    private int statusBarHeight;
    /**
     * Read from the use_type attribute, defaulting to 0 when no attributes are given.
     */
    private int type; // 0 fitXml垂直方向,1 android:fitsSystemWindows,设置了true的方式

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {

        // getIdentifier returns 0 when the resource is missing, which leaves the height at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }else {
            statusBarHeight = 0;
        }

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            type = typedArray.getInt(R.styleable.StatusBarHeightView_use_type, 0);
            typedArray.recycle();
        }

        if (type == 1) {
            // Only the top padding is replaced, and only once, at construction; a later setPadding
            // call overrides it.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type == 0) {
            // The height ignores heightMeasureSpec and the children, so it stays at the status bar
            // height even inside a match_parent slot. Any type other than 0, including values
            // above 1, measures as a normal LinearLayout.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
