/*
 * Wraps a list of device entries, each holding only an address, name, default and custom icon, and
 * a type code. The entries carry no status, filter names or location, unlike BleDeviceInfo.
 */
package com.sylatia.TTag.domain;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceInfoDB {
    /**
     * Starts as an empty list, not null. The getter returns this same list, so a caller who adds
     * to it changes this object.
     */
    private List<DeviceInfo> deviceInfoList = new ArrayList<>();

    public List<DeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    /**
     * The caller's list is stored as is. Passing null makes later getDeviceInfoList calls return
     * null.
     */
    public void setDeviceInfoList(List<DeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

    @Override
    public String toString() {
        return "BleDeviceInfoDB{" +
                "deviceInfoList=" + deviceInfoList +
                '}';
    }

    /**
     * The nested class is static, so an entry can be created without a BleDeviceInfoDB instance.
     */
    public static class DeviceInfo {
        private String device_address;
        private String device_name;
        private String default_icon;
        private String customize_icon;
        private int device_type_code;

        public int getDevice_type_code() {
            return device_type_code;
        }

        public void setDevice_type_code(int device_type_code) {
            this.device_type_code = device_type_code;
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

        @Override
        public String toString() {
            // The label reads "BleDeviceInfoList". device_type_code is left out of this text even
            // though the class stores it.
            return "BleDeviceInfoList{" +
                    "device_address='" + device_address + '\'' +
                    ", device_name='" + device_name + '\'' +
                    ", default_icon='" + default_icon + '\'' +
                    ", customize_icon='" + customize_icon + '\'' +
                    '}';
        }
    }
}
