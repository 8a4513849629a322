package com.sylatia.TTag.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sylatia.TTag.R;
import com.sylatia.TTag.ui.dialog.item.CenterDialog;

/**
 * The checks of MainActivity's permission chain and the system screens that fix them. The
 * request codes are the ones MainActivity.onActivityResult re-checks.
 */
public class CheckPermissionUtil {

    /**
     * These codes must stay distinct and match the ones MainActivity.onActivityResult handles.
     */
    public static final int REQUEST_LOCATION_SWITCH = 1881;
    public static final int REQUEST_BLE_SWITCH = 1882;
    public static final int REQUEST_BATTERY = 666;

    /**
     * The last prompt shown. It is kept only so a new call can replace it.
     */
    private static CenterDialog promptDialog;

    /**
     * Bluetooth scan and connect are runtime permissions only from Android 12 (S); below that
     * this is always true.
     */
    public static boolean checkBlePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return isGranted(activity, Manifest.permission.BLUETOOTH_SCAN)
                    && isGranted(activity, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return true;
    }

    /**
     * Both fine and coarse location must be granted.
     */
    public static boolean checkLocationPermission(Activity activity) {
        return isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean checkLocationSwitch(Activity activity) {
        // A missing location service counts as switched off.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean checkBleSwitch(BluetoothAdapter bluetoothAdapter) {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * True when the app is on the battery optimisation whitelist (always true below Android 6).
     */
    public static boolean checkBatteryPermission(Activity activity) {
        // The whitelist exists only from Android 6 (API 23).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    public static void jumpOpenLocationSwitch(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SWITCH);
    }

    public static void jumpOpenBleSwitch(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLE_SWITCH);
    }

    public static void jumpOpenBatteryPermission(Activity activity) {
        // The package URI asks about this app only. The action needs
        // REQUEST_IGNORE_BATTERY_OPTIMIZATIONS declared in the manifest.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_BATTERY);
    }

    /**
     * A cancel/confirm prompt over dialog_prompt; confirm calls okCallBack, both close it. A
     * dialog of its own, so it cannot be closed by another MyDialog prompt's handler; a prompt
     * still open from an earlier call is replaced.
     */
    public static void showPromptDialog(Activity activity, String text, final PromptDialogCallBack callBack) {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        final CenterDialog dialog = new CenterDialog(activity, R.layout.dialog_prompt, new int[]{R.id.tv_cancel, R.id.tv_confirm});
        dialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog centerDialog, View view) {
                // Dismissed before the callback runs, so the callback may open another prompt.
                dialog.dismiss();
                if (view.getId() == R.id.tv_confirm && callBack != null) {
                    callBack.okCallBack();
                }
            }
        });
        promptDialog = dialog;
        // CenterDialog sets its content only in onCreate, which show triggers. Looking up tv_1
        // before show would return null.
        dialog.show();
        // dialog_prompt must contain tv_1. Its view is used without a null check.
        TextView tv_1 = dialog.findViewById(R.id.tv_1);
        tv_1.setText(text);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface PromptDialogCallBack {
        void okCallBack();
    }
}
