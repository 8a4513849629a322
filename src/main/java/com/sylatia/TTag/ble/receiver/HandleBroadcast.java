/*
 * Declares the callbacks BleReceiver.onReceive calls, one per action it recognises. Each callback
 * receives only the extras that action uses: address, name, data string, status (-1 when absent)
 * or a parsed LocationInfo. bluetoothState gets BluetoothAdapter.EXTRA_STATE, or 0 when it is
 * absent. A subclass implements every method and is installed with BleReceiver.setHandlebroadcast.
 * The receiver passes values on unchecked, so handling null addresses or data falls to the
 * subclass.
 */
package com.sylatia.TTag.ble.receiver;

import com.sylatia.TTag.domain.LocationInfo;

public abstract class HandleBroadcast {

    /**
     * 系统蓝牙打开关闭状态回调
     */
    public abstract void bluetoothState(int state);

    /**
     * 系统定位打开关闭状态回调
     */
    public abstract void gpsState(boolean state);


    /**
     * 扫描蓝牙回调
     */
    public abstract void scanning();

    /**
     * 停止扫描蓝牙回调
     */
    public abstract void stopScan();

    /**
     * 符合条件的蓝牙回调
     */
    public abstract void scanCorrespond(String deviceName, String deviceAddress);

    /**
     * 符合条件的蓝牙回调(再次连接)
     */
    public abstract void backScanCorrespond(String deviceName, String deviceAddress);


    /**
     * 设备连接上回调
     */
    public abstract void connected(String deviceName, String deviceAddress);


    /**
     * 获取GATT服务完成回调
     */
    public abstract void disService(String deviceAddress);


    /**
     * 设备断开连接回调
     */
    public abstract void disConnect(String deviceAddress);


    /**
     * 长时间没收到该设备的广播
     */
    public abstract void removeDevice(String deviceAddress);

    /**
     * 连接超时/报警超时回调
     */
    public abstract void connect113(String deviceAddress);


    /**
     * 寻找设备返回失败
     */
    public abstract void sendErr(String deviceAddress, String result);

    /**
     * 寻找设备返回成功
     */
    public abstract void sendSuc(String deviceAddress, String result);

    /**
     * 广播返回的包数据
     */
    public abstract void broadcastPackageData(String deviceAddress, String json);


    /**
     * 解析返回数据
     */
    public abstract void processData(String deviceAddress, int deviceStatus, String deviceDatas);


    /**
     * 定位成功
     */
    public abstract void location(String deviceAddress, LocationInfo info);


}
