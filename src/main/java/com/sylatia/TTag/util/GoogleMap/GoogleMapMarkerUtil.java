package com.sylatia.TTag.util.GoogleMap;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.sylatia.TTag.util.ImageUtil;

/**
 * Builds a Google Maps marker icon from a marker layout (marker_bg / marker_select_bg): the status
 * background with the device icon on top.
 */
public class GoogleMapMarkerUtil {

    public interface OnMarkerIconLoadListener {
        /**
         * Receives the finished icon; called once per customizeMarkerIcon.
         */
        void markerIconLoadingFinished(BitmapDescriptor bitmapDescriptor);
    }

    public static void customizeMarkerIcon(Context context, int markerLayout, int backgroundRes, int iconRes,
                                           OnMarkerIconLoadListener listener) {
        // Synchronous: the listener runs before this method returns, on the caller's thread.
        listener.markerIconLoadingFinished(BitmapDescriptorFactory.fromBitmap(
                ImageUtil.markerBitmap(context, markerLayout, backgroundRes, iconRes)));
    }
}
