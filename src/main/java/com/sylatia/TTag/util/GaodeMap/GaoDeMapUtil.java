package com.sylatia.TTag.util.GaodeMap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.ble.receiver.BleReceiver;


/**
 * Takes one AMap fix for a device and broadcasts it as ACTION_LOCATION, which BleReceiver turns
 * into a LocationInfo for that address.
 */
public class GaoDeMapUtil {

    /**
     * Created on first use and never replaced, so every caller shares one instance.
     */
    private static GaoDeMapUtil instance;

    /**
     * The latest successful fix of any call, or null before the first one.
     */
    private static AMapLocation lastLocation;

    public static GaoDeMapUtil getInstance() {
        if (instance == null) {
            instance = new GaoDeMapUtil();
        }
        return instance;
    }

    public static AMapLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * One fix per call, on its own client, so several devices can be located at once. A failed fix
     * (errorCode != 0) broadcasts nothing.
     */
    public void startToLocation(final String address) {
        final Context context = MyApplication.getInstance();
        // The privacy consent must be reported before a client can be created.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        final AMapLocationClient locationClient;
        try {
            // If the client cannot be built the call ends here: no fix and no broadcast.
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // With a single fix the listener fires once, which is what lets it release the client
        // itself.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Released before the result is checked, so a failed fix frees its client too.
                // Each call owns its client, so this never stops another device's fix.
                locationClient.stopLocation();
                locationClient.onDestroy();
                if (amapLocation == null || amapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    return;
                }
                lastLocation = amapLocation;
                // address is the device's address, not a street; the street address comes from
                // getAddress, filled because setNeedAddress is true.
                BleReceiver.sendLocation(context, address, amapLocation.getLatitude(), amapLocation.getLongitude(),
                        amapLocation.getAddress(), amapLocation.getTime());
            }
        });
        locationClient.startLocation();
    }
}
