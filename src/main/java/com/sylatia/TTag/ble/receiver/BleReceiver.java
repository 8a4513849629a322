/*
 * Routes the app's own BLE and location broadcasts, plus system Bluetooth-state and
 * location-provider changes, to a single HandleBroadcast callback object. Senders put the device
 * address, name, data and status into intent extras under the DEVICE_* keys. onReceive reads all
 * of them up front, then compares the action against each constant in turn and calls at most one
 * matching callback. addAllAction registers the same actions onReceive branches on, and
 * sendLocation is the sending side of the location branch.
 */
package com.sylatia.TTag.ble.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.config.BaseConfig;
import com.sylatia.TTag.domain.LocationInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BleReceiver extends BroadcastReceiver {

    /**
     * This is the same string as LocationManager.PROVIDERS_CHANGED_ACTION. The app-specific
     * actions below are built by prefixing MyApplication's package name once, when this class is
     * first loaded, so senders must use these constants rather than literal strings.
     */
    public final static String GPS_ACTION = "android.location.PROVIDERS_CHANGED";

    // 扫描蓝牙回调
    public final static String ACTION_DEV_SCANNING = MyApplication.getInstance().getPackageName() + "action.device_scanning";

    // 停止扫描蓝牙回调
    public final static String ACTION_DEV_STOP_SCAN = MyApplication.getInstance().getPackageName() + "action.device_stop_scan";

    // 搜到符合条件的设备
    public final static String ACTION_DEV_QUALIFIED = MyApplication.getInstance().getPackageName() + "action.device_qualified_equipment";

    // 搜到符合条件的设备(重连)
    public final static String ACTION_DEV_BACK_CONNECT_QUALIFIED = MyApplication.getInstance().getPackageName() + "action.device_back_connect_qualified_equipment";

    // 获取GATT服务完成
    public final static String ACTION_DEV_GATT_SERVICE_DISCOVERED = MyApplication.getInstance().getPackageName() + "action.device_gatt_services_discovered";

    // 设备连接上
    public final static String ACTION_DEV_CONNECTED = MyApplication.getInstance().getPackageName() + "action.device_connected";

    // 设备断开连接
    public final static String ACTION_DEV_DISCONNECTED = MyApplication.getInstance().getPackageName() + "action.device_disconnected";

    // 长时间没收到该设备的广播
    public final static String ACTION_LOST_REMOVE = MyApplication.getInstance().getPackageName() + "action.action_lost_remove";

    // 定位
    public final static String ACTION_LOCATION = MyApplication.getInstance().getPackageName() + "action.action_location";

    // 连接超时/报警超时
    public final static String CONNECT113 = MyApplication.getInstance().getPackageName() + "action_no_connected_113";

    // 蓝牙寻找设备反馈
    public final static String ACTION_DEV_SEND_ERR = MyApplication.getInstance().getPackageName() + "action_dev_find_err";            // 失败
    public final static String ACTION_DEV_SEND_SUC = MyApplication.getInstance().getPackageName() + "action_dev_find_suc";            // 成功

    // 数据解析
    public final static String ACTION_DEV_DATA = MyApplication.getInstance().getPackageName() + "action_device_data";                // 设备各项状态

    // 广播的数据包
    public final static String ACTION_DEV_BROADCAST_PACKAGE = MyApplication.getInstance().getPackageName() + "action_dev_broadcast_package";

    // 蓝牙广播返回参数
    public final static String DEVICE_ADDRESS = "device_address";
    /**
     * These are the extra keys onReceive reads. Address, name and data are strings, and status is
     * an int that becomes -1 when the extra is absent.
     */
    public final static String DEVICE_NAME = "device_name";
    public final static String DEVICE_DATA = "device_data";
    public final static String DEVICE_STATUS = "device_status";


    // 定位参数
    public static final String LOCATION_DATA = "location_data";

    /**
     * onReceive calls this for every recognised action, so it has to be set before the receiver is
     * registered.
     */
    private HandleBroadcast handlebroadcast;

    public HandleBroadcast getHandlebroadcast() {
        return handlebroadcast;
    }

    public void setHandlebroadcast(HandleBroadcast handlebroadcast) {
        this.handlebroadcast = handlebroadcast;
    }

    /**
     * Broadcasts a fix taken for a device as ACTION_LOCATION, with the LocationInfo as JSON under
     * LOCATION_DATA, the form onReceive reads.
     */
    public static void sendLocation(Context context, String address, double latitude, double longitude,
                                    String lastLocation, long time) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLatitude(latitude);
        locationInfo.setLongitude(longitude);
        locationInfo.setLast_location(lastLocation);
        // time is in epoch milliseconds and is formatted with BaseConfig.SIMPLE_DATE_FORMAT in the
        // default time zone, so 0 in UTC gives 1970-01-01 00:00:00.
        locationInfo.setLast_time(new SimpleDateFormat(BaseConfig.SIMPLE_DATE_FORMAT).format(new Date(time)));
        Intent intent = new Intent(ACTION_LOCATION);
        intent.putExtra(DEVICE_ADDRESS, address);
        // The object is serialised with Gson so the ACTION_LOCATION branch of onReceive can
        // rebuild the same LocationInfo with fromJson.
        intent.putExtra(LOCATION_DATA, new Gson().toJson(locationInfo));
        // This reaches any receiver whose filter includes ACTION_LOCATION, which addAllAction
        // adds.
        context.sendBroadcast(intent);
    }

    /**
     * Adds all sixteen actions onReceive branches on to the caller's filter. An action left out
     * here never reaches its branch.
     */
    public static void addAllAction(IntentFilter mIntentFilter) {
        // 扫描蓝牙回调
        mIntentFilter.addAction(ACTION_DEV_SCANNING);
        // 停止扫描蓝牙回调
        mIntentFilter.addAction(ACTION_DEV_STOP_SCAN);
        // 符合条件的蓝牙回调
        mIntentFilter.addAction(ACTION_DEV_QUALIFIED);
        // 符合条件的蓝牙(再次连接)回调
        mIntentFilter.addAction(ACTION_DEV_BACK_CONNECT_QUALIFIED);
        // 获取GATT服务完成回调
        mIntentFilter.addAction(ACTION_DEV_GATT_SERVICE_DISCOVERED);
        // 设备连接上回调
        mIntentFilter.addAction(ACTION_DEV_CONNECTED);
        // 设备断开连接回调
        mIntentFilter.addAction(ACTION_DEV_DISCONNECTED);
        // 长时间没收到该设备的广播
        mIntentFilter.addAction(BleReceiver.ACTION_LOST_REMOVE);
        // 定位
        mIntentFilter.addAction(ACTION_LOCATION);
        // 连接超时/报警超时
        mIntentFilter.addAction(CONNECT113);


        // 蓝牙寻找设备反馈
        mIntentFilter.addAction(ACTION_DEV_SEND_ERR);
        mIntentFilter.addAction(ACTION_DEV_SEND_SUC);

        // 广播返回的参数
        mIntentFilter.addAction(ACTION_DEV_DATA);
        mIntentFilter.addAction(ACTION_DEV_BROADCAST_PACKAGE);
        // 系统蓝牙flag
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(GPS_ACTION);
    }

    /**
     * Counts location as on when either the GPS or the network provider is enabled, so
     * network-only location still returns true. Returns false when no LocationManager is
     * available.
     */
    public boolean gpsIsOpen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // 获取GPS状态
            boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 获取网络定位状态
            boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return isGpsProvider || isNetWorkProvider;
        }
        return false;
    }

    /**
     * Extras are read before any action test, so every branch sees the same values. An intent
     * without extras leaves address, name and data null and status -1.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String device_address = null;
        String device_name = null;
        String device_data = null;
        int device_status = -1;

        // 获取蓝牙回调数据
        if (intent.getExtras() != null) {
            device_address = intent.getExtras().getString(BleReceiver.DEVICE_ADDRESS, null);
            device_name = intent.getExtras().getString(BleReceiver.DEVICE_NAME, null);
            device_data = intent.getExtras().getString(BleReceiver.DEVICE_DATA, null);
            device_status = intent.getExtras().getInt(BleReceiver.DEVICE_STATUS, -1);
        }

        // action为空返回
        if (action == null) {
            return;
        }

        // 蓝牙打开状态回调
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // The value is one of BluetoothAdapter's STATE_* constants, such as STATE_ON. If the
            // extra is missing, 0 is passed on.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            handlebroadcast.bluetoothState(state);
            return;
        }

        if (action.equals(GPS_ACTION)) {
            // No on/off flag is read from this intent, so provider state is queried again from
            // LocationManager.
            boolean gpsIsOpen = gpsIsOpen(context);
            handlebroadcast.gpsState(gpsIsOpen);
            return;
        }

        // 扫描蓝牙回调
        if (action.equals(ACTION_DEV_SCANNING)) {
            handlebroadcast.scanning();
            return;
        }

        // 停止扫描蓝牙回调
        if (action.equals(ACTION_DEV_STOP_SCAN)) {
            handlebroadcast.stopScan();
            return;
        }

        // 符合条件的蓝牙回调
        if (action.equals(ACTION_DEV_QUALIFIED)) {
            handlebroadcast.scanCorrespond(device_name, device_address);
            return;
        }

        // 符合条件的蓝牙回调(重连)
        if (action.equals(ACTION_DEV_BACK_CONNECT_QUALIFIED)) {
            handlebroadcast.backScanCorrespond(device_name, device_address);
            return;
        }

        // 设备连接上回调
        if (action.equals(ACTION_DEV_CONNECTED)) {
            handlebroadcast.connected(device_name, device_address);
            return;
        }

        // 获取GATT服务完成回调
        if (action.equals(ACTION_DEV_GATT_SERVICE_DISCOVERED)) {
            handlebroadcast.disService(device_address);
            return;
        }

        // 设备断开连接回调
        if (action.equals(ACTION_DEV_DISCONNECTED)) {
            handlebroadcast.disConnect(device_address);
            return;
        }

        // 长时间没收到该设备的广播
        if (action.equals(ACTION_LOST_REMOVE)) {
            handlebroadcast.removeDevice(device_address);
            return;
        }

        // 连接超时或报警超时
        if (CONNECT113.equals(action)) {
            handlebroadcast.connect113(device_address);
            return;
        }

        // 蓝牙寻找设备反馈
        if (ACTION_DEV_SEND_ERR.equals(action)) {
            handlebroadcast.sendErr(device_address, device_data);
            return;
        }
        if (ACTION_DEV_SEND_SUC.equals(action)) {
            handlebroadcast.sendSuc(device_address, device_data);
            return;
        }
        // 广播的数据包
        if (ACTION_DEV_BROADCAST_PACKAGE.equals(action)) {
            handlebroadcast.broadcastPackageData(device_address, device_data);
            return;
        }

        // 蓝牙广播返回的数据
        if (ACTION_DEV_DATA.equals(action)) {
            // This is the only branch that passes device_status, which is -1 if the sender did not
            // set it.
            handlebroadcast.processData(device_address, device_status, device_data);
            return;
        }

        // 定位
        if (ACTION_LOCATION.equals(action)) {
            try {
                // The key is read here rather than in the common block because only this action
                // carries LOCATION_DATA. Empty or missing JSON means no callback.
                String location_data = intent.getExtras().getString(LOCATION_DATA);
                if (!TextUtils.isEmpty(location_data)) {
                    Gson gson = new Gson();
                    // Malformed JSON, or an intent with no extras at all, throws into the catch
                    // below, and location is not called.
                    LocationInfo locationInfo = gson.fromJson(location_data, LocationInfo.class);
                    handlebroadcast.location(device_address, locationInfo);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

}
