/*
 * Shows a toast built from a custom layout that holds the given message, near the bottom centre of
 * the screen. One static toast is kept, so each call first cancels the one still showing and the
 * newest message replaces it instead of queueing behind it.
 */
package com.sylatia.TTag.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatia.TTag.R;

public class MyToast {
    private static Toast toast;

    public static void showToast(final Context context, final String msg, final int showTime) {
        if (toast != null) {
            toast.cancel();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View toastRoot = inflater.inflate(R.layout.view_toast_custom, null);
        TextView tvToast = toastRoot.findViewById(R.id.tvToast);
        tvToast.setText(msg);

        toast = new Toast(context);
        // Raised 400 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
        toast.setDuration(showTime);
        toast.setView(toastRoot);
        toast.show();
    }
}
