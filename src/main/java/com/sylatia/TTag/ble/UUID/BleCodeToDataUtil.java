/*
 * Sorts scanned Bluetooth devices into one of three profile codes and hands out the matching
 * BleUUIDInfo. Warehousing checks an advertised name and its manufacturer data, then records
 * address to code in a static map. getBleUUIDInfoForAddress reads that code back, and
 * getBleUUIDInfoForCode turns it into a profile. The profiles are built by the constructor, which
 * getInstance runs on its first call, so getBleUUIDInfoForCode returns null for every code until
 * an instance exists. Both maps are static and shared by all callers.
 */
package com.sylatia.TTag.ble.UUID;

import android.util.Log;

import com.sylatia.TTag.config.BaseConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础参数的管理器
 *
 */
public class BleCodeToDataUtil {

    /**
     * These three codes are the keys of bleUUIDInfoMap; -1 means no known type, and Warehousing
     * never stores it.
     */
    public static final int DEVICE_TYPE_PUBLIC_OLD = 0;
    public static final int DEVICE_TYPE_MYTAG = 1;
    public static final int DEVICE_TYPE_MYHALL = 2;

    /**
     * Created lazily by getInstance. The constructor is also public, and each construction
     * rebuilds the shared bleUUIDInfoMap.
     */
    private static BleCodeToDataUtil bleCodeToDataUtil;
    private static Map<Integer, BleUUIDInfo> bleUUIDInfoMap = new HashMap<>();
    private static Map<String,Integer> addressForCodeMap = new HashMap<>();//存储每个设备的地址转对应的包资料号

    /**
     * 获取单实例对象
     */
    public static BleCodeToDataUtil getInstance() {
        if (bleCodeToDataUtil == null) {
            bleCodeToDataUtil = new BleCodeToDataUtil();
        }
        return bleCodeToDataUtil;
    }

    /**
     * 根据蓝牙地址获取设备类型code
     */
    public static int getBleUUIDInfoForAddress(String address) {
        // Returns -1 for an address that was never classified or that failed every check in
        // Warehousing.
        if(addressForCodeMap.containsKey(address)){
            return addressForCodeMap.get(address);
        }
        return -1;
    }

    /**
     * 设备类型数据
     */
    public static BleUUIDInfo getBleUUIDInfoForCode(int code) {
        if(bleUUIDInfoMap.containsKey(code)){
            return bleUUIDInfoMap.get(code);
        }
        return null;
    }

    /**
     * 添加地址和设备类型的对应资料
     */
    public static void addBleUUIDInfoForCode(String address, int code){
        // A second call for the same address with a different code is ignored, so the first code
        // recorded wins.
        if(!addressForCodeMap.containsKey(address)){
            addressForCodeMap.put(address, code);
        }
    }

    /**
     * 根据蓝牙竞播包的结构，判断设备类型，存入addressForCodeMap
     */
    public static void Warehousing(String address, String name, byte[] manufacturerData) {
        // Known addresses are not rechecked, so a device keeps the type from its first accepted
        // advertisement even if later packets differ.
        if (addressForCodeMap.containsKey(address)) {
            return;
        }

        int code = -1;
        // A switch on a String throws NullPointerException for a null name, so name must be
        // non-null, and manufacturerData must be non-null for any matching name. The case labels
        // must be compile-time constants in BaseConfig.
        switch (name) {
            case BaseConfig.DEVICE_TYPE_NAME_SMART_BAG:
            case BaseConfig.DEVICE_TYPE_NAME_ESK:
            case BaseConfig.DEVICE_TYPE_NAME_SMART_KEY:
            case BaseConfig.DEVICE_TYPE_NAME_ZTAG_01:
            case BaseConfig.DEVICE_TYPE_NAME_ZTAG_02:
            case BaseConfig.DEVICE_TYPE_NAME_ESK_04:
            case BaseConfig.DEVICE_TYPE_NAME_ESK_05:
                // This check needs at least 12 bytes, and bytes 10 and 11 must equal bytes 0 and 1
                // XORed with 0x11; for example, byte 0 = 0x20 requires byte 10 = 0x31. Bytes are
                // sign-extended to int before the XOR, but the sign bits match on both sides, so
                // 0xA0 still matches 0xB1.
                code = DEVICE_TYPE_PUBLIC_OLD;
                //竞播包数据固定效验。
                if (manufacturerData.length > 11
                        && ((manufacturerData[0] ^ 0x11) == manufacturerData[10])
                        && ((manufacturerData[1] ^ 0x11) == manufacturerData[11])) {

                } else {
                    code = -1;
                }
                break;

            case BaseConfig.DEVICE_TYPE_NAME_MY_TAG:
                // This check uses key 0x12 and needs at least 11 bytes: bytes 9 and 10 must equal
                // bytes 4 and 5 XORed with 0x12. For example, byte 4 = 0x30 requires byte 9 =
                // 0x22.
                code = DEVICE_TYPE_MYTAG;
                //竞播包数据固定效验。
                if (manufacturerData.length > 10
                        && ((manufacturerData[4] ^ 0x12) == manufacturerData[9])
                        && ((manufacturerData[5] ^ 0x12) == manufacturerData[10])) {

                } else {
                    code = -1;
                }
                break;

            case BaseConfig.DEVICE_TYPE_NAME_MY_HALL:
                // MyHall passes the same check as MyTag, so only the advertised name separates the
                // two codes.
                code = DEVICE_TYPE_MYHALL;
                //竞播包数据固定效验。
                if (manufacturerData.length > 10
                        && ((manufacturerData[4] ^ 0x12) == manufacturerData[9])
                        && ((manufacturerData[5] ^ 0x12) == manufacturerData[10])) {

                } else {
                    code = -1;
                }
                break;

            default:
                code = -1;
                break;
        }

        // A rejected device is logged but not stored, so a later advertisement from the same
        // address is evaluated again.
        if (code == -1) {
            Log.e("不满足要求的 code","名称 "+name+" 地址 "+address+" 类别 "+code);
            return;
        } else {
            Log.e("添加设置和code","名称 "+name+" 地址 "+address+" 类别 "+code);
            BleCodeToDataUtil.addBleUUIDInfoForCode(address, code);
        }
    }


    /**
     * 添加默认参数
     */
    public BleCodeToDataUtil() {

        // 公版 门铃 无电量//
        BleUUIDInfo bleUUIDInfo = new BleUUIDInfo();

        // 首页----连接
        bleUUIDInfo.setVerify_service(BLEUUID.SERVICE_UUID[0]);
        // Only the old profile gets a verify pair and a connect-verify payload; MyTag and MyHall
        // leave these null. No profile sets the read pair.
        bleUUIDInfo.setVerify_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[2]);

        // 首页---防丢/防盗触发提示
        bleUUIDInfo.setNotify_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo.setNotify_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);

        // The old profile writes to a different service and characteristic than the ones it
        // notifies and sets on. MyTag and MyHall instead write and set on a single characteristic.
        bleUUIDInfo.setWrite_service(BLEUUID.SERVICE_UUID[1]);
        bleUUIDInfo.setWrite_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[1]);

        // 设置--防丢
        bleUUIDInfo.setSet_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo.setSet_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[2]);


        // 发送数据 发送连接验证
        bleUUIDInfo.setSend_connect_verify(BLEUUID.BLE_SEND_CONNECT_VERIFY[0]);

        // 发送数据 防丢/防盗检测
        bleUUIDInfo.setSend_check(BLEUUID.BLE_SEND_CHECK[0]);

        // 发送数据 关闭响铃，关闭锁屏。
        bleUUIDInfo.setSend_cancel_alarm(BLEUUID.BLE_SEND_CANCEL_ALARM[0]);

        // 设置--防丢-防盗 开启掉线提示
        bleUUIDInfo.setSet_disconnect_alarm(BLEUUID.BLE_SEND_DISCONNECT_ALARM[0]);

        // 没有电量的设备关闭掉线提示
        bleUUIDInfo.setSet_disconnect_not_alarm(BLEUUID.BLE_SEND_DISCONNECT_NOT_ALARM[0]);


        // 防丢触发报警
        bleUUIDInfo.setReply_check(BLEUUID.BLE_REPLY_CHECK[0]);
        //关闭锁屏霸屏数据
        bleUUIDInfo.setReply_auto_stop_alarm(BLEUUID.BLE_REPLY_AUTO_STOP_ALARM[0]);

        // Clearing first makes a repeated construction replace all profiles rather than mix with
        // earlier entries. The old profile has no battery, double-check or hall values, so those
        // getters return null for code 0.
        bleUUIDInfoMap.clear();
        bleUUIDInfoMap.put(DEVICE_TYPE_PUBLIC_OLD, bleUUIDInfo);

        // myTag 有电量的标签公版//
        bleUUIDInfo = new BleUUIDInfo();

        // 首页---防丢/防盗触发提示
        bleUUIDInfo.setNotify_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo.setNotify_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[2]);

        // 首页、设置------防丢
        // 首页----电量
        bleUUIDInfo.setWrite_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo.setWrite_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);

        // 设置--防丢
        bleUUIDInfo.setSet_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo.setSet_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);

        // 发送数据 防丢/防盗检测
        bleUUIDInfo.setSend_check(BLEUUID.BLE_SEND_CHECK[1]);

        // 发送数据 关闭响铃，关闭锁屏。
        bleUUIDInfo.setSend_cancel_alarm(BLEUUID.BLE_SEND_CANCEL_ALARM[1]);

        // 设置--防盗 开启掉线提示
        bleUUIDInfo.setSet_disconnect_alarm(BLEUUID.BLE_SEND_DISCONNECT_ALARM[1]);

        // 关闭掉线提示
        bleUUIDInfo.setSet_disconnect_not_alarm(BLEUUID.BLE_SEND_DISCONNECT_NOT_ALARM[1]);

        // 读取电量
        bleUUIDInfo.setSend_read_battery(BLEUUID.BLE_SEND_BATTERY[0]);

        // 防丢触发报警
        bleUUIDInfo.setReply_check(BLEUUID.BLE_REPLY_CHECK[1]);
        //防盗触发报警
        bleUUIDInfo.setReply_double_check(BLEUUID.BLE_REPLY_DOUBLE_CHECK[0]);
        //关闭锁屏霸屏数据
        bleUUIDInfo.setReply_auto_stop_alarm(BLEUUID.BLE_REPLY_AUTO_STOP_ALARM[1]);
        //电量响应
        bleUUIDInfo.setReply_battery(BLEUUID.BLE_REPLY_BATTERY[0]);

        // MyTag differs from the old profile by using the index-1 payloads and by adding the
        // battery read and reply values and reply_double_check.
        bleUUIDInfoMap.put(DEVICE_TYPE_MYTAG, bleUUIDInfo);

        // myHall 有电量的标签公版//
        bleUUIDInfo = new BleUUIDInfo();

        // 首页---防丢/防盗触发提示
        bleUUIDInfo.setNotify_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo.setNotify_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[2]);

        // 首页、设置------防丢
        // 首页----电量
        bleUUIDInfo.setWrite_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo.setWrite_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);

        // 设置--防丢
        bleUUIDInfo.setSet_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo.setSet_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);

        // 发送数据 防丢/防盗检测
        bleUUIDInfo.setSend_check(BLEUUID.BLE_SEND_CHECK[1]);

        // 发送数据 关闭响铃，关闭锁屏。
        bleUUIDInfo.setSend_cancel_alarm(BLEUUID.BLE_SEND_CANCEL_ALARM[1]);

        // 设置--防盗 开启掉线提示
        bleUUIDInfo.setSet_disconnect_alarm(BLEUUID.BLE_SEND_DISCONNECT_ALARM[1]);

        // 关闭掉线提示
        bleUUIDInfo.setSet_disconnect_not_alarm(BLEUUID.BLE_SEND_DISCONNECT_NOT_ALARM[1]);

        // 读取电量
        bleUUIDInfo.setSend_read_battery(BLEUUID.BLE_SEND_BATTERY[0]);

        // 家用铃 编程
        bleUUIDInfo.setSet_hall_alarm(BLEUUID.BLE_SEND_HALL_ALARM[0]);
        // Only MyHall sets this hall alarm pair and reply_hall_alarming; for the other two codes
        // they stay null.
        bleUUIDInfo.setSet_hall_not_alarm(BLEUUID.BLE_SEND_HALL_NOT_ALARM[0]);


        // 防丢触发报警
        bleUUIDInfo.setReply_check(BLEUUID.BLE_REPLY_CHECK[1]);
        //防盗触发报警
        bleUUIDInfo.setReply_double_check(BLEUUID.BLE_REPLY_DOUBLE_CHECK[0]);
        //关闭锁屏霸屏数据
        bleUUIDInfo.setReply_auto_stop_alarm(BLEUUID.BLE_REPLY_AUTO_STOP_ALARM[1]);
        //电量响应
        bleUUIDInfo.setReply_battery(BLEUUID.BLE_REPLY_BATTERY[0]);
        //霸门铃屏
        bleUUIDInfo.setReply_hall_alarming(BLEUUID.BLE_REPLY_HALL_ALARMING[0]);

        // Apart from those three hall values, the MyHall profile matches MyTag field for field.
        bleUUIDInfoMap.put(DEVICE_TYPE_MYHALL, bleUUIDInfo);
    }
}
