/*
 * Holds one Bluetooth LE device's record: a status code, its address, name, icons, filter names, a
 * type code and a location object. The status starts as disconnected and is changed through
 * setStatus. getMapBgToStatus and getSelectMapBgToStatus turn the current status into a normal or
 * a selected map-marker drawable id. Those two methods are the only logic here; the other members
 * store and return values.
 */
package com.sylatia.TTag.domain;

import com.sylatia.TTag.R;

import java.util.Arrays;

public class BleDeviceInfo {
    /**
     * Status codes run from 0x00 to 0x05. DEVICE_CONNECTING (0x01) has no case in either marker
     * switch, so a connecting device gets the gray marker.
     */
    public static final int DEVICE_DISCONNECTED = 0x00;
    public static final int DEVICE_CONNECTING = 0x01;
    public static final int DEVICE_CONNECTED = 0x02;
    public static final int DEVICE_FIND = 0x03;

    public static final int DEVICE_DOUBLE_ALARM = 0x04;
    public static final int DEVICE_DISCONNECT_ALARM = 0x05;

    /**
     * A new record counts as disconnected, so it shows the gray marker until setStatus is called.
     */
    private int status = DEVICE_DISCONNECTED;
    private String device_address;
    private String device_name;
    private String default_icon;
    private String customize_icon;
    /**
     * The setter keeps the caller's array reference, and the getter returns that same array.
     */
    private String[] filter_name;
    private int device_type_code;
    /**
     * Starts as an empty LocationInfo so getLocationInfo is non-null by default;
     * setLocationInfo(null) replaces it, and toString then prints "null".
     */
    private LocationInfo locationInfo = new LocationInfo();


    public LocationInfo getLocationInfo(){
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo){
        this.locationInfo = locationInfo;
    }

    public int getDevice_type_code() {
        return device_type_code;
    }

    public void setDevice_type_code(int device_type_code) {
        this.device_type_code = device_type_code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDevice_address() {
        return device_address;
    }

    public void setDevice_address(String device_address) {
        this.device_address = device_address;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDefault_icon() {
        return default_icon;
    }

    public void setDefault_icon(String default_icon) {
        this.default_icon = default_icon;
    }

    public String getCustomize_icon() {
        return customize_icon;
    }

    public void setCustomize_icon(String customize_icon) {
        this.customize_icon = customize_icon;
    }

    public String[] getFilter_name() {
        return filter_name;
    }

    public void setFilter_name(String[] filter_name) {
        this.filter_name = filter_name;
    }

    /**
     * Gray is the starting value, so DEVICE_CONNECTING and any unlisted code keep it. Example:
     * status 0x04 (DEVICE_DOUBLE_ALARM) matches the purple case and returns
     * device_location_purple.
     */
    public int getMapBgToStatus(){
        int resId = R.mipmap.device_location_gray;
        switch (getStatus()){
            case BleDeviceInfo.DEVICE_DISCONNECTED:
                resId = R.mipmap.device_location_gray;
                break;
            case BleDeviceInfo.DEVICE_CONNECTED:
                resId = R.mipmap.device_location_blue;
                break;
            case BleDeviceInfo.DEVICE_FIND:
                resId = R.mipmap.device_location_green;
                break;
            case BleDeviceInfo.DEVICE_DOUBLE_ALARM:
                resId = R.mipmap.device_location_purple;
                break;
            case BleDeviceInfo.DEVICE_DISCONNECT_ALARM:
                resId = R.mipmap.device_location_red;
                break;
        }
        return resId;
    }

    /**
     * Uses the same status-to-color mapping as getMapBgToStatus but returns the "_select" variant
     * of each marker. An unmatched code such as 0x01 stays gray_select.
     */
    public int getSelectMapBgToStatus(){
        int resId = R.mipmap.device_location_gray_select;
        switch (getStatus()){
            case BleDeviceInfo.DEVICE_DISCONNECTED:
                resId = R.mipmap.device_location_gray_select;
                break;
            case BleDeviceInfo.DEVICE_CONNECTED:
                resId = R.mipmap.device_location_blue_select;
                break;
            case BleDeviceInfo.DEVICE_FIND:
                resId = R.mipmap.device_location_green_select;
                break;
            case BleDeviceInfo.DEVICE_DOUBLE_ALARM:
                resId = R.mipmap.device_location_purple_select;
                break;
            case BleDeviceInfo.DEVICE_DISCONNECT_ALARM:
                resId = R.mipmap.device_location_red_select;
                break;
        }
        return resId;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the filter names element by element, or prints "null" when the
        // array is unset.
        return "BleDeviceInfo{" +
                "status=" + status +
                ", device_address='" + device_address + '\'' +
                ", device_name='" + device_name + '\'' +
                ", default_icon='" + default_icon + '\'' +
                ", customize_icon='" + customize_icon + '\'' +
                ", filter_name=" + Arrays.toString(filter_name) +
                ", device_type_code=" + device_type_code +
                ", locationInfo=" + locationInfo +
                '}';
    }
}
