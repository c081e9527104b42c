/*
 * Modal loading dialog whose text comes from the constructor message, or from a default string
 * resource when none is given. onCreate sets that text once, and back presses and outside taps
 * cannot dismiss it, so the caller must call dismiss.
 */
package com.norbenor.parkinglock.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.norbenor.parkinglock.R;

public class LoadingDialog extends Dialog {

    private String msg = "";
    private TextView tv_loading;

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.loading_dialog);
        this.msg = msg;
    }

    public LoadingDialog(Context context) {
        this(context, context.getString(R.string.dialog_loading_default));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        tv_loading = (TextView) findViewById(R.id.loading_text);
        tv_loading.setText(msg);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

}
