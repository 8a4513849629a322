/*
 * Keeps app settings and per-device data in one SharedPreferences file named after the package
 * plus "SP", through a lazily created singleton built on CommonSP's typed getValue and setValue.
 * Flags are stored as booleans, while device lists, locations and disconnect addresses are stored
 * as Gson JSON strings. The device list is saved without locations: each device's last location
 * sits under its own key, the mac followed by LAST_LOCATION_NEW, and getDeviceList joins them back
 * in on read. The map choice falls back to a locale-based default that is governed by a language
 * flag, and setMapSet clears that flag.
 */
package com.sylatia.TTag.db.sharepreference;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.BleDeviceInfoDB;
import com.sylatia.TTag.domain.LocationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 其它SharedPreferences
 */

public class SettingSP extends CommonSP {

    private static final String MAP_SET = "MAP_SET";
    /**
     * Values stored under MAP_SET; getMapSet picks between them by locale when nothing has been
     * stored.
     */
    public static final int MAP_GAODE = 0;
    public static final int MAP_GOOGLE = 1;

    private static final String LEAD = "lead";
    private static final String DEVICE_LIST = "DEVICE_LIST";
    private static final String SETTING_WIFI_LIST_DATA = "setting_wifi_list_data"; //扫描返回的wifi热点信息
    private static final String LOCAL_WIFI_LIST_DATA = "wifi_list_data";  //配网成功后存储本地wifi热点信息
    private static final String WIFI_SWITCH = "WIFI_SWITCH";  //配网开关
    private static final String LAST_LOCATION = "LAST_LOCATION";    //最后一次纬度和经度
    /**
     * Used as a suffix after a device mac, giving one location key per device.
     */
    private static final String LAST_LOCATION_NEW = "LAST_LOCATION_NEW";    //最后一次纬度和经度和定位方式和精度
    private static final String BACKGROUND_PERMISSION = "background_permission";    //是否已提示用户开启后台定位权限 标识
    private static final String PRIVACY_POLICY = "privacy_policy";    //是否已隐私保护 标识
    private static final String MAP_CHANGE_LANGUAGE = "MAP_CHANGE_LANGUAGE";    //地图是否已切换语言 标识
    private static final String DISCONNECT_ALARM = "DISCONNECT_ALARM";    // 断开自动提示 标识
    private static final String WIFI_DIS_DEVICE_LIST = "WIFI_DIS_DEVICE_LIST";    // 断开自动wifi 记录
    public static final String BACKGROUND_LOCATION = "BACKGROUND_LOCATION";
    private static SettingSP instance;

    private SettingSP(Context context) {
        super(context, MyApplication.getInstance().getPackageName() + "SP");
    }

    /**
     * Built from the application object on the first call; later calls return the same instance.
     */
    public final static SettingSP getInstance() {
        if (instance == null)
            instance = new SettingSP(MyApplication.getInstance());
        return instance;
    }


    public void setDisconnectAlarm(boolean open) {
        setValue(DISCONNECT_ALARM, open);
    }

    public boolean getDisconnectAlarm() {
        return getValue(DISCONNECT_ALARM, false);
    }

    public void setLead(boolean lead) {
        setValue(LEAD, lead);
    }

    public boolean getLead(){
        return getValue(LEAD,false);
    }

    public void setPrivacyPolicy(boolean agreed){
        setValue(PRIVACY_POLICY,agreed);
    }

    public boolean getPrivacyPolicy(){
        return getValue(PRIVACY_POLICY,false);
    }


    /**
     * Copies only the address, name, icons and type code into BleDeviceInfoDB, because locations
     * go through setLastLocation. The new JSON replaces the previous list, and a null list throws
     * at the loop.
     */
    public void setDeviceList(List<BleDeviceInfo> bleDeviceInfoList){
        BleDeviceInfoDB db = new BleDeviceInfoDB();
        for (BleDeviceInfo bleDeviceInfo : bleDeviceInfoList) {
            BleDeviceInfoDB.DeviceInfo deviceInfo = new BleDeviceInfoDB.DeviceInfo();
            deviceInfo.setDevice_address(bleDeviceInfo.getDevice_address());
            deviceInfo.setDevice_name(bleDeviceInfo.getDevice_name());
            deviceInfo.setDefault_icon(bleDeviceInfo.getDefault_icon());
            deviceInfo.setCustomize_icon(bleDeviceInfo.getCustomize_icon());
            deviceInfo.setDevice_type_code(bleDeviceInfo.getDevice_type_code());
            db.getDeviceInfoList().add(deviceInfo);
        }
        Gson gson = new Gson();
        String s = gson.toJson(db);
        setValue(DEVICE_LIST,s);
    }


    public List<BleDeviceInfo> getDeviceList(){
        // The empty-string default means nothing has been saved yet, and that case falls through
        // to an empty list.
        String value = getValue(DEVICE_LIST, "");
        List<BleDeviceInfo> bleDeviceInfoList = new ArrayList<>();
        if (!TextUtils.isEmpty(value)){
            // fromJson errors are not caught here, unlike in getLastLocation and
            // getWifiDisDeviceList.
            BleDeviceInfoDB db = new Gson().fromJson(value, BleDeviceInfoDB.class);
            if (db!= null && db.getDeviceInfoList() != null){
                for (BleDeviceInfoDB.DeviceInfo deviceInfo : db.getDeviceInfoList()) {
                    BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();
                    bleDeviceInfo.setDevice_address(deviceInfo.getDevice_address());
                    bleDeviceInfo.setDevice_name(deviceInfo.getDevice_name());
                    bleDeviceInfo.setDefault_icon(deviceInfo.getDefault_icon());
                    bleDeviceInfo.setCustomize_icon(deviceInfo.getCustomize_icon());
                    bleDeviceInfo.setDevice_type_code(deviceInfo.getDevice_type_code());
                    // Each device gets its saved location, or a new empty LocationInfo when none
                    // is stored under its mac.
                    bleDeviceInfo.setLocationInfo(getLastLocation(deviceInfo.getDevice_address()));
                    bleDeviceInfoList.add(bleDeviceInfo);
                }
                return bleDeviceInfoList;
            }
        }
        // Reached when nothing is saved or when the parsed JSON has no device list.
        return new ArrayList<BleDeviceInfo>();
    }

    /**
     * A null location writes an empty string rather than removing the key, and getLastLocation
     * reads that back as a new LocationInfo.
     */
    public void setLastLocation(String mac, LocationInfo locationInfo){
        if (locationInfo == null){
            setValue(mac + LAST_LOCATION_NEW, "");
            return;
        }
        Gson gson = new Gson();
        String s = gson.toJson(locationInfo);
        setValue(mac + LAST_LOCATION_NEW , s);
    }

    /**
     * Never returns null: empty, unparsable or null-parsed values each yield a new LocationInfo.
     */
    public LocationInfo getLastLocation(String mac) {
        try {
            String value = getValue(mac + LAST_LOCATION_NEW, "");
            if (TextUtils.isEmpty(value)){
                return new LocationInfo();
            }
            LocationInfo locationInfo = new Gson().fromJson(value, LocationInfo.class);
            if (locationInfo != null){
                return locationInfo;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return new LocationInfo();
    }

    public void setBackgroundPermission(boolean isOpne){
        setValue(BACKGROUND_PERMISSION,isOpne);
    }

    public boolean getBackgroundPermission(){
        return getValue(BACKGROUND_PERMISSION,false);
    }

    public void setSettingWifiListData(String data){
        setValue(SETTING_WIFI_LIST_DATA,data);
    }

    public String getSettingWifiListData(){
        return getValue(SETTING_WIFI_LIST_DATA,"");
    }

    public void setLocalWifiListData(String data){
        setValue(LOCAL_WIFI_LIST_DATA,data);
    }

    public String getLocalWifiListData(){
        return getValue(LOCAL_WIFI_LIST_DATA,"");
    }

    public void setWifiSwitch(boolean open){
        setValue(WIFI_SWITCH,open);
    }

    public boolean getWifiSwitch(){
        return getValue(WIFI_SWITCH,false);
    }

    /**
     * Writing false to the language flag switches getMapSet's fallback to MAP_GOOGLE, though the
     * value stored here takes precedence over any fallback.
     */
    public void setMapSet(int mapType) {
        setMapChangeLanguage(false);
        setValue(MAP_SET, mapType);
    }

    /**
     * The flag and locale only choose the default used while MAP_SET has never been written; a
     * stored value is returned as is. Example: with locale zh_CN, nothing stored and the flag at
     * its default true, this returns 0 (MAP_GAODE); any other locale returns 1 (MAP_GOOGLE).
     */
    public int getMapSet() {
        if (getMapChangeLanguage()){
            Locale currentLanguage = MyApplication.getInstance().getResources().getConfiguration().locale;
            // Locale.CHINESE prints as "zh", so zh_CN, zh_TW and any other locale string beginning
            // with "zh" match.
            if (currentLanguage.toString().startsWith(Locale.CHINESE.toString())) {
                return getValue(MAP_SET, MAP_GAODE);
            } else {
                return getValue(MAP_SET, MAP_GOOGLE);
            }
        }
        return getValue(MAP_SET, MAP_GOOGLE);
    }

    public void setMapChangeLanguage(boolean isOpen) {
        setValue(MAP_CHANGE_LANGUAGE,isOpen);
    }

    public boolean getMapChangeLanguage() {
        // Defaults to true, so the locale-based fallback applies until setMapSet writes false.
        return getValue(MAP_CHANGE_LANGUAGE,true);
    }

    /**
     * A null or empty list is stored as an empty string, which the getter turns back into an empty
     * list.
     */
    public void setWifiDisDeviceList(List<String> disConnectAddress) {
        if (disConnectAddress == null || disConnectAddress.size() == 0) {
            setValue(WIFI_DIS_DEVICE_LIST, "");
        }else {
            String s = new Gson().toJson(disConnectAddress);
            setValue(WIFI_DIS_DEVICE_LIST, s);
        }
    }

    /**
     * Never returns null: a missing value or a parse failure gives a new empty list.
     */
    public List<String> getWifiDisDeviceList() {
        try {
            String value = getValue(WIFI_DIS_DEVICE_LIST, "");
            if (TextUtils.isEmpty(value)) {
                return new ArrayList<>();
            }
            // The TypeToken keeps the List<String> element type, which a plain class literal would
            // lose to erasure.
            List<String> disConnectAddress = new Gson().fromJson(value, new TypeToken<List<String>>() {
            }.getType());
            if (disConnectAddress != null) {
                return disConnectAddress;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void setBackgroundLocation(boolean show) {
        setValue(BACKGROUND_LOCATION,show);
    }

    public boolean getBackgroundLocation(){
        return getValue(BACKGROUND_LOCATION,false);
    }
}
