/*
 * Shows a centered loading dialog with a layout chosen by the caller, and lets callers change its
 * message while it is visible. Clicks on a given list of view ids go to one listener. Views are
 * bound in onCreate, so text updates and clicks only work once show() has created the dialog.
 */
package com.sylatia.TTag.ui.dialog.item;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sylatia.TTag.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {

    private Activity context;

    private int layoutResID;

    /**
     * Every id here must exist in the layout, because onCreate sets a click listener on each view
     * it finds without a null check.
     */
    private int[] listenedItems;

    private TextView tv_msg;

    public interface OnCenterItemClickListener {
        public void OnCenterItemClick(LoadingDialog dialog, View view);
    }

    public LoadingDialog(Activity context, int layoutResID, int[] listenedItems) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(layoutResID);
        tv_msg = findViewById(R.id.tipTextView);
        setCanceledOnTouchOutside(false);
        // The user can neither tap outside nor press back to close it, so code must dismiss it.
        setCancelable(false);
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Text sent while the dialog is hidden is dropped, not kept for the next show.
     */
    public void updateText(String text) {
        if (isShowing()) {
            if (tv_msg != null) {
                tv_msg.setText(text);
            }
        }
    }

    private LoadingDialog.OnCenterItemClickListener listener;

    public void setOnCenterItemClickListener(LoadingDialog.OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.OnCenterItemClick(this, v);
    }
}
