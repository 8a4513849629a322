/*
 * Keeps this screen's copy of the tracked devices in step with BleService. onCreate starts and
 * binds the service, and the first connection calls initData. Broadcasts from BleReceiver arrive
 * through the BleBroadProcess built in initBleBroadcast, which updates deviceInfoList and
 * selectDeviceInfo, drives the add-device flow through newAddDeviceSnap and queues reconnects on
 * the main-thread handler. Status changes go through changeDeviceStatus to updateViewOrData, which
 * calls the subclass's refreshActivityView and then any RefreshData listener. Subclasses must call
 * initBleBroadcast themselves; until they do, no broadcast is handled and onDestroy skips
 * unregistering.
 */
package com.sylatia.TTag.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.dylanc.viewbinding.base.ViewBindingUtil;
import com.sylatia.TTag.R;
import com.sylatia.TTag.ble.BleBroadcast;
import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.ble.BleUtil;
import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;
import com.sylatia.TTag.ble.receiver.BleReceiver;
import com.sylatia.TTag.config.BaseConfig;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.LocationInfo;
import com.sylatia.TTag.ui.dialog.MyDialog;
import com.sylatia.TTag.ui.dialog.item.OtherDialogDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面基类：绑定 BleService，接收蓝牙广播，保存设备列表和选中状态，
 * 并把刷新分发给界面和当前地图
 */
public abstract class BaseBindingActivity<VB extends ViewBinding> extends FragmentActivity {

    /**
     * Inflated in onCreate from the subclass's VB type argument; it is null before that.
     */
    protected VB binding;

    /**
     * Set and cleared by serviceConnection, so it is null before binding completes and after the
     * service goes away, and callers check it.
     */
    private BleService mService;
    private BleReceiver bleReceiver;
    private BleBroadcast bleBroadcast;

    /**
     * This screen's own list, separate from the service's list. Indexes from
     * getDeviceInfoListToAddress stay valid only until the list changes, and setBleDeviceList
     * replaces the whole list.
     */
    private List<BleDeviceInfo> deviceInfoList = new ArrayList<>();
    private BleDeviceInfo selectDeviceInfo;
    private BleDeviceInfo laseDeviceInfo;
    /**
     * The device being added. Its address is empty while scanning and is filled in when a matching
     * name is seen. It is kept here so that a service which binds later still receives it.
     */
    private BleDeviceInfo newAddDeviceSnap;
    private LocationInfo myLocation;
    /**
     * Makes initData run only once, even when the service connects again after a disconnect.
     */
    private boolean dataLoaded;

    private ComeBack comeBack;
    private RefreshData refreshData;
    private SendCallBack sendCallBack;

    // 扫描超时和按设备地址排队的重连
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs DEVICE_CONN_TIME after showScanDialog unless the new device connects first; it closes
     * the dialog and abandons the add.
     */
    private Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            MyDialog.getInstance().dismissLoadingDialog();
            stopAddScan();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((BleService.BleServiceBinder) service).getService();
            // Passes on a snapshot that was set before the service was bound.
            if (newAddDeviceSnap != null) {
                mService.setNewAddDeviceSnap(newAddDeviceSnap);
            }
            // 服务连上后才加载数据（只一次），服务里的设备优先
            if (!dataLoaded) {
                dataLoaded = true;
                initData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ViewBindingUtil.inflateWithGeneric(this, getLayoutInflater());
        setContentView(binding.getRoot());
        // The service is started as well as bound, so it is not tied to this binding alone;
        // killAppProcess stops it explicitly.
        Intent intent = new Intent(this, BleService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Drops the scan timeout and every queued reconnect, so none of them runs after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Null when initBleBroadcast was never called.
        if (bleReceiver != null) {
            unregisterReceiver(bleReceiver);
            bleReceiver = null;
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A registered ComeBack takes over the back press completely, and the activity is not
        // finished.
        if (comeBack != null) {
            comeBack.comeBack();
        } else {
            super.onBackPressed();
        }
    }

    protected abstract void initData();

    public abstract void refreshActivityView(String address, int type);

    public abstract void addOtherDevice(String address, String name);

    // 结束应用
    public void killAppProcess() {
        stopService(new Intent(this, BleService.class));
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * ############################## 蓝牙服务 ##############################
     **/

    public BleService getMService() {
        return mService;
    }

    public BluetoothAdapter getMBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system has no Bluetooth service; callers must check for it.
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    // 打开或关闭蓝牙，没有权限时由权限流程处理
    public void TurnOnBluetooth(boolean enable) {
        BluetoothAdapter adapter = getMBluetoothAdapter();
        // Does nothing when there is no adapter or it is already in the requested state.
        if (adapter == null || adapter.isEnabled() == enable) {
            return;
        }
        try {
            if (enable) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // 正在添加的设备，服务在新设备连上时读取
    public void setNewAddDeviceSnap(BleDeviceInfo bleDeviceInfo) {
        newAddDeviceSnap = bleDeviceInfo;
        if (mService != null) {
            mService.setNewAddDeviceSnap(bleDeviceInfo);
        }
    }

    // 扫描或连接中的加载框，取消或超时都会停止扫描；取消时加载框由 MyDialog 自己关闭
    public void showScanDialog(String text) {
        // Restarts the timeout rather than adding a second one. If this is called twice, the
        // dialog closes DEVICE_CONN_TIME after the second call, not after the first.
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, BaseConfig.DEVICE_CONN_TIME);
        MyDialog.getInstance().showLoadingDialog(this, text, getString(R.string.cancel), new MyDialog.DialogCallBack() {
            @Override
            public void cancelCallBack() {
                stopAddScan();
            }

            @Override
            public void okCallBack(String information) {
            }
        });
    }

    /**
     * Shared end of a failed or cancelled add: it cancels the timeout, clears the snapshot here
     * and in the service, and stops the scan.
     */
    private void stopAddScan() {
        handler.removeCallbacks(scanTimeout);
        setNewAddDeviceSnap(null);
        if (mService != null) {
            mService.scanLeDevice(false, null);
        }
    }

    // 断开设备前移除该设备待执行的重连；Handler 按同一对象比较 token，所以地址取 intern 后的实例
    public void removeHandler(String address) {
        handler.removeCallbacksAndMessages(address.intern());
    }

    /**
     * ############################## 设备数据 ##############################
     **/

    public List<BleDeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public void setBleDeviceList(List<BleDeviceInfo> list) {
        // Null becomes an empty list, so the lookups below never meet a null list.
        deviceInfoList = list == null ? new ArrayList<>() : list;
    }

    /**
     * Linear search that returns the first index with this address, or -1. For example, with the
     * list [A, B], address B gives 1 and an unknown address gives -1.
     */
    public int getDeviceInfoListToAddress(String address) {
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (deviceInfoList.get(i).getDevice_address().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    public BleDeviceInfo getSelectDeviceInfo() {
        return selectDeviceInfo;
    }

    public void setSelectDeviceInfo(BleDeviceInfo selectDeviceInfo) {
        this.selectDeviceInfo = selectDeviceInfo;
    }

    public BleDeviceInfo getLaseDeviceInfo() {
        return laseDeviceInfo;
    }

    public void setLaseDeviceInfo(BleDeviceInfo laseDeviceInfo) {
        this.laseDeviceInfo = laseDeviceInfo;
    }

    public LocationInfo getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(LocationInfo myLocation) {
        this.myLocation = myLocation;
    }

    /**
     * Refreshes this screen, then the map fragment that registered itself: 0 status, 2 delete,
     * 3 new or selected device, 4 recentre, 5 select, 6 location. A delete also leaves the
     * service's list.
     */
    public void updateViewOrData(String address, int type) {
        // 删除的设备也从服务的列表移除，不再重连
        if (type == 2 && mService != null) {
            mService.removeToBleDeviceList(address);
        }
        refreshActivityView(address, type);
        if (refreshData != null) {
            refreshData.refreshData(address, type);
        }
    }

    // 设备状态改变
    private void changeDeviceStatus(String address, int status) {
        int index = getDeviceInfoListToAddress(address);
        // A status for an untracked address is dropped without a refresh.
        if (index == -1) {
            return;
        }
        deviceInfoList.get(index).setStatus(status);
        // The selected device is updated as well, because it can be a different object from the
        // list entry with the same address.
        if (selectDeviceInfo != null && selectDeviceInfo.getDevice_address().equals(address)) {
            selectDeviceInfo.setStatus(status);
        }
        updateViewOrData(address, 0);
    }

    /**
     * ############################## 广播 ##############################
     **/

    public BleBroadcast getBleBroadcast() {
        return bleBroadcast;
    }

    public void initBleBroadcast() {
        bleBroadcast = new BleBroadcast();
        bleBroadcast.setBleBroadProcess(new BleBroadcast.BleBroadProcess() {

            @Override
            public void baCorrespond(String deviceName, String deviceAddress) {
                // Devices already tracked are ignored on this path.
                if (getDeviceInfoListToAddress(deviceAddress) != -1) {
                    return;
                }
                // 添加扫描：名字符合所选类型的设备即为新设备
                if (newAddDeviceSnap != null && TextUtils.isEmpty(newAddDeviceSnap.getDevice_address())) {
                    if (BleUtil.nameInFileArray(deviceName, newAddDeviceSnap.getFilter_name()) && mService != null) {
                        newAddDeviceSnap.setDevice_address(deviceAddress);
                        // Set again so that the service receives the snapshot with its address
                        // filled in.
                        setNewAddDeviceSnap(newAddDeviceSnap);
                        mService.scanLeDevice(false, null);
                        mService.connect(deviceAddress);
                    }
                    return;
                }
                // Outside add mode, an untracked device opens the other-device prompt.
                OtherDialogDialog.showOtherDeviceCenterDialog(BaseBindingActivity.this, deviceAddress, deviceName);
            }

            @Override
            public void baBackScanCorrespond(String deviceName, String deviceAddress) {
                int index = getDeviceInfoListToAddress(deviceAddress);
                if (index == -1 || mService == null) {
                    return;
                }
                int status = deviceInfoList.get(index).getStatus();
                // Only devices that are disconnected, with or without an alarm, are reconnected;
                // any other status is left alone.
                if (status == BleDeviceInfo.DEVICE_DISCONNECTED || status == BleDeviceInfo.DEVICE_DISCONNECT_ALARM) {
                    mService.connect(deviceAddress);
                }
            }

            @Override
            public void baConnected(String deviceName, String deviceAddress) {
                if (getDeviceInfoListToAddress(deviceAddress) != -1) {
                    changeDeviceStatus(deviceAddress, BleDeviceInfo.DEVICE_CONNECTED);
                    return;
                }
                // An untracked address is accepted as a new device only when it is the address
                // claimed in baCorrespond.
                BleDeviceInfo device = newAddDeviceSnap;
                if (device == null || !deviceAddress.equals(device.getDevice_address())) {
                    return;
                }
                // 新设备加入列表并保存
                device.setDevice_type_code(BleCodeToDataUtil.getBleUUIDInfoForAddress(deviceAddress));
                device.setStatus(BleDeviceInfo.DEVICE_CONNECTED);
                deviceInfoList.add(device);
                if (mService != null) {
                    mService.addToBleDeviceList(device);
                }
                SettingSP.getInstance().setDeviceList(deviceInfoList);
                // Cancelled here so the timeout cannot abandon an add that has already succeeded.
                handler.removeCallbacks(scanTimeout);
                MyDialog.getInstance().dismissLoadingDialog();
                // The local variable still holds the device after the snapshot is cleared, so it
                // can be selected and refreshed with type 3.
                setNewAddDeviceSnap(null);
                setSelectDeviceInfo(device);
                updateViewOrData(deviceAddress, 3);
            }

            @Override
            public void baDisConnect(String deviceAddress) {
                // When the service tracks the device, its status is used, so an alarm state it
                // holds is not replaced by a plain disconnect; otherwise the status is
                // DEVICE_DISCONNECTED.
                BleDeviceInfo serviceDevice = mService == null ? null : mService.getToBleDeviceList(deviceAddress);
                changeDeviceStatus(deviceAddress, serviceDevice == null ? BleDeviceInfo.DEVICE_DISCONNECTED : serviceDevice.getStatus());
            }

            @Override
            public void baProcessData(String deviceAddress, int status, String data) {
                changeDeviceStatus(deviceAddress, status);
            }

            @Override
            public void baConnect113(String deviceAddress) {
                boolean pending = newAddDeviceSnap != null && deviceAddress.equals(newAddDeviceSnap.getDevice_address());
                // Retries only for tracked devices or for the one being added; any other failure
                // is dropped.
                if (getDeviceInfoListToAddress(deviceAddress) == -1 && !pending) {
                    return;
                }
                // 连接失败，延迟后重试
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        // mService is checked when the retry runs, because the service may have
                        // gone away during the delay. The interned address is the token that
                        // removeHandler uses to cancel the retry.
                        if (mService != null) {
                            mService.connect(deviceAddress);
                        }
                    }
                }, deviceAddress.intern(), SystemClock.uptimeMillis() + BaseConfig.DISCONNECTED_DELAY_TIME);
            }

            @Override
            public void baSendErr(String deviceAddress, String data) {
                // Send results go only to the current SendCallBack; when none is set they are
                // dropped.
                if (sendCallBack != null) {
                    sendCallBack.sendErr(deviceAddress);
                }
            }

            @Override
            public void baSendSuc(String deviceAddress, String data) {
                if (sendCallBack != null) {
                    sendCallBack.sendSuc(deviceAddress);
                }
            }

            @Override
            public void baBluetoothState(int blueState) {
                // Only the off state is handled; turning Bluetooth on causes no reconnect here.
                if (blueState != BluetoothAdapter.STATE_OFF) {
                    return;
                }
                // 与服务一致：服务里报警中的设备保持 5
                for (BleDeviceInfo device : new ArrayList<>(deviceInfoList)) {
                    // The loop runs over a copy, so it is not broken if the list changes during
                    // the refreshes it triggers.
                    baDisConnect(device.getDevice_address());
                }
            }

            @Override
            public void baLocation(String deviceAddress, LocationInfo info) {
                int index = getDeviceInfoListToAddress(deviceAddress);
                if (index == -1) {
                    return;
                }
                deviceInfoList.get(index).setLocationInfo(info);
                // The location is also stored per address through SettingSP.
                SettingSP.getInstance().setLastLocation(deviceAddress, info);
                // Type 6 reaches both this screen and the map listener, while the type 4 call
                // below goes to this screen only.
                updateViewOrData(deviceAddress, 6);
                // 列表的位置和距离
                refreshActivityView(deviceAddress, 4);
            }
        });

        bleReceiver = new BleReceiver();
        bleReceiver.setHandlebroadcast(bleBroadcast);
        IntentFilter intentFilter = new IntentFilter();
        BleReceiver.addAllAction(intentFilter);
        // From Android 13 a receiver registered at runtime must say whether it is exported; here
        // it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bleReceiver, intentFilter);
        }
    }

    /**
     * ############################## 回调 ##############################
     **/

    public void setComeBack(ComeBack comeBack) {
        // While set, back presses go only to this callback.
        this.comeBack = comeBack;
    }

    public void setRefreshData(RefreshData refreshData) {
        // There is a single slot, so setting a new listener replaces the previous one.
        this.refreshData = refreshData;
    }

    public void setSendCallBack(SendCallBack sendCallBack) {
        this.sendCallBack = sendCallBack;
    }

    public interface ComeBack {
        void comeBack();
    }

    public interface RefreshData {
        void refreshData(String address, int type);
    }

    public interface SendCallBack {
        void sendErr(String address);

        void sendSuc(String address);
    }
}
