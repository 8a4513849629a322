/*
 * Follows which Wi-Fi network the phone is on and keeps two JSON lists of networks in SettingSP: a
 * local list of networks seen, and a settings list used to decide whether the phone is in a chosen
 * Wi-Fi area. The constructor used by getInstance registers a broadcast receiver for Wi-Fi and
 * connectivity changes and schedules a first read of the network after 3 seconds. Each read takes
 * the current SSID and BSSID and hands them to updateWifiData, which renames a matching settings
 * entry or adds to or updates the local list. One static callback is told of changes, and isInWIFI
 * and isInWifiArea compare the current network with the settings list.
 */
package com.sylatia.TTag.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.db.sharepreference.SettingSP;

import java.util.ArrayList;
import java.util.List;

public class WIFIUtil {

    /**
     * A single static listener; setting a new one replaces the old. While it is null,
     * network-state broadcasts neither store the network nor notify anyone.
     */
    public static WIFIStatusChange wifiStatusChange;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance and
     * throws if that thread has none.
     */
    private Handler wifiHanler = new Handler();

    public static void setWifiStatusChange(WIFIStatusChange wifiStatusChange) {
        WIFIUtil.wifiStatusChange = wifiStatusChange;
    }

    public abstract static class WIFIStatusChange {

        /**
         * Called with two nulls when Wi-Fi is turned off. Otherwise it gets the broadcast's
         * NetworkInfo and the current network, which is null when the SSID can't be read.
         */
        public abstract void wifiStatusChange(NetworkInfo networkInfo, MyWifiInfo mywifiinfo);

    }

    private WIFIReceiver wifiReceiver = new WIFIReceiver();

    public class WIFIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {// 这个监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        if(wifiStatusChange!=null)
                        wifiStatusChange.wifiStatusChange(null, null);

                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        // After Wi-Fi is switched on, the network is read and stored 3000 ms
                        // later; listeners are not notified on this path.
                        wifiHanler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WIFIUtil.updateCurWIFIName();
                            }
                        }, 3000);
                        break;
                }
            } else {
                // CONNECTIVITY_ACTION is registered in the filter but lands here and matches
                // neither branch, so it has no effect.
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    //这个监听wifi的连接状态即是否连上了一个有效连接

                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if(wifiStatusChange!=null){
                        // The stored lists are refreshed before the listener runs; the MyWifiInfo
                        // it gets is read again from WifiManager.
                        updateCurWIFIName();
                        wifiStatusChange.wifiStatusChange(networkInfo, getWIFIArea());
                    }

                }
            }
        }
    }

    private WIFIUtil() {
        IntentFilter intentFilter = new IntentFilter();
        //添加接收网络连接状态改变的Action
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册网络改变的广播，当网络改变时，就会调用该接口
        MyApplication.getInstance().getApplicationContext().registerReceiver(wifiReceiver, intentFilter);
        wifiHanler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WIFIUtil.updateCurWIFIName();
            }
        }, 3000);
    }

    private static WIFIUtil wifiUtil;

    /**
     * Lazy and unsynchronized; the first call registers the receiver, and later calls return the
     * same instance.
     */
    public final static WIFIUtil getInstance() {
        if (wifiUtil == null)
            wifiUtil = new WIFIUtil();
        return wifiUtil;
    }

    /**
     * Reads the connection only when Wi-Fi is enabled. An SSID wrapped in double quotes is stored
     * with its quotes removed, e.g. "\"Home\"" becomes Home; an SSID without quotes is ignored.
     */
    public static void updateCurWIFIName() {
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:// 返回wifi的打开状态
                wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null && wifiInfo.getSSID().startsWith("\"")
                        && wifiInfo.getSSID().endsWith("\"")) {// 确定当前WIFI可以联网，同时wifi的SSID不为空
                    MyWifiInfo myWifiInfo = new MyWifiInfo();
                    myWifiInfo.setSsid(wifiInfo.getSSID().replace("\"", ""));
                    myWifiInfo.setBssid(wifiInfo.getBSSID());
                    updateWifiData(myWifiInfo);
                }
                break;
            default:
        }
    }


    /**
     * Only WIFI_STATE_ENABLED gives true; the enabling and disabling states count as off.
     */
    public static boolean getWIFIStatus() {
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:// 返回wifi的打开状态
                return true;

            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_UNKNOWN:
                return false;
            default:

                return false;
        }
    }

    /**
     * The same check as updateCurWIFIName, but the result is returned instead of stored. Returns
     * null when Wi-Fi is off, there is no connection info, or the SSID lacks quotes.
     */
    public static MyWifiInfo getWIFIArea() {
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:// 返回wifi的打开状态
                wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getSSID().startsWith("\"")
                        && wifiInfo.getSSID().endsWith("\"")) {// 确定当前WIFI可以联网，同时wifi的SSID不为空
                    MyWifiInfo myWifiInfo = new MyWifiInfo();
                    myWifiInfo.setSsid(wifiInfo.getSSID().replace("\"", ""));
                    myWifiInfo.setBssid(wifiInfo.getBSSID());
                    return myWifiInfo;
                }
                break;
            default:
        }
        return null;
    }


    //网络数据本地更新
    public static void updateWifiData(MyWifiInfo myWifiInfo) {
        // The settings list is searched first. On a BSSID match only a changed SSID is written
        // back, and the local list is left alone. Example: settings holds {Home, aa:bb} and the
        // phone reports {Home2, aa:bb}, so that entry is replaced and saved.
        if (myWifiInfo == null) {
            return;
        }
        List<MyWifiInfo> settingWiFiListData = getSettingDataList();
        for (int i = 0; i < settingWiFiListData.size(); i++) {
            if (settingWiFiListData.get(i).getBssid().equals(myWifiInfo.getBssid())) {
                if (!settingWiFiListData.get(i).getSsid().equals(myWifiInfo.getSsid())) {
                    settingWiFiListData.set(i, myWifiInfo);
                    updateSetDataList(settingWiFiListData);
                }
                return;
            }
        }
        List<MyWifiInfo> wifiDataList = getDataList();
        // Presence is tested by a substring search for the BSSID in the raw JSON text, not by
        // parsing the list.
        boolean isContains = SettingSP.getInstance().getLocalWifiListData().contains(myWifiInfo.getBssid());
        boolean isChange = false;
        // An unseen BSSID is appended; a known one has each entry with the same BSSID but a
        // different SSID replaced.
        if (!isContains) {
            isChange = true;
            wifiDataList.add(myWifiInfo);
        } else {
            for (int i = 0; i < wifiDataList.size(); i++) {
                if (wifiDataList.get(i).getBssid().equals(myWifiInfo.getBssid())) {
                    if (!wifiDataList.get(i).getSsid().equals(myWifiInfo.getSsid())) {
                        isChange = true;
                        wifiDataList.set(i, myWifiInfo);
                    }
                }
            }
        }
        // The local list is written back only when an entry was added or replaced.
        if (isChange) {
            updateDataList(wifiDataList);
        }
    }

    /**
     * Empty text or JSON that decodes to null gives a new empty list; malformed JSON makes Gson
     * throw JsonSyntaxException.
     */
    public static List<MyWifiInfo> getDataList() {
        String listData = SettingSP.getInstance().getLocalWifiListData();
        if(TextUtils.isEmpty(listData)){
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        List<MyWifiInfo> infoList = gson.fromJson(listData,new TypeToken<List<MyWifiInfo>>(){}.getType());
        if(infoList==null){
            return new ArrayList<>();
        }
        return infoList;
    }

    /**
     * Reads the settings list with the same empty and null handling as getDataList.
     */
    public static List<MyWifiInfo> getSettingDataList() {
        String listData = SettingSP.getInstance().getSettingWifiListData();
        if(TextUtils.isEmpty(listData)){
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        List<MyWifiInfo> infoList = gson.fromJson(listData,new TypeToken<List<MyWifiInfo>>(){}.getType());
        if(infoList==null){
            return new ArrayList<>();
        }
        return infoList;
    }

    /**
     * A null or empty list is stored as an empty string, which getDataList reads back as an empty
     * list.
     */
    public static void updateDataList(List<MyWifiInfo> myWifiInfoList) {
        if(myWifiInfoList==null||myWifiInfoList.size()==0){
            SettingSP.getInstance().setLocalWifiListData("");
            return;
        }
        Gson gson = new Gson();
        SettingSP.getInstance().setLocalWifiListData(gson.toJson(myWifiInfoList));
    }

    /**
     * The settings list is stored the same way as the local list, under its own SettingSP key.
     */
    public static void updateSetDataList(List<MyWifiInfo> myWifiInfoList) {
        if(myWifiInfoList==null||myWifiInfoList.size()==0){
            SettingSP.getInstance().setSettingWifiListData("");
            return;
        }
        Gson gson = new Gson();
        SettingSP.getInstance().setSettingWifiListData(gson.toJson(myWifiInfoList));
    }

    /**
     * Needs both BSSID and SSID to match a settings entry, while isInWIFI compares the BSSID
     * alone. Null input or an empty settings list gives false.
     */
    public static boolean isInWifiArea(MyWifiInfo myWifiInfoT) {
        if (myWifiInfoT == null) {
            return false;
        }
        List<MyWifiInfo> myWifiInfoList = getSettingDataList();
        if (null == myWifiInfoList || myWifiInfoList.size() == 0) {
            return false;
        }
        for (MyWifiInfo myWifiInfoItem : myWifiInfoList) {
            if (myWifiInfoT.getBssid().equals(myWifiInfoItem.getBssid()) && myWifiInfoT.getSsid().equals(myWifiInfoItem.getSsid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live network only when it can be read, the Wi-Fi switch in SettingSP is on, and
     * its BSSID is in the settings list; otherwise returns null.
     */
    public static MyWifiInfo isInWIFI() {
        MyWifiInfo myWifiInfo = getWIFIArea();
        if (myWifiInfo == null) {
            return null;
        }
        if (!SettingSP.getInstance().getWifiSwitch()) {
            return null;
        }
        List<MyWifiInfo> myWifiInfoList = getSettingDataList();
        if (null == myWifiInfoList || myWifiInfoList.size() == 0) {
            return null;
        }
        for (MyWifiInfo myWifiInfo1 : myWifiInfoList) {

            if (myWifiInfo1.getBssid().equals(myWifiInfo.getBssid())) {
                return myWifiInfo;
            }
        }
        return null;
    }


    /**
     * Gson serializes this by field name, so ssid and bssid are the keys in the stored JSON lists,
     * and renaming a field changes what older stored data maps to.
     */
    public static class MyWifiInfo {
        private String ssid;
        private String bssid;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        @Override
        public String toString() {
            return "MyWifiInfo{" +
                    "ssid='" + ssid + '\'' +
                    ", bssid='" + bssid + '\'' +
                    '}';
        }
    }

}
