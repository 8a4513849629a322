package com.sylatia.TTag.ui.dialog.item;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.sylatia.TTag.R;

/**
 * Centred dialog whose layout is chosen by the caller; each id in listenedItems is wired to one
 * shared click callback.
 */
public class CenterDialog extends Dialog implements View.OnClickListener {

    private int layoutResID;

    private int[] listenedItems;

    private OnCenterItemClickListener listener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }

    /**
     * Every id in listenedItems must exist in the layout. A missing one fails when the dialog is
     * first shown.
     */
    public CenterDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context, R.style.loading_dialog);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the gravity is set, so the size comes from the layout and the loading_dialog style.
        getWindow().setGravity(Gravity.CENTER);
        // Content is set here, so findViewById only finds the views once show() has run.
        setContentView(layoutResID);
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog stays open unless the listener dismisses it.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.OnCenterItemClick(this, v);
        }
    }
}
