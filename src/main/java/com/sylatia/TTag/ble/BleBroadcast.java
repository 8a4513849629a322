/*
 * Relays Bluetooth events from the HandleBroadcast base class to one pluggable BleBroadProcess
 * listener. Each override checks whether a listener is set and, if so, forwards the same arguments
 * to the matching ba-prefixed method. With no listener, the event is dropped. Listeners extend
 * BleBroadProcess, whose methods are all empty, so they override only the events they need.
 * Swapping the listener with setBleBroadProcess redirects every later event.
 */
package com.sylatia.TTag.ble;

import com.sylatia.TTag.ble.receiver.HandleBroadcast;
import com.sylatia.TTag.domain.LocationInfo;

/**
 * 内部广播接口
 */

public class BleBroadcast extends HandleBroadcast {

    /**
     * This is the single current receiver of forwarded events; while it is null, events are
     * discarded rather than queued.
     */
    private BleBroadProcess bleBroadProcess;

    //查寻中
    @Override
    public void scanning() {
        // The null check is repeated in every forwarder because the setter accepts null and can
        // clear or replace the listener between events.
        if(bleBroadProcess != null){
            bleBroadProcess.baScanning();
        }
    }

    //查寻结束
    @Override
    public void stopScan() {
        if(bleBroadProcess != null){
            bleBroadProcess.baStopScan();
        }
    }

    //查寻到设备之后，将设备的Name和Mac返回
    @Override
    public void backScanCorrespond(String deviceName, String deviceAddress){
        if(bleBroadProcess != null){
            bleBroadProcess.baBackScanCorrespond(deviceName,deviceAddress);
        }
    }

    @Override
    public void scanCorrespond(String deviceName, String deviceAddress){
        if(bleBroadProcess != null){
            bleBroadProcess.baCorrespond(deviceName,deviceAddress);
        }
    }

    @Override
    public void connected(String deviceName, String deviceAddress) {
        if(bleBroadProcess != null){
            bleBroadProcess.baConnected(deviceName,deviceAddress);
        }
    }


    @Override
    public void disService(String deviceAddress) {
        if(bleBroadProcess != null){
            bleBroadProcess.baDisService(deviceAddress);
        }
    }


    //断开连接
    @Override
    public void disConnect(String deviceAddress){
        if(bleBroadProcess != null){
            bleBroadProcess.baDisConnect(deviceAddress);
        }
    }

    @Override
    public void removeDevice(String deviceAddress){
        if(bleBroadProcess != null){
            bleBroadProcess.baRemoveDevice(deviceAddress);
        }
    }


    //控制建立连接
    @Override
    public void connect113(String deviceAddress) {
        if(bleBroadProcess != null){
            bleBroadProcess.baConnect113(deviceAddress);
        }
    }


    @Override
    //发送数据失败，返回string型数据
    public void sendErr(String deviceAddress,String data) {
        if(bleBroadProcess != null){
            bleBroadProcess.baSendErr(deviceAddress,data);
        }
    }

    @Override
    //发送数据成功，返回string型数据
    public void sendSuc(String deviceAddress,String data) {
        if(bleBroadProcess != null){
            bleBroadProcess.baSendSuc(deviceAddress,data);
        }
    }

    @Override
    public void processData (String deviceAddress,int status,String data){
        if(bleBroadProcess != null){
           bleBroadProcess.baProcessData(deviceAddress,status,data);
        }
    }

    @Override
    public void broadcastPackageData(String address, String data) {
        if(bleBroadProcess != null){
           bleBroadProcess.baBroadcastPackageData(address,data);
        }
    }


    @Override
    public void bluetoothState(int blueState){
        if(bleBroadProcess != null){
            bleBroadProcess.baBluetoothState(blueState);
        }
    }

    @Override
    public void gpsState(boolean isOpen) {
       if(bleBroadProcess != null){
            bleBroadProcess.baGpsState(isOpen);
        }
    }

    @Override
    public void location(String deviceAddress, LocationInfo info) {
        // Passes the LocationInfo reference itself, so the listener receives the same instance the
        // base class delivered.
        if(bleBroadProcess != null){
            bleBroadProcess.baLocation(deviceAddress,info);
        }
    }

    /**
     * Replaces any previous listener outright, so only one listener receives events at a time;
     * passing null stops forwarding.
     */
    public void setBleBroadProcess(BleBroadProcess bleBroadProcess) {
        this.bleBroadProcess = bleBroadProcess;
    }


    /**
     * Every method has an empty default body, so a subclass that does not override an event
     * silently ignores it.
     */
    public static abstract class BleBroadProcess{

        public void baScanning(){
        }

        //查寻结束
        public void baStopScan(){
        }

        //查寻到设备之后，将设备的Name和Mac返回
        public void baBackScanCorrespond(String deviceName, String deviceAddress){
        }

        public void baCorrespond(String deviceName, String deviceAddress){
        }

        public void baConnected(String deviceName, final String deviceAddress) {
        }

        public void baDisService(String deviceAddress) {
        }


        public void baDisConnect(String deviceAddress){
        }

        public void baRemoveDevice(String deviceAddress){
        }

        public void baConnect113(String deviceAddress) {
        }


        public void baSendErr(String deviceAddress, String data) {
        }


        public void baSendSuc(String deviceAddress, String data) {
        }


        public void baProcessData(String deviceAddress, int status, String data) {
        }

        public void baBroadcastPackageData(String address, String data) {
        }

        public void baBluetoothState(int blueState) {
        }

        public void baGpsState(boolean isOpen) {
        }

        public void baLocation(String deviceAddress, LocationInfo info) {
        }

    }


}
