/*
 * Holds the GATT identifiers and hex payload strings that the device profiles in BleCodeToDataUtil
 * are built from. Where an array has two entries, index 0 goes to the DEVICE_TYPE_PUBLIC_OLD
 * profile and index 1 to the MyTag and MyHall profiles.
 */
package com.sylatia.TTag.ble.UUID;

import java.util.UUID;

/**
 * 蓝牙连接，写数据，读数据等要用到的UUID
 *
 */
public class BLEUUID {
    /**
     * This is the only entry already parsed into a UUID object; every other entry here is kept as
     * a String.
     */
    public final static UUID UUID_DESCRIPTOR_DEF = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Index 0 supplies the notify, set and verify services of every profile; index 1 is used only
     * as the write service of the DEVICE_TYPE_PUBLIC_OLD profile.
     */
    public final static String[] SERVICE_UUID = {
            "0000ffe0-0000-1000-8000-00805f9b34fb",
            "00001802-0000-1000-8000-00805f9b34fb"
    };
    /**
     * Profiles pick indexes differently: the old profile notifies on [0], writes on [1], and
     * verifies and sets on [2], while MyTag and MyHall notify on [2] and both write and set on
     * [0].
     */
    public final static String[] CHARACTERISTIC_UUID_ARRAY = {
            "0000ffe1-0000-1000-8000-00805f9b34fb",
            "00002a06-0000-1000-8000-00805f9b34fb",
            "0000ffe2-0000-1000-8000-00805f9b34fb"
    };

    public final static String[] BLE_SEND_CONNECT_VERIFY = {
            "888888"
    };

    public final static String[] BLE_SEND_CHECK = {
            "02","5A510201"
    };

    public final static String[] BLE_SEND_CANCEL_ALARM = {
            "00","5A510200"
    };

    public final static String[] BLE_SEND_DISCONNECT_ALARM = {
            "555501","5A510301"
    };

    public final static String[] BLE_SEND_DISCONNECT_NOT_ALARM = {
            "555500","5A510300"
    };

    public final static String[] BLE_SEND_BATTERY = {
            "5A5101"
    };

    public final static String[] BLE_SEND_HALL_ALARM = {
            "5A510501"
    };

    public final static String[] BLE_SEND_HALL_NOT_ALARM = {
            "5A510500"
    };

    public final static String[] BLE_REPLY_CHECK = {
            "11","5A510401"
    };

    public final static String[] BLE_REPLY_DOUBLE_CHECK = {
            "5A510402"
    };

    public final static String[] BLE_REPLY_AUTO_STOP_ALARM = {
            "50","5A510403"
    };

    public final static String[] BLE_REPLY_BATTERY = {
            "5A5101"
    };

    public final static String[] BLE_REPLY_HALL_ALARMING = {
            "5A510404"
    };
}
