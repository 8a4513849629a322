/*
 * Sets itself up in onCreate, which runs on the first show(). There the layout is inflated, the
 * window is pinned to the bottom and stretched to full width, and each listed id is wired to
 * onClick. onClick passes the dialog itself to the current listener so the listener can dismiss
 * it.
 */
package com.sylatia.TTag.ui.dialog.item;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.sylatia.TTag.R;

/**
 * Dialog along the bottom of the screen at full width; the caller chooses the layout, and each id
 * in listenedItems is wired to one shared click callback.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    private int layoutResID;

    private int[] listenedItems;

    private OnCenterItemClickListener listener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(BottomDialog dialog, View view);
    }

    public BottomDialog(Activity context, int layoutResID, int[] listenedItems) {
        super(context, R.style.loading_dialog);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int id : listenedItems) {
            // Every listed id must exist in the layout; otherwise findViewById returns null and
            // this line throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click that arrives before a listener is set is ignored.
        if (listener != null) {
            listener.OnCenterItemClick(this, v);
        }
    }
}
