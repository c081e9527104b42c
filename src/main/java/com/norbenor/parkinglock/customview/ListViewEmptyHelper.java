/*
 * Drives an empty-state panel inside a given view. The constructor looks up the container and its
 * text by id, setShowText changes the message and returns the helper so calls can be chained, and
 * show and hide switch the container's visibility.
 */
package com.norbenor.parkinglock.customview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenor.parkinglock.R;

public class ListViewEmptyHelper {
    private RelativeLayout emptyContainerView;
    private TextView textshow;

    public ListViewEmptyHelper(Context context, View view) {
        emptyContainerView = (RelativeLayout) view.findViewById(R.id.list_emptyView);
        textshow = (TextView)view.findViewById(R.id.list_emptyView_text);
    }

    public ListViewEmptyHelper setShowText(String show){
        textshow.setText(show);
        return this;
    }

    public void show() {
        emptyContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden panel takes no layout space.
     */
    public void hide() {
        emptyContainerView.setVisibility(View.GONE);
    }
}
