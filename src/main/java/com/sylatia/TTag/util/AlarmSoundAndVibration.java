package com.sylatia.TTag.util;

import android.content.Context;
import android.os.Vibrator;

import com.sylatia.TTag.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings SoundPoolMgr's alarm sound per device and vibrates the phone while at least one device is
 * alarming.
 */
public class AlarmSoundAndVibration {

    /**
     * Off for 500 ms, then on for 1000 ms.
     */
    private static final long[] VIBRATE_PATTERN = {500, 1000};

    private static List<String> alarmAddressList = new ArrayList<>();

    /**
     * @param sound  SoundPoolMgr sound: LOST_ALARM or DOUBLE_ALARM
     * @param repeat as in SoundPool: -1 repeats the sound and the vibration until stopAlarm, 0 plays once
     */
    public static void startAlarm(String address, int sound, int repeat) {
        // Each address is listed once, so one stopAlarm clears it.
        if (!alarmAddressList.contains(address)) {
            alarmAddressList.add(address);
        }
        SoundPoolMgr.getInstance().play(sound, 100, repeat != 0, address);
        // Any repeat other than 0 loops the pattern from index 0. With 0, it vibrates once.
        getVibrator().vibrate(VIBRATE_PATTERN, repeat != 0 ? 0 : -1);
    }

    /**
     * Stops this device's sound; the vibration stops when no device is left alarming.
     */
    public static void stopAlarm(String address) {
        SoundPoolMgr.getInstance().stop(address);
        alarmAddressList.remove(address);
        // The vibration is shared by all devices, so it stops only with the last one.
        if (alarmAddressList.isEmpty()) {
            getVibrator().cancel();
        }
    }

    public static void stopAllAlarm() {
        for (String address : alarmAddressList) {
            SoundPoolMgr.getInstance().stop(address);
        }
        alarmAddressList.clear();
        getVibrator().cancel();
    }

    private static Vibrator getVibrator() {
        return (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
