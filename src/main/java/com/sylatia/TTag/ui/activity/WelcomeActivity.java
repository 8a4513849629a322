/*
 * Acts as the launch screen: it shows the app version and checks whether privacy consent is
 * stored. Without consent it shows a confirm/cancel dialog plus a link that reopens it. With
 * consent it moves to SplashActivity after a delay. From the dialog, the user can open
 * privacy-policy and user-agreement popups; closing either one brings the dialog back. Confirming
 * stores consent and leads to SplashActivity.
 */
package com.sylatia.TTag.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sylatia.TTag.R;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.ui.dialog.item.CenterDialog;
import com.sylatia.TTag.ui.popupwindow.PrivacyPolicyPopupWindows;
import com.sylatia.TTag.ui.popupwindow.UserAgreementPopupWindows;
import com.sylatia.TTag.util.AppUtils;

public class WelcomeActivity extends Activity {
    private TextView tvJump;
    private CenterDialog ppyAndUA;
    private PrivacyPolicyPopupWindows privacyPolicyPopupWindows;
    private UserAgreementPopupWindows userAgreementPopupWindows;
    /**
     * Created when the activity object is built. It holds only the delayed move to SplashActivity,
     * which onDestroy clears.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        initView();
        initData();
    }

    private void initView() {
        TextView tvVision = findViewById(R.id.tv_vision);
        // Fills the version label from AppUtils.getVersionName for this context.
        tvVision.setText(AppUtils.getVersionName(this));

        tvJump = findViewById(R.id.tv_jump);
        // After the dialog is cancelled, this link is how the user reopens it.
        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPPYAndUA();
            }
        });
    }

    private void initData() {

        //没有隐私，则弹出隐私和用户协议
        if (!SettingSP.getInstance().getPrivacyPolicy()) {
            // The link is shown only while consent is missing, and the dialog opens at once.
            tvJump.setVisibility(View.VISIBLE);
            showPPYAndUA();
        } else {
            tvJump.setVisibility(View.INVISIBLE);
            // Already consented: after 2000 ms SplashActivity opens and this screen closes, unless
            // it was closed first. The Handler is bound to the main looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(WelcomeActivity.this, SplashActivity.class));
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this Handler, including the
        // delayed start.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds the dialog once and reuses it on later calls. Confirm stores consent and starts
     * SplashActivity, then dismisses the dialog before finish(). Cancel only dismisses it, which
     * leaves the jump link as the way back.
     */
    public void showPPYAndUA() {
        if (ppyAndUA == null) {
            ppyAndUA = new CenterDialog(WelcomeActivity.this, R.layout.dialog_privacypolicy, new int[]{R.id.tv_confirm, R.id.tv_cancel});
            ppyAndUA.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                @Override
                public void OnCenterItemClick(CenterDialog dialog, View view) {
                    switch (view.getId()) {
                        case R.id.tv_confirm:
                            SettingSP.getInstance().setPrivacyPolicy(true);
                            startActivity(new Intent(WelcomeActivity.this, SplashActivity.class));
                            ppyAndUA.dismiss();
                            finish();
                            break;
                        case R.id.tv_cancel:
                            ppyAndUA.dismiss();
                            break;
                    }
                }
            });
        }
        // The check skips show() when the dialog is already on screen, for example after a
        // repeated tap on the jump link.
        if (!ppyAndUA.isShowing()) {
            ppyAndUA.show();
        }

        // The link handlers are set again on every call, replacing the earlier ones. Each link
        // opens its popup and hides the dialog, so only one of the two is on screen at a time.
        TextView tvPrivacypolicy = ppyAndUA.findViewById(R.id.tv_privacypolicy);
        tvPrivacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicyPopupWindows();
                ppyAndUA.dismiss();
            }
        });
        TextView tvUserAgreement = ppyAndUA.findViewById(R.id.tv_useragreement);
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserAgreementPopupWindows();
                ppyAndUA.dismiss();
            }
        });
    }

    /**
     * The popup is created on first use. Its close handler shows the consent dialog again before
     * dismissing itself.
     */
    private void showPrivacyPolicyPopupWindows() {
        if (privacyPolicyPopupWindows == null) {
            privacyPolicyPopupWindows = new PrivacyPolicyPopupWindows(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ppyAndUA.show();
                    privacyPolicyPopupWindows.dismiss();
                }
            });
        }
        // Shown over the window's decor view so the popup covers the whole screen area regardless
        // of the layout.
        privacyPolicyPopupWindows.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Mirrors showPrivacyPolicyPopupWindows for the user agreement. It is created once, and
     * closing it brings the consent dialog back.
     */
    private void showUserAgreementPopupWindows() {
        if (userAgreementPopupWindows == null) {
            userAgreementPopupWindows = new UserAgreementPopupWindows(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ppyAndUA.show();
                    userAgreementPopupWindows.dismiss();
                }
            });
        }
        userAgreementPopupWindows.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }
}
