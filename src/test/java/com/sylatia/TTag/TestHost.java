package com.sylatia.TTag;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.ui.activity.SplashActivity;
import com.sylatia.TTag.ui.activity.WelcomeActivity;
import com.sylatia.TTag.ui.dialog.item.OtherDialogDialog;
import com.sylatia.TTag.util.AlarmSoundAndVibration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

/**
 * The host's side for the tests: what the phone would give (permissions, location and Bluetooth
 * switched on, battery whitelist, the bound BleService), the start from the launcher, and a reset
 * of the app's singletons after each test (Robolectric keeps static fields between tests).
 */
public final class TestHost {

    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants and switches on everything the main screen's permission chain checks. */
    public static void passChain() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** Creates BleService for real and hands its binder to whoever binds it. */
    public static BleService service() {
        BleService service = Robolectric.buildService(BleService.class).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BleService.class), service.onBind(null));
        return service;
    }

    /** Starts the app from its launcher intent, through the welcome and guide screens. */
    public static MainActivity startMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        idle(2000);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle(0);
        return main;
    }

    /** Runs the main looper's work due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drops the app's singletons and static state, so the next test starts as a new process. */
    public static void reset() throws Exception {
        String[][] singletons = {
                {"db.sharepreference.SettingSP", "instance"}, {"util.SoundPoolMgr", "instance"},
                {"util.WIFIUtil", "wifiUtil"}, {"util.WIFIUtil", "wifiStatusChange"},
                {"util.GaodeMap.GaoDeMapUtil", "instance"}, {"util.GaodeMap.GaoDeMapUtil", "lastLocation"},
                {"util.GoogleMap.GoogleMapUtil", "instance"}, {"ui.dialog.MyDialog", "instance"},
                {"db.SQLite.SQLiteOperater", "dbInstance"}, {"util.MyToast", "toast"},
                {"util.CheckPermissionUtil", "promptDialog"}, {"config.DataConfig", "dataConfig"},
                {"ui.dialog.item.OtherDialogDialog", "otherDeviceCenterDialog"},
                {"ui.dialog.item.OtherDialogDialog", "activity"}};
        for (String[] s : singletons) {
            set(s[0], s[1], null);
        }
        set("ui.dialog.item.OtherDialogDialog", "otherScanNumber", 0);
        set("ui.dialog.item.OtherDialogDialog", "isShowOther", false);
        OtherDialogDialog.isScan = false;
        ((Map<?, ?>) get(BleCodeToDataUtil.class, "addressForCodeMap")).clear();
        ((Collection<?>) get(AlarmSoundAndVibration.class, "alarmAddressList")).clear();
    }

    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName("com.sylatia.TTag." + className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object get(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }
}
