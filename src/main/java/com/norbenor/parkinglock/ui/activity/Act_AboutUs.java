/*
 * Shows the About Us screen. It sets the title, shows the current version from
 * Constans.CurVersionName with a V prefix, and closes the screen when the top back icon is tapped.
 */
package com.norbenor.parkinglock.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.ui.BaseActivity;
import com.norbenor.parkinglock.xutils.Constans;

public class Act_AboutUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aboutus);

        ImageView returnbtn = (ImageView) findViewById(R.id.top_title_back);

        TextView titleBar = (TextView) findViewById(R.id.top_title_title);
        titleBar.setText("关于我们");

        TextView versionNameTextView = (TextView) findViewById(R.id.aboutUs_versionName);
        // An empty or null version name falls back to the placeholder V---, so the label is never
        // blank. For example, 1.2.0 is shown as V1.2.0.
        if (!TextUtils.isEmpty(Constans.CurVersionName)) {
            versionNameTextView.setText("V" + Constans.CurVersionName);
        } else {
            versionNameTextView.setText("V---");
        }

        //return
        returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
