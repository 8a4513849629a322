/*
 * Static state that runs a limited series of BLE scans for extra devices and shows a bottom dialog
 * offering to add one that was found. otherScan starts a scan only when none is running, fewer
 * than three dialogs have been shown and the saved device list is below BaseConfig.MAX_CONNECT.
 * showOtherDeviceCenterDialog matches a found name against the known device types, stops scanning
 * and shows the dialog. An unmatched name, a close or an add clears isScan and calls rescan, which
 * posts the next otherScan.
 */
package com.sylatia.TTag.ui.dialog.item;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sylatia.TTag.R;
import com.sylatia.TTag.base.BaseBindingActivity;
import com.sylatia.TTag.ble.BleUtil;
import com.sylatia.TTag.config.BaseConfig;
import com.sylatia.TTag.config.DataConfig;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.domain.DeviceType;
import com.sylatia.TTag.util.ImageUtil;

public class OtherDialogDialog {

    /**
     * Holds the pending delayed otherScan; rescan clears it before posting, so at most one waits.
     */
    public static Handler scanHandler = new Handler();

    /**
     * Only ever incremented, once per dialog shown; otherScan refuses at 3, and rescan schedules
     * nothing from 3 on.
     */
    private static int otherScanNumber = 0;

    /**
     * Built once and reused while non-null; the five-second reset sets it back to null.
     */
    private static BottomDialog otherDeviceCenterDialog;

    /**
     * While true, new calls return right after storing the activity; it is cleared five seconds
     * after the dialog closes.
     */
    private static boolean isShowOther;

    private static Handler otherHandler = new Handler();

    /**
     * Set only when scanLeDevice reports that a scan started; it stays true while a dialog is up,
     * so otherScan cannot restart until a close or add clears it.
     */
    public static boolean isScan = false;

    /**
     * The latest activity passed in; the delayed otherScan and the add click use it.
     */
    private static BaseBindingActivity activity;

    public static void dismissDialog() {
        if (otherDeviceCenterDialog != null && otherDeviceCenterDialog.isShowing()) {
            otherDeviceCenterDialog.dismiss();
        }
    }

    public static void showOtherDeviceCenterDialog(final BaseBindingActivity activity, final String address, final String deviceName) {
        OtherDialogDialog.activity = activity;
        if (isShowOther) return;
        DeviceType deviceType = null;
        // The first device type whose filter names match wins, so list order decides overlaps.
        for (DeviceType item : DataConfig.getInstance().getDeviceTypeList()) {
            if (BleUtil.nameInFileArray(deviceName, item.getFilter_name())) {
                deviceType = item;
                break;
            }
        }
        if (deviceType == null) {
            // For an unmatched name no dialog is shown, but the five-second reset is still posted
            // and scanning is rescheduled.
            otherHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowOther = false;
                    otherDeviceCenterDialog = null;
                }
            }, 5000);
            isScan = false;
            OtherDialogDialog.rescan();
            return;
        }
        if (otherDeviceCenterDialog == null) {
            otherDeviceCenterDialog = new BottomDialog(activity, R.layout.dialog_other_device, new int[]{R.id.iv_close, R.id.tv_add});
            otherDeviceCenterDialog.setOnCenterItemClickListener(new BottomDialog.OnCenterItemClickListener() {
                @Override
                public void OnCenterItemClick(BottomDialog dialog, View view) {
                    switch (view.getId()) {
                        case R.id.iv_close:
                            // Drops any earlier pending reset so a single five-second timer runs
                            // from this close.
                            otherHandler.removeCallbacksAndMessages(null);
                            otherHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isShowOther = false;
                                    otherDeviceCenterDialog = null;
                                }
                            }, 5000);
                            isScan = false;
                            OtherDialogDialog.rescan();
                            otherDeviceCenterDialog.dismiss();
                            break;
                        case R.id.tv_add:
                            OtherDialogDialog.activity.addOtherDevice(address, deviceName);
                            otherHandler.removeCallbacksAndMessages(null);
                            otherHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isShowOther = false;
                                    otherDeviceCenterDialog = null;
                                }
                            }, 5000);
                            isScan = false;
                            OtherDialogDialog.rescan();
                            otherDeviceCenterDialog.dismiss();
                            break;
                    }

                }
            });
        }
        if (otherDeviceCenterDialog.isShowing()) {
            otherDeviceCenterDialog.dismiss();
        }
        // A reset still pending from an unknown device would clear this dialog while it shows.
        otherHandler.removeCallbacksAndMessages(null);
        isShowOther = true;
        otherDeviceCenterDialog.show();
        if (activity.getMService() != null) {
            // Scanning pauses while the user decides.
            activity.getMService().scanLeDevice(false, null);
        }
        Log.e("其他设备", address + "  设备:" + deviceName + "  类型:" + deviceType.getDevice_name());
        // Counted before rescan reads it. After the first dialog the next scan waits 15 s, and
        // after the second it waits one minute. An unmatched name seen at 0 waits 3 s.
        otherScanNumber++;
        TextView textView = otherDeviceCenterDialog.findViewById(R.id.content);
        textView.setText(deviceName);
        int id = ImageUtil.getImages(deviceType.getIcon());
        // The animated image falls back to the static icon when the type has no gif.
        int gifid = id;
        if (!TextUtils.isEmpty(deviceType.getImg_gif())) {
            gifid = ImageUtil.getImages(deviceType.getImg_gif());
        }

        Glide.with(activity).load(gifid).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) otherDeviceCenterDialog.findViewById(R.id.gifview));
    }

    public static void otherScan(BaseBindingActivity activity) {
        OtherDialogDialog.activity = activity;
        if (!isScan && otherScanNumber < 3 && SettingSP.getInstance().getDeviceList().size() < BaseConfig.MAX_CONNECT) {
            if (activity.getMService() != null && activity.getMService().scanLeDevice(true, null)) {
                isScan = true;
            }
        }
    }

    // Schedules the next scan with a growing delay; stops after the third attempt
    private static void rescan() {
        scanHandler.removeCallbacksAndMessages(null);
        // -1 means no further scan; this holds for a count of 3 or more.
        long delayMills = -1;
        if (otherScanNumber == 0) {
            delayMills = 3000;
        } else if (otherScanNumber == 1) {
            delayMills = 15000;
        } else if (otherScanNumber == 2) {
            delayMills = 1 * 60000;
        }
        if (delayMills != -1) {
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    otherScan(activity);
                }
            }, delayMills);
        } else {
            scanHandler.removeCallbacksAndMessages(null);
        }
    }
}
