/*
 * Runs a foreground Android service that scans for BLE tags, keeps one GATT connection per device
 * address and takes each link through service discovery, an MTU request, enabling notifications,
 * verification and alarm configuration. Each GATT callback picks the next step and posts it as a
 * delayed runnable on that address's main-looper Handler. Calling removeDeviceHandler therefore
 * cancels every pending step for a device at once. Results reach the UI only as broadcasts keyed
 * by device_address. bleDeviceList, loaded from SettingSP in onStartCommand, decides which
 * addresses belong to the app. A 30 s back-connect loop reconnects disconnected devices, and a
 * repeating settings loop keeps connected devices configured.
 */
package com.sylatia.TTag.ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.NotificationUtils;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;
import com.sylatia.TTag.ble.UUID.BLEUUID;
import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;
import com.sylatia.TTag.ble.UUID.BleUUIDInfo;
import com.sylatia.TTag.ble.receiver.BleReceiver;
import com.sylatia.TTag.config.BaseConfig;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.util.AlarmSoundAndVibration;
import com.sylatia.TTag.util.GaodeMap.GaoDeMapUtil;
import com.sylatia.TTag.util.GoogleMap.GoogleMapUtil;
import com.sylatia.TTag.util.NotificationUtil;
import com.sylatia.TTag.util.SoundPoolMgr;
import com.sylatia.TTag.util.WIFIUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleService extends Service
{
    private final String TAG = BleService.class.getSimpleName();
    
    /**
     * Selects which service and characteristic pair from the device's BleUUIDInfo sendDataToDevice
     * writes to: write, set or verify. Any other value finds no characteristic, so the send fails
     * and broadcasts ACTION_DEV_SEND_ERR.
     */
    public final static int WRITE_CODE = 0x00;
    public final static int SET_CODE = 0x01;
    public final static int VERIFY_CODE = 0x02;

    /**
     * Handed to components that bind in the same process, which call getService to reach this
     * instance directly.
     */
    private final BleServiceBinder mBinder = new BleServiceBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BleServiceReceiver mReceiver;

    /**
     * Retry budget for service discovery. Each connection resets the per-address counter to this
     * value and each retry tick lowers it by one. With 10, a device gets 11 more discoverServices
     * calls after the first before dealWith133 gives up.
     */
    private int discoverServicesNum = 10;
    // GATT callbacks come on a binder thread, the queued runnables on the main looper
    private Map<String,Integer> discoverServicesMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * One main-looper Handler per address, created on first use by getDeviceHandler. Every delayed
     * step for a device is posted here, so removeDeviceHandler can cancel them all together.
     * Entries are only emptied of callbacks, not removed, until onDestroy clears the map.
     */
    private Map<String,Handler> deviceHandlerMap = Collections.synchronizedMap(new HashMap<>());


    /**
     * Name filter for the user scan started by scanLeDevice(true), cleared when that scan stops or
     * fails to start. The back-connect scan passes null instead of reading this field.
     */
    private String[] device_filter_name = null;

    /**
     * Open GATT client per address. connect puts entries here; closeDevice, disConnectAndClose and
     * closeAll close and remove them; sendDataToDevice and the notify retry loop look clients up
     * here.
     */
    public Map<String, BluetoothGatt> mMapBleGatt = new HashMap<>();
    private IntentFilter localIntentFilter;

    //存放apk内需要显示在页面上的设备
    private List<BleDeviceInfo> bleDeviceList = new ArrayList<>();

    /**
     * Per address, true while a single reply_check notification has arrived and its DOUBLE_TIME
     * window is still open. A second reply_check inside that window becomes DEVICE_DOUBLE_ALARM.
     * The flag is reset to false on each completed connection and whenever the window expires.
     */
    public Map<String,Boolean> doubleAlarmMap = Collections.synchronizedMap(new HashMap<>());


    public class BleServiceBinder extends Binder //实现本地binder
    {
        public BleService getService()
        {
            return BleService.this;
        }
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }
    /**
     * Puts the address under the device_address extra, the same key every broadcast from this
     * service uses.
     */
    private void broadcastUpdateAndAddress(String action,String address) {
        Intent intent = new Intent(action);
        intent.putExtra("device_address",address);
        sendBroadcast(intent);
    }

    /**
     * Full status broadcast used by changeDeviceStatus; data is null for connect and disconnect
     * reports and holds the received hex for data reports.
     */
    private void broadcastUpdate(String action,String address,int status,String data) {
        Intent intent = new Intent(action);
        intent.putExtra("device_address",address);
        intent.putExtra("device_status",status);
        intent.putExtra("device_data",data);
        sendBroadcast(intent);
    }

    /**
     * Returns null when the gatt is null, when the service is not among the discovered services,
     * or when the characteristic is missing. sendDataToDevice treats null as unable to send.
     */
    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt mBluetoothGatt, UUID uServiceUUID, UUID uCharaUUID) {
        BluetoothGattCharacteristic characteristic = null;

        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(uServiceUUID);
            if (service != null) {
                characteristic = service.getCharacteristic(uCharaUUID);
            } else {
                Log.i("BluetoothGattService", "=null");
            }
        }
        return characteristic;
    }

    /**
     * Resolves the open GATT for the address; an unknown address gives a null gatt and so a null
     * characteristic.
     */
    private BluetoothGattCharacteristic getCharacteristic(String address,UUID uServiceUUID,UUID uCharaUUID){
        return getCharacteristic(mMapBleGatt.get(address),uServiceUUID,uCharaUUID);
    }

    /**
     * Closes every open GATT without calling disconnect first, then empties the map. Pending
     * device Handlers are not touched here; onDestroy clears them before calling this.
     */
    public void closeAll() {
        for (String address : mMapBleGatt.keySet()) {
            BluetoothGatt mBluetoothGatt = mMapBleGatt.get(address);
            if(mBluetoothGatt != null){
                mBluetoothGatt.close();
            }
        }
        mMapBleGatt.clear();
    }

    /**
     * Starts a new GATT connection. Any earlier client for the address is closed first, so the
     * device does not end up with two clients, and the new one replaces it in the map. Returns
     * true once the request is issued, not when the link is up; the outcome arrives in
     * GattCallback.onConnectionStateChange. Returns false when initialize has not set the adapter,
     * when address is null, or when connectGatt throws.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothGatt gatt = mMapBleGatt.get(address);
        if(gatt != null ){
            gatt.close();
        }

        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }

        BluetoothGatt bluetoothGatt = null;
        try
        {
            // On API levels after O the LE transport is requested explicitly. autoConnect is false
            // in both branches, so reconnecting is left to this service's own disconnect handling
            // and back-connect loop.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O){
                bluetoothGatt = device.connectGatt(this, false, new GattCallback(),BluetoothDevice.TRANSPORT_LE);
            }else {
                bluetoothGatt = device.connectGatt(this, false, new GattCallback());
            }

        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
            return false;
        }

        if(bluetoothGatt != null)
            mMapBleGatt.put(address, bluetoothGatt);

        return true;
    }
    /**
     * Closes and forgets the GATT without a disconnect call, and leaves the device's pending
     * runnables and discovery counter as they are. The delayed disconnect runnable uses this.
     */
    public void closeDevice(String address) {

        BluetoothGatt gatt = mMapBleGatt.get(address);
        if(gatt != null){
         gatt.close();
        }
        mMapBleGatt.remove(address);

    }
    /**
     * Full teardown for one address. It cancels pending steps first, so no queued runnable writes
     * to or reconnects the device. It then resets the discovery budget, disconnects and closes the
     * GATT, and drops it from the map.
     */
    public void disConnectAndClose(String address){
        Log.d("CALM","enter disconnect ...");

        removeDeviceHandler(address);

        // The counter is reset before the null checks, so a call that returns early still leaves a
        // full budget for the next connection.
        discoverServicesMap.put(address,discoverServicesNum);
        if (mBluetoothAdapter == null || address == null) {
            return;
        }

        BluetoothGatt gatt = mMapBleGatt.get(address);
        if(gatt != null){
            gatt.disconnect();
            gatt.close();
        }
        mMapBleGatt.remove(address);

        Log.d("CALM","exit disconnect ...");
    }

    /**
     * Each connect creates its own instance. The sequence runs: connected, then repeated
     * discoverServices, then onServicesDiscovered, then the MTU request and notification enable,
     * then onDescriptorWrite, then verification, status update, alarm setting and a location fix.
     */
    private class GattCallback extends BluetoothGattCallback
    {
        /**
         * Last step of connection setup, reached after setNotifyStatus wrote the client
         * configuration descriptor. Only a successful write on the notify characteristic goes on.
         * A device with no BleUUIDInfo is torn down, because none of its UUIDs can be resolved.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattCharacteristic gattCharacteristic = descriptor.getCharacteristic();
                UUID uuid =  gattCharacteristic.getUuid();

                final String device_address = gatt.getDevice().getAddress().trim();
                final BleUUIDInfo bleUUIDInfo =
                        BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getBleUUIDInfoForAddress(device_address));
                if(bleUUIDInfo == null){
                    disConnectAndClose(device_address);
                    return;
                }

                if (uuid.equals(UUID.fromString(bleUUIDInfo.getNotify_characteristic()))) {
                    // Cancels the notify-enable retry loop that onServicesDiscovered may still
                    // have pending, before the next step is posted on the same Handler.
                    removeDeviceHandler(device_address);

                    getDeviceHandler(device_address).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Verification is sent only for device types that define a verify
                            // service.
                            if(!TextUtils.isEmpty(bleUUIDInfo.getVerify_service())){
                                sendDataToDevice(BleService.VERIFY_CODE,bleUUIDInfo.getSend_connect_verify(), device_address);
                            }

                            // Starts double-press detection from a clean state for this
                            // connection.
                            doubleAlarmMap.put(device_address,false);
                            // A device not yet in bleDeviceList is kept only if it is the one
                            // being added now (newAddDeviceSnap). The UI then gets
                            // ACTION_DEV_CONNECTED directly, because changeDeviceStatus ignores
                            // unknown addresses. Any other unknown device is disconnected.
                            if(getToBleDeviceList(device_address) == null){
                                Log.e("走可","111");
                                if(getNewAddDeviceSnap() == null
                                        || TextUtils.isEmpty(getNewAddDeviceSnap().getDevice_address())
                                        || !getNewAddDeviceSnap().getDevice_address().equals(device_address)){
                                    Log.e("走可","2");
                                    //apk里不存在该设备，开始断开连接
                                    disConnectAndClose(device_address);
                                    return;
                                }
                                Log.e("走可","222");
                                broadcastUpdateAndAddress(BleReceiver.ACTION_DEV_CONNECTED, device_address);
                            }else{
                                changeDeviceStatus(BleReceiver.ACTION_DEV_CONNECTED,device_address,BleDeviceInfo.DEVICE_CONNECTED,null);
                            }

                            //配置设备防丢警报
                            boolean setAlarm = SettingSP.getInstance().getDisconnectAlarm() && WIFIUtil.isInWIFI() == null;

                            // The alarm setting is armed only when the disconnect alarm is on in
                            // settings and WIFIUtil.isInWIFI() returns null. The same command is
                            // written a second time only when the first sendDataToDevice returned
                            // true. A first call that returned false has already broadcast
                            // ACTION_DEV_SEND_ERR and is not repeated here.
                            if(setAlarm){
                                if(sendDataToDevice(BleService.SET_CODE,bleUUIDInfo.getSet_disconnect_alarm(), device_address)){
                                    sendDataToDevice(BleService.SET_CODE,bleUUIDInfo.getSet_disconnect_alarm(), device_address);
                                }
                            }else {
                                if(sendDataToDevice(BleService.SET_CODE,bleUUIDInfo.getSet_disconnect_not_alarm(), device_address)){
                                    sendDataToDevice(BleService.SET_CODE,bleUUIDInfo.getSet_disconnect_not_alarm(), device_address);
                                }
                            }

                            // Starts a location fix for the device using whichever map utility the
                            // settings select, GaoDeMapUtil or GoogleMapUtil.
                            if(SettingSP.getInstance().getMapSet() == SettingSP.MAP_GAODE){
                                GaoDeMapUtil.getInstance().startToLocation(device_address);
                            }else {
                                GoogleMapUtil.getInstance().startToLocation(device_address);
                            }

                        }
                    },100);


                }

            }
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        /**
         * Handles notifications from the device. The value is turned into hex and compared against
         * the reply codes of the device's BleUUIDInfo. Only devices already in bleDeviceList are
         * handled, so a device that is still being added produces nothing here.
         */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            //收到设备消息
            String device_address = gatt.getDevice().getAddress().trim();

            Log.e("设备回值1",characteristic.getUuid()+ "   "+device_address);


            BleUUIDInfo bleUUIDInfo =
                    BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getBleUUIDInfoForAddress(device_address));

            if(bleUUIDInfo == null){
                return;
            }

            if (characteristic.getUuid().equals(UUID.fromString(bleUUIDInfo.getNotify_characteristic()))) {

                // The hex string is compared exactly as produced, so reply codes in BleUUIDInfo
                // must use the same letter case and format as BleUtil.Bytes2HexString.
                String hexString = BleUtil.Bytes2HexString(characteristic.getValue());


                //这里做分发
                if(getToBleDeviceList(device_address) == null){
                    return;
                }

                // Explicit double-check reply: it cancels any pending single-press timeout and
                // raises the find-phone alarm at once. The null check lets device types without
                // this code skip the branch.
                if(bleUUIDInfo.getReply_double_check() != null && hexString.equals(bleUUIDInfo.getReply_double_check())){
                    doubleAlarmMap.put(device_address,false);
                    removeDeviceHandler(device_address);

                    changeDeviceStatus(BleReceiver.ACTION_DEV_DATA,device_address, BleDeviceInfo.DEVICE_DOUBLE_ALARM,hexString);

                }else if(hexString.equals(bleUUIDInfo.getReply_check())){
                    //短时间内收到两次则视为寻找手机，否则恢复连接状态
                    if(!doubleAlarmMap.containsKey(device_address)){
                        doubleAlarmMap.put(device_address,false);
                    }

                    // First reply_check: the flag is false, so it becomes true and a revert is
                    // scheduled DOUBLE_TIME later. A second reply_check before the revert fires
                    // sees true, cancels the revert through removeDeviceHandler and raises
                    // DEVICE_DOUBLE_ALARM. With no second reply, the runnable clears the flag and
                    // reports DEVICE_CONNECTED.
                    if(doubleAlarmMap.get(device_address)){
                        //触发
                        doubleAlarmMap.put(device_address,false);
                        removeDeviceHandler(device_address);
                        changeDeviceStatus(BleReceiver.ACTION_DEV_DATA,device_address, BleDeviceInfo.DEVICE_DOUBLE_ALARM,hexString);
                    }else {
                        doubleAlarmMap.put(device_address,true);
                        // This timeout shares the device Handler with the connection steps, so a
                        // removeDeviceHandler from any other path also cancels it.
                        getDeviceHandler(device_address).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doubleAlarmMap.put(device_address,false);
                                changeDeviceStatus(BleReceiver.ACTION_DEV_DATA,device_address, BleDeviceInfo.DEVICE_CONNECTED,hexString);
                            }
                        },BaseConfig.DOUBLE_TIME);

                    }

                }else if(hexString.equals(bleUUIDInfo.getReply_auto_stop_alarm())){
                    // The device ended its alarm itself. Reporting DEVICE_CONNECTED lets
                    // changeDeviceStatus stop the phone's alarm sound when the stored status was
                    // one of the alarm states.
                    changeDeviceStatus(BleReceiver.ACTION_DEV_DATA,device_address, BleDeviceInfo.DEVICE_CONNECTED,hexString);
                }


            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            //发送格式后返回的回调
            String device_address = gatt.getDevice().getAddress();
            // Only a successful write to the write characteristic counts
            // as sent, any other write result is reported as an error.
            if(status == BluetoothGatt.GATT_SUCCESS ){
                BleUUIDInfo bleUUIDInfo =
                        BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getBleUUIDInfoForAddress(device_address));

                // Unlike a failed write, a successful write for a device with no type info returns
                // without any broadcast.
                if(bleUUIDInfo == null){
                    return;
                }
                if (characteristic.getUuid().equals(UUID.fromString(bleUUIDInfo.getWrite_characteristic())))
                {
                    Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_SUC);
                    intent.putExtra("device_address",device_address);
                    // The written bytes are sent back as hex so receivers can match the
                    // confirmation to the command they sent.
                    intent.putExtra("device_data",  BleUtil.Bytes2HexString(characteristic.getValue()));

                    sendBroadcast(intent);
                    return;

                }

            }
            Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_ERR);
            intent.putExtra("device_address",device_address);
            intent.putExtra("device_data",
                    BleUtil.Bytes2HexString(characteristic.getValue()));

            sendBroadcast(intent);

        }

        /**
         * Only logs. characteristic.getValue() prints as an array reference, not its contents.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Log.d(TAG, "onCharacteristicRead : "+characteristic.getValue()+","+status+"  "+characteristic.getUuid().toString());
            Log.d("CALM","exit onCharacteristicRead");
        }

        /**
         * Status 133 is checked first, whatever newState is. Otherwise a connect starts service
         * discovery with retries, and a disconnect schedules a delayed status report and
         * reconnects straight away.
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {

            if(status == 133){
                dealWith133(gatt);
            }else if(newState == BluetoothProfile.STATE_CONNECTED)
            {
                Log.i("ConnectionStateChange","STATE_CONNECTED");
                final String device_address = gatt.getDevice().getAddress().trim();

                // Gives this connection a full retry budget. Both the runnable below and the
                // empty-services path in onServicesDiscovered draw it down.
                discoverServicesMap.put(device_address,discoverServicesNum);

                gatt.discoverServices();

                // Repeats discoverServices 200 ms after connecting and then every 300 ms, until
                // onServicesDiscovered cancels the device Handler. With a budget of 10 the calls
                // run at 200, 500 and so on up to 3200 ms, 11 in all. The last one sees 0 and
                // hands the gatt to dealWith133.
                getDeviceHandler(device_address).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                        int number = discoverServicesMap.get(device_address);
                        Log.e("获取服务","111   "+number);
                        if(number > 0){
                            number--;
                            discoverServicesMap.put(device_address,number);
                            getDeviceHandler(device_address).postDelayed(this,300);
                        }else{
                            dealWith133(gatt);
                        }
                    }
                },200);
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {   //当连接断开时，试图进行重连
                Log.i("ConnectionStateChange","STATE_DISCONNECTED");
                final String device_address = gatt.getDevice().getAddress();

                // A disconnect from a device that is not in bleDeviceList is only torn down, with
                // no reconnect and no status report.
                if(getToBleDeviceList(device_address) == null){
                    Log.e("拿不到类型3 ","断开");
                    disConnectAndClose(device_address);
                    return;
                }

                //延迟处理断开状态
                getDeviceHandler(device_address).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only if nothing cancels the device Handler within
                        // DISCONNECTED_DELAY_TIME. A reconnect that reaches onServicesDiscovered
                        // calls removeDeviceHandler, so a quick reconnect shows no disconnect and
                        // raises no alarm.
                        changeDeviceStatus(BleReceiver.ACTION_DEV_DISCONNECTED,device_address,BleDeviceInfo.DEVICE_DISCONNECTED,null);

                        // closeDevice closes and removes whatever client the map holds by now,
                        // which is the one opened by the reconnect below. A device still out of
                        // reach after the delay stays closed until the back-connect loop calls
                        // connect again.
                        closeDevice(device_address);
                        gatt.close();
                        removeDeviceHandler(device_address);
                    }
                },BaseConfig.DISCONNECTED_DELAY_TIME);

                //走重连机制
                gatt.disconnect();
                // Asks the stack to drop its cached service table for this GATT before closing it,
                // so the reconnect discovers services afresh.
                refreshDeviceCache(gatt);
                gatt.close();
                // Reconnects at once while the delayed disconnect report is still pending. connect
                // closes the map entry, which is this same gatt, and stores the new client.
                connect(device_address);

            }

        }

        /**
         * A status other than success does nothing here. The retry runnable from the connect
         * branch keeps calling discoverServices until its budget runs out.
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                final String device_address = gatt.getDevice().getAddress();

                // An empty service list restarts the retries with whatever budget remains. The
                // previous retry runnable is cancelled and a new one calls discoverServices every
                // 300 ms.
                if(gatt.getServices().size() <= 0){
                    //服务列表为空，继续尝试获取服务
                    Log.e("获取服务","222  "+"服务列表为0");
                    removeDeviceHandler(device_address);

                    Handler handler = getDeviceHandler(device_address);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gatt.discoverServices();

                            int serviceNum = discoverServicesMap.get(device_address);
                            if(serviceNum > 0){
                                serviceNum--;
                                discoverServicesMap.put(device_address,serviceNum);
                                getDeviceHandler(device_address).postDelayed(this,300);
                            }else {
                                dealWith133(gatt);
                            }
                        }
                    },300);
                    return;
                }

                // Services are present, so the discovery retries are stopped.
                removeDeviceHandler(device_address);


                final BleUUIDInfo bleUUIDInfo =
                        BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getBleUUIDInfoForAddress(device_address));

                if(bleUUIDInfo == null){
                    Log.e("拿不到类型 1 ","断开");
                    disConnectAndClose(device_address);
                    return;
                }

                //设备已经有服务返回
                requestMtu(gatt);

                // The MTU request goes out before this runnable, and the 300 ms wait keeps the
                // descriptor write from overlapping it, since the Android GATT client handles one
                // request at a time.
                getDeviceHandler(device_address).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastUpdateAndAddress(BleReceiver.ACTION_DEV_GATT_SERVICE_DISCOVERED, device_address);
                        // Enables notifications on the type's notify characteristic. true only
                        // means the descriptor write was queued; the real result arrives in
                        // onDescriptorWrite.
                        boolean bool = setNotifyStatus(UUID.fromString(bleUUIDInfo.getNotify_service()),
                                UUID.fromString(bleUUIDInfo.getNotify_characteristic()),
                                BLEUUID.UUID_DESCRIPTOR_DEF, true, gatt);

                        // If the write could not be queued, it is retried every 200 ms. The
                        // retries stop once a write is queued or once the device's GATT has left
                        // mMapBleGatt. onDescriptorWrite or any removeDeviceHandler also cancels
                        // them.
                        if(!bool){
                            //尝试再发送一次
                            getDeviceHandler(device_address).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The map lookup only decides whether to keep retrying; the
                                    // write itself still targets the gatt this callback received.
                                    BluetoothGatt mapGatt = mMapBleGatt.get(device_address);
                                    //尝试再发送一次
                                    boolean bool = setNotifyStatus(UUID.fromString(bleUUIDInfo.getNotify_service()),
                                            UUID.fromString(bleUUIDInfo.getNotify_characteristic()),
                                            BLEUUID.UUID_DESCRIPTOR_DEF, true, gatt);
                                    if(!bool){
                                        if(mapGatt != null){
                                            deviceHandlerMap.get(mapGatt.getDevice().getAddress()).postDelayed(this,200);
                                        }
                                    }else{
                                        if(mapGatt != null){
                                            removeDeviceHandler(mapGatt.getDevice().getAddress());
                                        }

                                    }
                                }
                            },200);
                        }
                    }
                },300);

            }

        }

        /**
         * The negotiated MTU is passed to the superclass only and is not recorded anywhere in this
         * class.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }
    }

    /**
     * Gives up on the current GATT. It cancels the device's pending steps, disconnects, drops the
     * cached services and closes the client, then broadcasts CONNECT113 with the address so a
     * receiver can rescan and reconnect. The closed client stays in mMapBleGatt until connect or a
     * teardown replaces or removes it.
     */
    public void dealWith133(BluetoothGatt gatt){
        //发生设备初始连接133情况，需要重新扫描连接设备
        String device_address = gatt.getDevice().getAddress().trim();

        removeDeviceHandler(device_address);

        discoverServicesNum = 10;
        Log.d("ConnectionStateChange","发生设备初始连接133情况，需要重新扫描连接设备");
        gatt.disconnect();
        refreshDeviceCache(gatt);
        gatt.close();


        broadcastUpdateAndAddress(BleReceiver.CONNECT113,device_address);


    }

    /**
     * 清除手机蓝牙缓存
     */
    public static boolean refreshDeviceCache(BluetoothGatt mBluetoothGatt){
        // Calls BluetoothGatt's refresh method by reflection. Returns false for a null gatt or
        // when the method cannot be found or invoked; otherwise returns the method's own result.
        if(mBluetoothGatt!=null){
            try {
                Method localMethod = mBluetoothGatt.getClass().getMethod("refresh");
                if(localMethod!=null){
                    return (Boolean) localMethod.invoke(mBluetoothGatt);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Turns on local delivery of notifications, then writes the client configuration descriptor so
     * the device starts sending them. Returns false when the gatt, service, characteristic or
     * descriptor is missing; otherwise returns whether writeDescriptor was queued. The local
     * setCharacteristicNotification call passes true every time; only the descriptor value follows
     * isEnable.
     */
    public boolean setNotifyStatus(UUID mGattService, UUID mGattCharacteristic,UUID mGattDescriptor, boolean isEnable,final BluetoothGatt mBluetoothGatt)
    {
        if(mBluetoothGatt == null) return false;
        BluetoothGattService bleservice = mBluetoothGatt.getService(mGattService);
        if(null == bleservice)
            return false;
        BluetoothGattCharacteristic gattCharsNotiy = bleservice.getCharacteristic(mGattCharacteristic);
        if(null == gattCharsNotiy)
            return false;
        boolean status = mBluetoothGatt.setCharacteristicNotification(gattCharsNotiy, true);
        Log.i("boolean status = " + status,"！");
        //启用远程设备的特性通知
        //通过设置自定义的UUID为特定的属性通知特性描述符
        BluetoothGattDescriptor clientConfig = gattCharsNotiy.getDescriptor(mGattDescriptor);
        if(clientConfig != null)
        {
            clientConfig.setValue(isEnable?BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return mBluetoothGatt.writeDescriptor(clientConfig);
        }
        return false;
    }

    /**
     * Returns whether the MTU request was queued; the agreed size arrives in onMtuChanged.
     * requestMtu exists from API 21, which the version check enforces.
     */
    private boolean requestMtu(BluetoothGatt gatt) {
        if (gatt != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            return gatt.requestMtu(BaseConfig.MTU);
        }
        return false;
    }

    /**
     * Must succeed before connect, scanLeDevice or backToConnectDevice can do anything, because
     * they return early while mBluetoothAdapter is null. onCreate calls it, and calling it again
     * only refreshes the adapter reference.
     */
    public boolean initialize()
    {
        if(mBluetoothManager == null)
        {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if(mBluetoothManager == null)
                return false;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if(mBluetoothAdapter == null)
            return false;

        return true;
    }


    /**
     * Main-looper Handler that carries only backConnectRunnable, so
     * removeCallbacksAndMessages(null) on it simply stops the loop.
     */
    private Handler backConnectHandler = new Handler(Looper.getMainLooper());
    /**
     * Every 30 s, calls connect for each saved device whose status is disconnected or
     * disconnect-alarm. The back-connect scan is started once per tick, just before the first such
     * connect. The runnable reposts itself unconditionally, even when the list is empty.
     */
    private Runnable backConnectRunnable = new Runnable() {
        @Override
        public void run() {

            if(bleDeviceList.size() >0){
                boolean isScan = false;
                for(BleDeviceInfo device : bleDeviceList){
                    if(device.getStatus() == BleDeviceInfo.DEVICE_DISCONNECTED
                            || device.getStatus() == BleDeviceInfo.DEVICE_DISCONNECT_ALARM){
                        if(!isScan){
                            backToConnectDevice(true);
                            isScan = true;
                        }
                        connect(device.getDevice_address());
                    }
                }
            }
            backConnectHandler.postDelayed(this,30 * 1000);
        }
    };



    /**
     * Goes to the foreground before anything else so the system keeps the service running. It then
     * registers for adapter on and off changes, which BleServiceReceiver turns into a status sweep
     * or a back-connect restart.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        startForeground(MyApplication.foregroundNotification.getDescription());
        initialize();

        mReceiver = new BleServiceReceiver();
        localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, localIntentFilter);

    }
    /**
     * Loads the saved devices only while the in-memory list is empty, and registers each address's
     * type code with BleCodeToDataUtil so later BleUUIDInfo lookups by address succeed. Clearing
     * the back-connect Handler before posting keeps a single loop running however often the
     * service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //提高服务优先级
        startForeground(MyApplication.foregroundNotification.getDescription());

        if(bleDeviceList == null || bleDeviceList.size() == 0){
            bleDeviceList = SettingSP.getInstance().getDeviceList();
            if(bleDeviceList != null && bleDeviceList.size() > 0){
                for(BleDeviceInfo device : bleDeviceList){
                    BleCodeToDataUtil.addBleUUIDInfoForCode(device.getDevice_address(),device.getDevice_type_code());
                }
            }
        }

        backConnectHandler.removeCallbacksAndMessages(null);
        backConnectHandler.post(backConnectRunnable);

        // With START_STICKY the system recreates the service after killing it and may pass a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    /**开启服务优先级*/
    public void startForeground(String content) {
        if (KeepLive.foregroundNotification == null) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        Notification notification = NotificationUtils.createNotification(this, KeepLive.foregroundNotification.getTitle(), content, KeepLive.foregroundNotification.getIconRes(), intent);
        startForeground(13691, notification);
    }

    /**更新前台通知*/
    public void changeForeground() {
        if (KeepLive.foregroundNotification == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        Notification notification = NotificationUtils.createNotification(this, KeepLive.foregroundNotification.getTitle(), KeepLive.foregroundNotification.getDescription(), KeepLive.foregroundNotification.getIconRes(), intent);
        //id相同的时候会更新对应的Notification
        notificationManager.notify(13691, notification);
    }



    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    /**
     * Cancels every device Handler and the back-connect loop before closing the GATTs, so no
     * queued step writes or reconnects afterward. The Handler values are copied into a list before
     * the loop. Setting bleDeviceList to null makes getToBleDeviceList return null from then on.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        for (Handler handler : new ArrayList<>(deviceHandlerMap.values())) {
            handler.removeCallbacksAndMessages(null);
        }
        deviceHandlerMap.clear();
        backConnectHandler.removeCallbacksAndMessages(null);
        bleDeviceList = null;

        AlarmSoundAndVibration.stopAllAlarm();
        closeAll();
        removeSetHandler();
    }

    /**
     * Scan callback used below API O for the user scan. Devices without a name are dropped; those
     * passing BleUtil.nameFilter with device_filter_name and the parsed advertising data produce
     * ACTION_DEV_QUALIFIED.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            if(TextUtils.isEmpty(device.getName())){
                return;
            }
            boolean bool = BleUtil.nameFilter(device,device_filter_name,BleUtil.parseData(scanRecord));
            if(bool){

                Intent intent = new Intent(BleReceiver.ACTION_DEV_QUALIFIED);
                intent.putExtra("device_address", device.getAddress().trim());
                intent.putExtra("device_name",device.getName().trim());
                sendBroadcast(intent);
            }
        }

    };
    //第一通路，原生安卓扫描蓝牙设备
    private ScanCallback mScanCallback = new ScanCallback() {
        // Same filtering for API O and later; the raw advertising bytes come from
        // ScanRecord.getBytes().
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if(TextUtils.isEmpty(device.getName())){
                return;
            }

            boolean bool = BleUtil.nameFilter(device,device_filter_name,BleUtil.parseData(result.getScanRecord().getBytes()));
            if(bool){

                Intent intent = new Intent(BleReceiver.ACTION_DEV_QUALIFIED);
                intent.putExtra("device_address", device.getAddress().trim());
                intent.putExtra("device_name",device.getName().trim());
                sendBroadcast(intent);
            }
        }
    };

    /**
     * 第一通路扫描蓝牙设备
     * @param enable 是否开启扫描
     */
    public boolean scanLeDevice(final boolean enable,String[] filter_name)
    {
        // Without an adapter the UI is still told that scanning stopped, so it can leave its
        // scanning state. Returns false in that case and when no LE scanner is available; returns
        // true after a successful start or stop.
        if(mBluetoothAdapter == null){
            broadcastUpdate(BleReceiver.ACTION_DEV_STOP_SCAN);
            return false;
        }

        if(enable == true){
            // The filter is set before scanning starts, so the first results are already filtered.
            // If cancelling classic discovery throws, the filter is cleared and the scan is not
            // started.
            device_filter_name = filter_name;

            try{
                if(mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.cancelDiscovery();
            }catch(Exception e){
                device_filter_name = null;
                return false;
            }
            // Below O the older startLeScan is used. From O the LE scanner runs with low latency,
            // aggressive matching, every match reported and legacy advertisements only.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){

                mBluetoothAdapter.startLeScan(mLeScanCallback);

            }else{
                ScanSettings setting = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .setLegacy(true)
                        .build();

                if(mBluetoothAdapter.getBluetoothLeScanner() == null){
                    broadcastUpdate(BleReceiver.ACTION_DEV_STOP_SCAN);
                    return false;
                }
                // A null filter list means no hardware filtering; all matching happens in
                // nameFilter.
                mBluetoothAdapter.getBluetoothLeScanner().startScan(null, setting, mScanCallback);

            }
            broadcastUpdate(BleReceiver.ACTION_DEV_SCANNING);
        }
        else
        {
            device_filter_name = null;
            // The same SDK check as the start branch picks the matching stop call, so each
            // callback object is unregistered from the API it was started with.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }else{
                if(mBluetoothAdapter.getBluetoothLeScanner() == null){
                    broadcastUpdate(BleReceiver.ACTION_DEV_STOP_SCAN);
                    return false;
                }
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
            broadcastUpdate(BleReceiver.ACTION_DEV_STOP_SCAN);
        }
        return true;
    }

    /**
     * Back-connect scan results use a null name filter and broadcast
     * ACTION_DEV_BACK_CONNECT_QUALIFIED, so receivers can tell them apart from user scan results.
     */
    private BluetoothAdapter.LeScanCallback mBackConnectLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            if(TextUtils.isEmpty(device.getName())){
                return;
            }
            boolean bool = BleUtil.nameFilter(device,null,BleUtil.parseData(scanRecord));
            if(bool){

                Intent intent = new Intent(BleReceiver.ACTION_DEV_BACK_CONNECT_QUALIFIED);
                intent.putExtra("device_address", device.getAddress().trim());
                intent.putExtra("device_name",device.getName().trim());
                sendBroadcast(intent);
            }
        }

    };

    //回连扫描，原生安卓扫描蓝牙设备
    private ScanCallback mBackConnectScanCallback = new ScanCallback() {
        // API O and later version of the back-connect filter, using the same broadcast.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if(TextUtils.isEmpty(device.getName())){
                return;
            }

            boolean bool = BleUtil.nameFilter(device,null,BleUtil.parseData(result.getScanRecord().getBytes()));
            if(bool){

                Intent intent = new Intent(BleReceiver.ACTION_DEV_BACK_CONNECT_QUALIFIED);
                intent.putExtra("device_address", device.getAddress().trim());
                intent.putExtra("device_name",device.getName().trim());
                sendBroadcast(intent);
            }
        }

    };

    /**
     * Short background scan that goes with backConnectRunnable. It starts scanning and schedules
     * its own stop after BACK_SCANNING_TIME. It does nothing while classic discovery is running.
     * No scan mode is set, so the default mode applies rather than the user scan's low latency.
     */
    public void backToConnectDevice( final boolean enable)
    {
        if(mBluetoothAdapter == null){
            return;
        }

        if(enable == true){
            try{
                if(mBluetoothAdapter.isDiscovering()) return;
            }catch(Exception e){
                return;
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){

                mBluetoothAdapter.startLeScan(mBackConnectLeScanCallback);

            }else{
                ScanSettings setting = new ScanSettings.Builder()
                        .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .setLegacy(true)
                        .build();
                if(mBluetoothAdapter.getBluetoothLeScanner() == null){
                    return;
                }
                mBluetoothAdapter.getBluetoothLeScanner().startScan(null, setting, mBackConnectScanCallback);

            }


            // new Handler() binds to the looper of the calling thread; backConnectRunnable calls
            // this from the main looper. Each start schedules its own stop, and nothing cancels
            // it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //延迟关闭扫描
                    backToConnectDevice(false);
                }
            }, BaseConfig.BACK_SCANNING_TIME);
        }
        else
        {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                Log.i("scanLeDevice","stop1");

                mBluetoothAdapter.stopLeScan(mBackConnectLeScanCallback);
            }else{
                Log.i("scanLeDevice","stop2");

                if(mBluetoothAdapter.getBluetoothLeScanner() == null){
                    return;
                }
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mBackConnectScanCallback);
            }
        }

    }


    /**
     * Handlers run on the main looper, so every step posted for a device runs there, whichever
     * GATT callback thread posted it.
     */
    private Handler getDeviceHandler(String address){
        Handler handler;
        if(deviceHandlerMap.containsKey(address)){
            handler = deviceHandlerMap.get(address);
        }else{
            handler = new Handler(Looper.getMainLooper());
            deviceHandlerMap.put(address,handler);
        }
        return handler;
    }

    /**
     * Cancels all pending runnables and messages for the address but keeps the Handler, so later
     * getDeviceHandler calls reuse it. Null or empty addresses are ignored.
     */
    private void removeDeviceHandler(String address){
        if(TextUtils.isEmpty(address)){
            return;
        }
        if(deviceHandlerMap.containsKey(address)){
            if(deviceHandlerMap.get(address) != null){
                deviceHandlerMap.get(address).removeCallbacksAndMessages(null);
            }

        }
    }

    /**
     * Turns the hex data into bytes, picks the characteristic for code from the device type, and
     * queues a write when the characteristic exists and has the WRITE property. Returns true only
     * when writeCharacteristic queued the write; delivery is confirmed later in
     * onCharacteristicWrite. Each false result broadcasts ACTION_DEV_SEND_ERR once with the
     * original hex.
     */
    public boolean sendDataToDevice(final int code,String data, String address){

        boolean bool = false;
        byte[] txValue = BleUtil.hexString2ByteArray(data);

        BluetoothGatt mBluetoothGatt = mMapBleGatt.get(address);

        if(mBluetoothGatt != null)
        {
            BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getBleUUIDInfoForAddress(address));

            if(bleUUIDInfo == null){
                Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_ERR);
                intent.putExtra("device_address",address);
                intent.putExtra("device_data",data);
                sendBroadcast(intent);
                return false;
            }

            BluetoothGattCharacteristic characteristic = null;

            if(code == SET_CODE){
                characteristic = getCharacteristic(address, UUID.fromString(bleUUIDInfo.getSet_service()),
                        UUID.fromString(bleUUIDInfo.getSet_characteristic()));
            }else if(code == WRITE_CODE){
                characteristic = getCharacteristic(address, UUID.fromString(bleUUIDInfo.getWrite_service()),
                        UUID.fromString(bleUUIDInfo.getWrite_characteristic()));
            }else if(code == VERIFY_CODE){
                characteristic = getCharacteristic(address, UUID.fromString(bleUUIDInfo.getVerify_service()),
                        UUID.fromString(bleUUIDInfo.getVerify_characteristic()));
            }

            // Only PROPERTY_WRITE is tested, so a characteristic that offers only
            // write-without-response is not written.
            if (characteristic != null && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)
            {
                characteristic.setValue(txValue);

                if(mMapBleGatt.get(address) != null)
                {
                    try
                    {
                        bool = mMapBleGatt.get(address).writeCharacteristic(characteristic);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(bool){
            return true;
        }else{
            Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_ERR);
            intent.putExtra("device_address",address);
            intent.putExtra("device_data",data);
            sendBroadcast(intent);
            return false;
        }


    }

    /**
     * The one place where a saved device's status changes. It starts or stops alarms, updates the
     * list of devices that dropped silently on Wi-Fi, starts a location fix on disconnect,
     * broadcasts, posts a notification and stores the new status. Addresses not in bleDeviceList
     * are ignored.
     */
    public void changeDeviceStatus(String action,String device_address,int status,String data){

        BleDeviceInfo bleDeviceInfo = getToBleDeviceList(device_address);
        if(bleDeviceInfo == null){
            return;
        }

        String device_name = bleDeviceInfo.getDevice_name();
        int businessStatus = status;
        String addMsg = device_name;

        if(businessStatus == BleDeviceInfo.DEVICE_CONNECTED){
            // Reconnecting after a disconnect alarm or a find-phone alarm stops that device's
            // alarm sound.
            if(bleDeviceInfo.getStatus() == BleDeviceInfo.DEVICE_DISCONNECT_ALARM
                    || bleDeviceInfo.getStatus() == BleDeviceInfo.DEVICE_DOUBLE_ALARM){
                AlarmSoundAndVibration.stopAlarm(device_address);
            }

            // Connecting removes the address from the saved list of devices that dropped silently
            // on Wi-Fi.
            List<String> wifiList = SettingSP.getInstance().getWifiDisDeviceList();
            if(wifiList.contains(device_address)){
                wifiList.remove(device_address);
                SettingSP.getInstance().setWifiDisDeviceList(wifiList);
            }
            addMsg = MyApplication.getInstance().getString(R.string.device) + " " + device_name + " "
                    +MyApplication.getInstance().getString(R.string.conned);

        }else if(businessStatus == BleDeviceInfo.DEVICE_DOUBLE_ALARM){
            AlarmSoundAndVibration.startAlarm(device_address,SoundPoolMgr.DOUBLE_ALARM,-1);
            addMsg = MyApplication.getInstance().getString(R.string.device) + " " + device_name + " "
                    +MyApplication.getInstance().getString(R.string.find_phone);
        }else if(businessStatus == BleDeviceInfo.DEVICE_DISCONNECTED){
            // A repeated plain disconnect report returns here, so the alarm, notification and
            // broadcast fire once per drop. A device whose stored status is
            // DEVICE_DISCONNECT_ALARM goes on through this branch again.
            if(bleDeviceInfo.getStatus() == BleDeviceInfo.DEVICE_DISCONNECTED){
                Log.e("本身就是断开的","1!");
                return;
            }
            boolean alarm = SettingSP.getInstance().getDisconnectAlarm();

            // With the alarm on and isInWIFI() null, the status becomes DEVICE_DISCONNECT_ALARM
            // and the lost sound starts. With the alarm on and isInWIFI() not null, the status
            // stays DEVICE_DISCONNECTED and the address joins the Wi-Fi list with no sound. With
            // the alarm off, it is a plain disconnect.
            if(alarm){
                boolean isWifi = WIFIUtil.isInWIFI() != null;
                if(!isWifi){
                    //常规报警
                    businessStatus = BleDeviceInfo.DEVICE_DISCONNECT_ALARM;
                    AlarmSoundAndVibration.startAlarm(device_address,SoundPoolMgr.LOST_ALARM,-1);
                }else{
                    //在wifi环境下静默处理
                    List<String> wifiList = SettingSP.getInstance().getWifiDisDeviceList();
                    if(!wifiList.contains(device_address)){
                        wifiList.add(device_address);
                        SettingSP.getInstance().setWifiDisDeviceList(wifiList);
                    }
                }
            }

            if(SettingSP.getInstance().getMapSet() == SettingSP.MAP_GAODE){
                GaoDeMapUtil.getInstance().startToLocation(device_address);
            }else {
                GoogleMapUtil.getInstance().startToLocation(device_address);
            }
            addMsg = MyApplication.getInstance().getString(R.string.device) + " " + device_name + " "
                    +MyApplication.getInstance().getString(R.string.disconned);

        }
        // Broadcasts businessStatus, which can differ from the requested status after the alarm
        // mapping above.
        broadcastUpdate(action,device_address,businessStatus,data);
        NotificationUtil.sendNotification(addMsg);

        // The status is stored last, so every check above compared against the previous status.
        updateToBleDeviceListStatus(device_address,businessStatus);

    }

    /**
     * Lets other components stop and restart the back-connect loop with the same Handler and
     * runnable this service uses.
     */
    public Handler getBackConnectHandler() {
        return backConnectHandler;
    }
    public Runnable getBackConnectRunnable() {
        return backConnectRunnable;
    }

    /**
     * Changes only the in-memory entry; nothing here writes to SettingSP.
     */
    public void updateToBleDeviceListStatus(String device_address,int status){
        BleDeviceInfo bleDeviceInfo = getToBleDeviceList(device_address);
        if(bleDeviceInfo != null){
            bleDeviceInfo.setStatus(status);
        }
    }
    public void updateToBleDeviceListName(String device_address,String name){
        BleDeviceInfo bleDeviceInfo = getToBleDeviceList(device_address);
        if(bleDeviceInfo != null){
            bleDeviceInfo.setDevice_name(name);
        }
    }

    /**
     * Linear search that trims the addresses on both sides. Returns null when the list is null
     * (after onDestroy) or empty, or when no entry matches.
     */
    public BleDeviceInfo getToBleDeviceList(String device_address){
        if(this.bleDeviceList == null
                || this.bleDeviceList.size() == 0){
            return null;
        }
        for(int i=0;i<this.bleDeviceList.size();i++){
            if(this.bleDeviceList.get(i).getDevice_address().trim().equals(device_address.trim())){
                return this.bleDeviceList.get(i);
            }
        }
        return null;
    }
    /**
     * Returns the live list, not a copy. It holds every saved device whatever its status.
     */
    public List<BleDeviceInfo> getConnectedDeviceList() {
        return bleDeviceList;
    }
    /**
     * Skips a device whose address already appears in the list, compared exactly without trimming.
     * Nothing here saves the list.
     */
    public void addToBleDeviceList(BleDeviceInfo device){
        Log.e("添加设备","111");
        if(device == null)return;
        boolean isAdd = true;
        if(this.bleDeviceList.size() != 0){
            for(int i=0;i<this.bleDeviceList.size();i++){
                if(device.getDevice_address().equals(this.bleDeviceList.get(i).getDevice_address())){
                    isAdd = false;
                    break;
                }
            }
        }
        if(isAdd){
            this.bleDeviceList.add(device);
        }

    }
    /**
     * The stored address is trimmed but the argument is not. The back-connect loop is stopped
     * around the removal and posted again right after, so its next tick runs at once over the
     * shorter list.
     */
    public void removeToBleDeviceList(String address){
        if(TextUtils.isEmpty(address)){
            return;
        }
        if(this.bleDeviceList == null
                || this.bleDeviceList.size() == 0){
            return;
        }
        for(int i=0;i<this.bleDeviceList.size();i++){
            if(this.bleDeviceList.get(i).getDevice_address().trim().equals(address)){

                backConnectHandler.removeCallbacksAndMessages(null);

                this.bleDeviceList.remove(i);

                backConnectHandler.post(backConnectRunnable);
                return;
            }
        }
    }

    /**
     * Created with the looper of the thread that constructs the service, the main thread for an
     * Android Service.
     */
    private Handler setHandler = new Handler();
    /**
     * Schedules the settings loop after millis, replacing any loop already running. It then
     * repeats every DEVICE_SET_TIME until removeSetHandler or onDestroy stops it.
     */
    public void startSetHandler(long millis){
        removeSetHandler();
        // Pushes the disconnect-alarm setting to every device in status 2, 3 or 4, then repeats
        // every 60 s; a device with no type info is disconnected and passed over.
        setHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean setAlarm = SettingSP.getInstance().getDisconnectAlarm() && WIFIUtil.isInWIFI() == null;

                if(bleDeviceList != null && bleDeviceList.size() != 0){
                    for(BleDeviceInfo device : bleDeviceList){
                        if(device.getStatus() == BleDeviceInfo.DEVICE_CONNECTED
                                || device.getStatus() == BleDeviceInfo.DEVICE_DOUBLE_ALARM
                                || device.getStatus() == BleDeviceInfo.DEVICE_FIND){

                            BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getBleUUIDInfoForAddress(device.getDevice_address()));

                            if(bleUUIDInfo == null){
                                //拿不到类型
                                disConnectAndClose(device.getDevice_address());
                                continue;
                            }

                            // The second attempt is made only when the first write call returned
                            // false, the opposite condition from the double write in
                            // onDescriptorWrite.
                            if(sendDataToDevice(SET_CODE,setAlarm ? bleUUIDInfo.getSet_disconnect_alarm() : bleUUIDInfo.getSet_disconnect_not_alarm(), device.getDevice_address())){

                            }else{
                                sendDataToDevice(SET_CODE,setAlarm ? bleUUIDInfo.getSet_disconnect_alarm() : bleUUIDInfo.getSet_disconnect_not_alarm(), device.getDevice_address());
                            }
                        }
                    }
                }
                setHandler.postDelayed(this, BaseConfig.DEVICE_SET_TIME);
            }
        },millis);

    }
    public void removeSetHandler(){
        setHandler.removeCallbacksAndMessages(null);
    }




    /**
     * Device currently being added. It starts as an empty BleDeviceInfo, so onDescriptorWrite
     * relies on its empty-address check to reject unknown devices.
     */
    private BleDeviceInfo newAddDeviceSnap = new BleDeviceInfo();

    public BleDeviceInfo getNewAddDeviceSnap() {
        return newAddDeviceSnap;
    }

    public void setNewAddDeviceSnap(BleDeviceInfo newAddDeviceSnap) {
        this.newAddDeviceSnap = newAddDeviceSnap;
    }

    /**
     * Registered in onCreate for adapter state changes and unregistered in onDestroy.
     */
    public class BleServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // The -1 default matches neither branch, so an intent without the state extra is
                // ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if(state == BluetoothAdapter.STATE_OFF)
                {
                    // Marks every connected device disconnected when Bluetooth turns off; devices
                    // already at 0 or 5 are passed over.
                    for(BleDeviceInfo device : bleDeviceList){
                        if(device.getStatus() != BleDeviceInfo.DEVICE_DISCONNECT_ALARM
                                && device.getStatus() != BleDeviceInfo.DEVICE_DISCONNECTED){
                            changeDeviceStatus(BleReceiver.ACTION_DEV_DISCONNECTED,device.getDevice_address(),BleDeviceInfo.DEVICE_DISCONNECTED,null);
                        }else{
                            continue;
                        }
                    }
                }
                else if(state == BluetoothAdapter.STATE_ON){
                    // When Bluetooth comes back on, the loop restarts at once, so saved devices
                    // reconnect without waiting for the next 30 s tick.
                    backConnectHandler.removeCallbacksAndMessages(null);
                    backConnectHandler.post(backConnectRunnable);
                }
            }
        }
    }

}
