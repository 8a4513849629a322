package com.sylatia.TTag.ui.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sylatia.TTag.databinding.PopupUserAgreementBinding;

/**
 * Full-screen popup showing the user agreement (its text lives in popup_user_agreement); the back
 * view calls the caller's listener, which decides whether to dismiss.
 */
public class UserAgreementPopupWindows extends PopupWindow {

    public UserAgreementPopupWindows(Activity context, View.OnClickListener onClickListener) {
        super(context);
        PopupUserAgreementBinding binding = PopupUserAgreementBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable means the system back key dismisses the popup without calling the listener.
        setFocusable(true);
        // The listener gets only the back view's click. The popup stays open unless it calls
        // dismiss.
        binding.ivBack.setOnClickListener(onClickListener);
    }
}
