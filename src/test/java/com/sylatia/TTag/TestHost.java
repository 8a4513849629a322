package com.sylatia.TTag;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListView;

import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.ble.BleUtil;
import com.sylatia.TTag.ble.UUID.BLEUUID;
import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.ui.activity.SplashActivity;
import com.sylatia.TTag.ui.activity.WelcomeActivity;
import com.sylatia.TTag.ui.dialog.item.OtherDialogDialog;
import com.sylatia.TTag.util.AlarmSoundAndVibration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * The host's side for the tests: what the phone would give (permissions, location and Bluetooth
 * switched on, battery whitelist, the bound BleService), a T-tag as the radio sees it, the start
 * from the launcher, and a reset of the app's singletons after each test (Robolectric keeps static
 * fields between tests).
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
        // Both Bluetooth runtime permissions and both location permissions are granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // The app is put on the battery whitelist, so the chain does not stop at the battery
        // prompt.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** Creates BleService for real and hands its binder to whoever binds it. */
    public static BleService service() {
        // startCommand(0, 1) means no flags and start id 1. Every bind gets this instance's
        // binder, so activities talk to this same service.
        BleService service = Robolectric.buildService(BleService.class).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BleService.class), service.onBind(null));
        return service;
    }

    public static BluetoothAdapter adapter() {
        return app().getSystemService(BluetoothManager.class).getAdapter();
    }

    /**
     * The radio hands the running scans an advertisement of a tag: its name and manufacturer data
     * whose bytes 10 and 11 are bytes 0 and 1 XOR 0x11 when {@code valid}.
     */
    public static void advertise(String address, String name, boolean valid) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Length 13 covers the 0xFF type byte and 12 data bytes. 0x20^0x11=0x31 and
        // 0x05^0x11=0x14, so 0x15 fails that check.
        byte[] adv = {13, (byte) 0xFF, 0x20, 0x05, 3, 4, 5, 6, 7, 8, 9, 10, 0x31, (byte) (valid ? 0x14 : 0x15)};
        // RSSI -50, timestamp 0.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0);
        // The result goes to every running scan; if no scan is running, nobody hears it.
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle(100);
    }

    /**
     * The tag answers the service's GATT connection: it offers its services (0xffe0 with the notify
     * characteristic and its 2902 descriptor, 0x1802 with the write characteristic), the link comes
     * up and the service runs discovery and enables notifications.
     */
    public static BluetoothGatt acceptConnection(BleService service, String address) {
        // The service must already hold a GATT for this address, made after the advertisement;
        // otherwise this is null.
        BluetoothGatt gatt = service.mMapBleGatt.get(address);
        BluetoothGattService main = new BluetoothGattService(UUID.fromString(BLEUUID.SERVICE_UUID[0]),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);
        // This is the 2902 descriptor the service writes to enable notifications.
        notify.addDescriptor(new BluetoothGattDescriptor(BLEUUID.UUID_DESCRIPTOR_DEF, BluetoothGattDescriptor.PERMISSION_WRITE));
        main.addCharacteristic(notify);
        main.addCharacteristic(characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[2]));
        BluetoothGattService write = new BluetoothGattService(UUID.fromString(BLEUUID.SERVICE_UUID[1]),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[1]));
        // Services are made discoverable before the link comes up, because discovery runs once it
        // connects.
        shadowOf(gatt).addDiscoverableService(main);
        shadowOf(gatt).addDiscoverableService(write);
        shadowOf(gatt).notifyConnection(address);
        // Gives the connection callback, the discovery and the descriptor write time to run on the
        // main looper.
        idle(1000);
        return gatt;
    }

    private static BluetoothGattCharacteristic characteristic(String uuid) {
        // Every characteristic here is writable and notifying, whatever its role.
        return new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /**
     * The user adds a T-tag: + -> the first type in the popup -> the tag advertises and answers
     * the connection. Returns its GATT.
     */
    public static BluetoothGatt addTag(MainActivity main, BleService service, String address) {
        main.findViewById(R.id.iv_add).performClick();
        ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_add);
        // Builds the rows of a list that has not been laid out; without it getChildAt(0) has no
        // row.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.tv_add).performClick();
        idle(100);
        // The add flow must be scanning by now, which the idle before this gives it. "ESK" is sent
        // with a valid check.
        advertise(address, "ESK", true);
        idle(100);
        return acceptConnection(service, address);
    }

    /** The tag sends a notification (hex bytes) on its notify characteristic. */
    public static void tagNotifies(BluetoothGatt gatt, String hex) {
        // Requires acceptConnection first, because the 0xffe0 service exists only after discovery.
        BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(BLEUUID.SERVICE_UUID[0]))
                .getCharacteristic(UUID.fromString(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]));
        c.setValue(BleUtil.hexString2ByteArray(hex));
        // The callback is called at once on the test thread, not posted.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    /**
     * BluetoothGatt as the stack behaves: disconnect() answers later, and not at all once the GATT
     * is closed. ShadowBluetoothGatt answers at once while still connected, so the service's
     * disconnect() (in its own disconnect callback, or in disConnectAndClose) recurses without end.
     * robolectric.properties names it for all tests.
     */
    @Implements(BluetoothGatt.class)
    public static class GattStack extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt gatt;

        @Implementation
        @Override
        protected void disconnect() {
            BluetoothGattCallback callback = getGattCallback();
            boolean connected = isConnected();
            // With the callback removed, the shadow's immediate answer reaches nobody. The
            // callback is then put back for the later post.
            setGattCallback(null);
            super.disconnect();
            setGattCallback(callback);
            // Only a link that was up answers, and only once. A close before the post runs drops
            // the answer.
            if (connected && callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isClosed()) {
                        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                    }
                });
            }
        }
    }

    /** Starts the launcher activity from the MAIN/LAUNCHER intent. */
    public static WelcomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), WelcomeActivity.class);
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    /** Starts the app from its launcher intent, through the welcome and guide screens. */
    public static MainActivity startMain() {
        WelcomeActivity welcome = launch();
        // The welcome screen moves on after 2000 ms.
        idle(2000);
        // Each screen is built from the intent the one before it started, so the privacy and guide
        // flags must be stored.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Runs the work posted during setup that is due now.
        idle(0);
        return main;
    }

    /** Runs the main looper's work due within the given time. */
    public static void idle(long millis) {
        // Advances the looper clock; tasks due later than that stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drops the app's singletons and static state, so the next test starts as a new process. */
    public static void reset() throws Exception {
        // Class names are relative to com.sylatia.TTag. A renamed field throws in tearDown and
        // fails the test.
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
        // Counters and flags go back to their starting values.
        OtherDialogDialog.isScan = false;
        ((Map<?, ?>) get(BleCodeToDataUtil.class, "addressForCodeMap")).clear();
        ((Collection<?>) get(AlarmSoundAndVibration.class, "alarmAddressList")).clear();
    }

    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName("com.sylatia.TTag." + className).getDeclaredField(field);
        // The fields are private; set(null, ...) works here only because they are static.
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object get(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }
}
