package com.sylatia.TTag.util.GoogleMap;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.ble.receiver.BleReceiver;

import java.util.List;
import java.util.Locale;

/**
 * Takes the fused provider's last location for a device, looks up its address with Geocoder and
 * broadcasts it as ACTION_LOCATION, which BleReceiver turns into a LocationInfo for that address.
 */
public class GoogleMapUtil {

    /**
     * Created on first use and never replaced; it holds no state of its own.
     */
    private static GoogleMapUtil instance;

    public static GoogleMapUtil getInstance() {
        if (instance == null) {
            instance = new GoogleMapUtil();
        }
        return instance;
    }

    /**
     * True when an address part is usable: not empty and not the text "null".
     */
    public static boolean isNotEmpty(String text) {
        // The literal text "null" counts as empty, so such an address line is dropped.
        return !TextUtils.isEmpty(text) && !"null".equals(text);
    }

    /**
     * No location (none cached, no permission, no Play services) broadcasts nothing; a failed
     * address lookup still broadcasts the coordinates with an empty address.
     */
    public void startToLocation(final String address) {
        final Context context = MyApplication.getInstance();
        try {
            // Only the cached last location is read, no new fix is requested. Only a success
            // listener is attached, so a failed task broadcasts nothing.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(final Location location) {
                    if (location == null) {
                        return;
                    }
                    // Geocoder blocks, so the lookup and the broadcast run off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String addressText = "";
                            try {
                                // At most one result is asked for, and only its first address line
                                // is used.
                                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                if (addresses != null && addresses.size() > 0 && isNotEmpty(addresses.get(0).getAddressLine(0))) {
                                    // A result with an unusable first line leaves addressText as
                                    // "".
                                    addressText = addresses.get(0).getAddressLine(0);
                                }
                            } catch (Exception e) {
                                // A failed lookup is only logged; the coordinates are still
                                // broadcast below.
                                e.printStackTrace();
                            }
                            // Sent from the worker thread. address is the device's address,
                            // addressText the street.
                            BleReceiver.sendLocation(context, address, location.getLatitude(), location.getLongitude(),
                                    addressText, location.getTime());
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
