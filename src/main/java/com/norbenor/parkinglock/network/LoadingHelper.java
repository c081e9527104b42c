/*
 * Controls a loading or no-network panel found inside a given view. showNoWifi makes the container
 * visible and enables the tappable state view. Once a LoadingListener is registered, tapping that
 * view hides the panel and calls the listener's onRefresh so the caller can retry.
 * HttpRequestManager calls showNoWifi when a request is attempted while offline.
 */
package com.norbenor.parkinglock.network;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbenor.parkinglock.R;

public class LoadingHelper {
    private RelativeLayout loadingContainerView;
    private LinearLayout loadingStateView;
    private LoadingListener loadingListener;

    public void hide() {
        loadingContainerView.setVisibility(View.GONE);
    }

    public LoadingHelper(Context context, View view) {
        loadingContainerView = (RelativeLayout) view
                .findViewById(R.id.loading_container);
        loadingStateView = (LinearLayout) view.findViewById(R.id.loading_state);
        loadingStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener the tap does nothing, and the panel stays visible.
                if (loadingListener != null) {
                    // Hidden before the retry starts, so a retry that finds no network again can
                    // show the panel again.
                    hide();
                    loadingListener.onRefresh();
                }
            }
        });

    }

    public void setOnRefreshListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void showNoWifi() {
        loadingContainerView.setVisibility(View.VISIBLE);
        loadingStateView.setEnabled(true);
    }

    public interface LoadingListener {
        public void onRefresh();
    }
}
