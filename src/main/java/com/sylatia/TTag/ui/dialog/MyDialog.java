/*
 * Shows and dismisses the app's modal dialogs: a loading spinner with an optional tip and button,
 * a one-button confirmation, a text entry with cancel and confirm, and a two-button prompt. One
 * lazily created shared instance holds a single dialog of each kind. Each show method reuses the
 * held dialog when isFor finds it was built on the same context, and otherwise builds a new one.
 * It then installs a fresh click listener, shows the dialog and fills its views. Button taps call
 * the given DialogCallBack before the dialog dismisses itself.
 */
package com.sylatia.TTag.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatia.TTag.R;
import com.sylatia.TTag.ui.dialog.item.CenterDialog;
import com.sylatia.TTag.ui.dialog.item.LoadingDialog;

public class MyDialog {

    /**
     * One shared holder keeps at most one of each dialog alive, and each is reused across calls
     * from the same screen.
     */
    private static MyDialog instance;

    //加载窗
    private LoadingDialog loadDialog;
    private CenterDialog etContent_Dialog;
    private CenterDialog promptDialog;
    private  CenterDialog selectPromptDialog;


    /**
     * Created on first use and kept in a static field, so the dialogs it holds outlive individual
     * calls.
     */
    public static MyDialog getInstance() {
        if (instance == null) {
            instance = new MyDialog();
        }
        return instance;
    }


    /**
     * 显示加载中Dialog
     * <p>
     * 加载中数据Dialog
     *
     * @param context
     */
    public void showLoadingDialog(final Activity context, String tipString, String tipBtn, final DialogCallBack dialogCallBack) {

        if (!isFor(loadDialog, context)) {
            loadDialog = new LoadingDialog(context, R.layout.dialog_loading, new int[]{R.id.tipButton});
        }
        // The listener is reinstalled on every call so the tip button reaches the callback passed
        // this time, not one from an earlier call.
        loadDialog.setOnCenterItemClickListener(new LoadingDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(LoadingDialog dialog, View view) {
                int id = view.getId();
                if (id == R.id.tipButton) {
                    if (dialogCallBack != null) {
                        dialogCallBack.cancelCallBack();
                    }
                    // Tapping the tip button dismisses the dialog but keeps loadDialog, so a later
                    // call on the same activity reuses it.
                    loadDialog.dismiss();
                }
            }
        });

        // Unlike the other dialogs, a loading dialog that is already visible stays up, and only
        // its animation, text and button are refreshed.
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
        ImageView imageView = loadDialog.findViewById(R.id.img);
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_progress));
        TextView tipText = loadDialog.findViewById(R.id.tipTextView);
        TextView tipButton = loadDialog.findViewById(R.id.tipButton);
        // A null or empty tip hides its text view, and the button works the same way, so passing
        // null for both gives a bare spinner.
        if (!TextUtils.isEmpty(tipString)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tipString);
        } else {
            tipText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(tipBtn)) {
            tipButton.setVisibility(View.VISIBLE);
            tipButton.setText(tipBtn);
        } else {
            tipButton.setVisibility(View.GONE);
        }
    }

    /**
     * 取消加载中Dialog
     */
    public void dismissLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
            // Clearing the field makes the next showLoadingDialog build a fresh dialog, even on
            // the same activity.
            loadDialog = null;
        }
    }


    /**
     * 确认提示框
     */
    public void showPromptDialog(final Context context, String str, final DialogCallBack dialogCallBack) {
        if (!isFor(promptDialog, context)) {
            promptDialog = new CenterDialog(context, R.layout.dialog_confirm, new int[]{R.id.tv_confirm});
        }
        promptDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_confirm:
                        if (dialogCallBack != null) {
                            // This dialog takes no input, so okCallBack receives null here.
                            dialogCallBack.okCallBack(null);
                        }
                        promptDialog.dismiss();
                        break;
                }
            }
        });

        // A dialog that is already showing is dismissed and shown again, so the new message
        // appears on a freshly opened dialog.
        if (promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        promptDialog.show();
        TextView tv_1 = promptDialog.findViewById(R.id.tv_1);
        tv_1.setText(str);
    }



    public void showEditDialog(Activity context, String titleTip, String content, final DialogCallBack dialogCallBack) {

        if (!isFor(etContent_Dialog, context)) {
            etContent_Dialog = new CenterDialog(context, R.layout.dialog_enter, new int[]{R.id.tv_cancel, R.id.tv_confirm});
        }
        etContent_Dialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_cancel:
                        if (dialogCallBack != null) {
                            dialogCallBack.cancelCallBack();
                        }
                        etContent_Dialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        EditText et_content = etContent_Dialog.findViewById(R.id.et_content);
                        // The entered text is trimmed before it is handed over, so "  Home "
                        // arrives as "Home".
                        String str = et_content.getText().toString().trim();
                        if (dialogCallBack != null) {
                            dialogCallBack.okCallBack(str);
                        }
                        etContent_Dialog.dismiss();
                        break;
                }
            }
        });
        if (etContent_Dialog.isShowing()) {
            etContent_Dialog.dismiss();
        }
        etContent_Dialog.show();

        // The field is overwritten after show, so a reused dialog does not keep text typed during
        // an earlier call.
        EditText et_content = etContent_Dialog.findViewById(R.id.et_content);
        et_content.setText(content);

        TextView tv_title = etContent_Dialog.findViewById(R.id.tv_title);
        tv_title.setText(titleTip);
    }




    public void showPromptSelectDialog(Activity context, String title,String tip, final DialogCallBack dialogCallBack) {

        if (!isFor(selectPromptDialog, context)) {
            selectPromptDialog = new CenterDialog(context, R.layout.dialog_prompt, new int[]{R.id.tv_cancel, R.id.tv_confirm});
        }
        selectPromptDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_cancel:
                        if (dialogCallBack != null) {
                            dialogCallBack.cancelCallBack();
                        }
                        selectPromptDialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        if (dialogCallBack != null) {
                            dialogCallBack.okCallBack(null);
                        }
                        selectPromptDialog.dismiss();
                        break;
                }
            }
        });
        if (selectPromptDialog.isShowing()) {
            selectPromptDialog.dismiss();
        }
        selectPromptDialog.show();

        TextView tv_title = selectPromptDialog.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_1 = selectPromptDialog.findViewById(R.id.tv_1);
        tv_1.setText(tip);
    }








    /**
     * 弹窗是否建在这个页面上；换了页面就重建，旧页面的窗口已不在
     */
    private static boolean isFor(Dialog dialog, Context context) {
        // Compares the base of the dialog's ContextWrapper with the given context by identity, so
        // the cast needs the dialog's context to be a ContextWrapper. A null dialog counts as not
        // matching.
        return dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() == context;
    }

    /**
     * okCallBack receives the trimmed entry from the edit dialog and null from the other dialogs.
     * cancelCallBack is called by the cancel buttons and by the loading dialog's tip button.
     */
    public static abstract class DialogCallBack {
        /**
         * 取消
         */
        public abstract void cancelCallBack();

        /**
         * 确定
         */
        public abstract void okCallBack(String information);

    }
}
