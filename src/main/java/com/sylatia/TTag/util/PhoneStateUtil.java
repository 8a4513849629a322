/*
 * Reports whether the phone is in a call by reading the telephony call state.
 */
package com.sylatia.TTag.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

/**
 * @Description 获取手机状态
 */

public class PhoneStateUtil {

    /**
     * 判断通话状态
     */
    public static boolean isCalling(Context context) {
        // Without READ_PHONE_STATE the method returns false, so callers cannot tell "not in a
        // call" from "cannot check".
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and off-hook count as calling, and only idle returns false.
        return manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
