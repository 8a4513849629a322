/*
 * Runs whole device scenarios through MainActivity and its BleService. These cover the detail
 * dialog, bytes written to a tag's GATT, the status values that follow tag notifications, drops
 * and Bluetooth off, and the sound, vibration and notification alarms they raise. Helpers read
 * Robolectric shadows: the detail ring's source drawable, the latest written bytes as hex, the
 * sound pool reached by reflection, and the distance notification's text. Tags are joined live
 * with TestHost.addTag or saved to SettingSP before start, in which case the service connects them
 * itself.
 */
package com.sylatia.TTag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.ble.BleUtil;
import com.sylatia.TTag.ble.UUID.BLEUUID;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.LocationInfo;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.util.NotificationUtil;
import com.sylatia.TTag.util.SoundPoolMgr;
import com.sylatia.TTag.util.WIFIUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** A device's detail dialog, its commands, rename and delete, with BleService and the alarms. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Two tag addresses for the delete cases, and a Wi-Fi BSSID given to the chosen network.
     */
    private static final String TAG = "AA:BB:CC:DD:EE:01";
    private static final String TAG2 = "AA:BB:CC:DD:EE:02";
    private static final String HOME = "00:11:22:33:44:01";

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private static Dialog openDetail(MainActivity main) {
        ListView list = main.findViewById(R.id.device_gridview);
        // populateItems lays out the rows, so getChildAt(0) is the first device's view to pass to
        // performItemClick.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestHost.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    private static int ring(Dialog detail) {
        ImageView outer = detail.findViewById(R.id.iv_image_outer);
        // getCreatedFromResId returns the resource the ring drawable was built from, so tests
        // compare it with the R.mipmap circles.
        return shadowOf(outer.getDrawable()).getCreatedFromResId();
    }

    private static String written(BluetoothGatt gatt) {
        // Only the latest write is read, so each check sees the command just sent.
        return BleUtil.Bytes2HexString(shadowOf(gatt).getLatestWrittenBytes());
    }

    /** The sound pool, the given sounds loaded as the system reports them after SoundPoolMgr.preLoad. */
    private static ShadowSoundPool sounds(int... loaded) throws Exception {
        // The field is private, so reflection reaches the pool that SoundPoolMgr plays through.
        Field f = SoundPoolMgr.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(SoundPoolMgr.getInstance()));
        for (int sound : loaded) {
            pool.notifyResourceLoaded(sound, true);
        }
        return pool;
    }

    private static ShadowVibrator vibrator() {
        return shadowOf(TestHost.app().getSystemService(Vibrator.class));
    }

    private static String notice() {
        // All alarm texts here land in this one notification id; null means nothing was posted.
        Notification n = shadowOf(TestHost.app().getSystemService(NotificationManager.class))
                .getNotification(NotificationUtil.DISTANCE_NOTIFY_ID);
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    /** Tags saved by an earlier run: the service and the main screen each load them from SettingSP. */
    private static MainActivity startWithSavedTags(String... addresses) {
        // Only address, name and icons are set; the row shows the name "T-tag" set here.
        List<BleDeviceInfo> devices = new ArrayList<>();
        for (String address : addresses) {
            BleDeviceInfo saved = new BleDeviceInfo();
            saved.setDevice_address(address);
            saved.setDevice_name("T-tag");
            saved.setDefault_icon("tag");
            saved.setCustomize_icon("tag");
            devices.add(saved);
        }
        SettingSP.getInstance().setDeviceList(devices);
        return SettingsTest.start();
    }

    private static List<String> addresses(List<BleDeviceInfo> devices) {
        return devices.stream().map(BleDeviceInfo::getDevice_address).collect(Collectors.toList());
    }

    @Test
    public void detailIconSendsCheckAndCancel() {
        MainActivity main = SettingsTest.start();
        // addTag returns the tag's GATT, so later writes can be read from it.
        BluetoothGatt gatt = TestHost.addTag(main, main.getMService(), TAG);
        Dialog detail = openDetail(main);
        assertTrue(detail.isShowing());
        assertEquals("T-tag", ((TextView) detail.findViewById(R.id.device_name)).getText().toString());
        assertEquals(R.mipmap.detail_bluecircle, ring(detail));
        detail.findViewById(R.id.device_icon).performClick();
        // Until the looper runs, the loading panel shows; afterwards status reads 3 and the ring
        // turns green.
        assertEquals("02", written(gatt));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rel_loading).getVisibility());
        TestHost.idle(0);
        assertEquals(View.GONE, detail.findViewById(R.id.rel_loading).getVisibility());
        assertEquals(3, main.getSelectDeviceInfo().getStatus());
        assertEquals(R.mipmap.detail_greencircle, ring(detail));
        // A second click at status 3 writes the other value, and status returns to 2 with the blue
        // ring.
        detail.findViewById(R.id.device_icon).performClick();
        assertEquals("00", written(gatt));
        TestHost.idle(0);
        assertEquals(2, main.getSelectDeviceInfo().getStatus());
        assertEquals(R.mipmap.detail_bluecircle, ring(detail));
    }

    @Test
    public void tagDrivenAlarms() throws Exception {
        // With the disconnect alarm on before start, the later drop raises the lost alarm.
        SettingSP.getInstance().setDisconnectAlarm(true);
        MainActivity main = startWithSavedTags(TAG);
        BluetoothGatt gatt = TestHost.acceptConnection(main.getMService(), TAG);
        // Only lost_alarm counts as loaded here; double_alarm and remind are loaded later in the
        // test.
        ShadowSoundPool pool = sounds(R.raw.lost_alarm);
        Dialog detail = openDetail(main);
        assertEquals(2, main.getSelectDeviceInfo().getStatus());
        // Two notifications 300 ms apart reach status 4; in the check test, one alone or two a
        // second apart stay at 2.
        TestHost.tagNotifies(gatt, "11");
        TestHost.idle(300);
        TestHost.tagNotifies(gatt, "11");
        TestHost.idle(0);
        assertEquals(4, main.getSelectDeviceInfo().getStatus());
        assertEquals(R.mipmap.detail_purplecircle, ring(detail));
        // The find-phone sound is still loading: it plays once it has loaded, not the loaded lost alarm.
        assertFalse(pool.wasResourcePlayed(R.raw.double_alarm));
        pool.notifyResourceLoaded(R.raw.double_alarm, true);
        pool.notifyResourceLoaded(R.raw.remind, true);
        assertTrue(pool.wasResourcePlayed(R.raw.double_alarm));
        assertFalse(pool.wasResourcePlayed(R.raw.lost_alarm));
        assertFalse(pool.wasResourcePlayed(R.raw.remind));
        assertTrue(vibrator().isVibrating());
        assertEquals(main.getString(R.string.device) + " T-tag " + main.getString(R.string.find_phone), notice());
        // Clicking the icon at status 4 stops the vibration and goes back to 2.
        detail.findViewById(R.id.device_icon).performClick();
        assertEquals(2, main.getSelectDeviceInfo().getStatus());
        assertFalse(vibrator().isVibrating());

        shadowOf(gatt).notifyDisconnection(TAG);
        TestHost.idle(3000);
        assertEquals(5, main.getSelectDeviceInfo().getStatus());
        assertEquals(R.mipmap.detail_redcircle, ring(detail));
        assertTrue(pool.wasResourcePlayed(R.raw.lost_alarm));
        assertTrue(vibrator().isVibrating());
        assertEquals(main.getString(R.string.device) + " T-tag " + main.getString(R.string.disconned), notice());
        // Bluetooth off leaves the ringing tag at 5, so its icon still stops the alarm.
        TestHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestHost.idle(0);
        assertEquals(5, main.getSelectDeviceInfo().getStatus());
        detail.findViewById(R.id.device_icon).performClick();
        // Stopping the alarm after Bluetooth off leaves 0 in both the activity and the service,
        // not the 2 a live tag returns to.
        assertEquals(0, main.getSelectDeviceInfo().getStatus());
        assertEquals(0, main.getMService().getToBleDeviceList(TAG).getStatus());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void renameShowsSavesAndTellsService() {
        MainActivity main = startWithSavedTags(TAG);
        Dialog detail = openDetail(main);
        detail.findViewById(R.id.device_name).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        assertEquals("T-tag", ((EditText) name.findViewById(R.id.et_content)).getHint().toString());
        // The empty field is refused even though the hint shows a name; the hint is not taken as
        // the value.
        name.findViewById(R.id.tv_confirm).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast);
        assertEquals(main.getString(R.string.name_null), toast.getText().toString());
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.et_content)).setText("Keys");
        // One confirm updates all four holders of the name: the detail dialog, the list row,
        // SettingSP and the service's device.
        name.findViewById(R.id.tv_confirm).performClick();
        assertFalse(name.isShowing());
        assertEquals("Keys", ((TextView) detail.findViewById(R.id.device_name)).getText().toString());
        ListView list = main.findViewById(R.id.device_gridview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Keys", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("Keys", SettingSP.getInstance().getDeviceList().get(0).getDevice_name());
        assertEquals("Keys", main.getMService().getToBleDeviceList(TAG).getDevice_name());
    }

    @Test
    public void deleteByDetailAndBySwipeMenu() throws Exception {
        MainActivity main = SettingsTest.start();
        BleService service = main.getMService();
        BluetoothGatt gatt = TestHost.addTag(main, service, TAG);
        TestHost.addTag(main, service, TAG2);
        // Only latitude is set; after the delete it reads 0, so deleting clears the saved place
        // for that address.
        LocationInfo place = new LocationInfo();
        place.setLatitude(22.5);
        SettingSP.getInstance().setLastLocation(TAG, place);
        Dialog detail = openDetail(main);
        // The tag rings before the delete, which shows that deleting also stops the vibration.
        TestHost.tagNotifies(gatt, "11");
        TestHost.tagNotifies(gatt, "11");
        TestHost.idle(0);
        assertTrue(vibrator().isVibrating());
        // iv_delete only opens a confirmation; tv_confirm does the removal.
        detail.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(detail.isShowing());
        assertFalse(vibrator().isVibrating());
        // The GATT is closed and the service entry dropped, while TAG2 stays alone in both lists.
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(service.getToBleDeviceList(TAG));
        assertEquals(0, SettingSP.getInstance().getLastLocation(TAG).getLatitude(), 0);
        assertEquals(Collections.singletonList(TAG2), addresses(main.getDeviceInfoList()));
        assertEquals(Collections.singletonList(TAG2), addresses(SettingSP.getInstance().getDeviceList()));

        ListView list = main.findViewById(R.id.device_gridview);
        // The row's first child is the swipe menu and its first child the delete button, so this
        // depends on that view order.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        menu.getChildAt(0).performClick();
        // Cancel keeps the device; confirming through the same button then removes the last one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(1, main.getDeviceInfoList().size());
        menu.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(main.getDeviceInfoList().isEmpty());
        assertTrue(SettingSP.getInstance().getDeviceList().isEmpty());
        assertNull(service.getToBleDeviceList(TAG2));
    }

    @Test
    public void deleteCancelsAFailedConnectionsRetry() {
        // The stack's device holds its own address string, as a phone's broadcasts bring a new one each time.
        TestHost.adapter().getRemoteDevice(TAG);
        MainActivity main = startWithSavedTags(TAG);
        BleService service = main.getMService();
        // The service's connection fails with 133 and a retry is due in 3 s.
        BluetoothGatt gatt = service.mMapBleGatt.get(TAG);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        TestHost.idle(0);
        openDetail(main).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Four seconds passes the 3 s retry, so a retry not cancelled by the delete would have put
        // a GATT back in mMapBleGatt.
        TestHost.idle(4000);
        assertNull(service.mMapBleGatt.get(TAG));
    }

    @Test
    public void serviceReconnectsADroppedTagAndWritesTheAlarmSetting() {
        MainActivity main = startWithSavedTags(TAG);
        BleService service = main.getMService();
        // The service opened this connection to the saved tag itself; after the drop, a new GATT
        // is expected within 100 ms.
        BluetoothGatt dropped = TestHost.acceptConnection(service, TAG);
        shadowOf(dropped).notifyDisconnection(TAG);
        TestHost.idle(100);
        BluetoothGatt again = TestHost.acceptConnection(service, TAG);
        assertNotSame(dropped, again);
        // After 3 s the status is 2 and the written setting is the not-alarm value, since this
        // test never turns the alarm on.
        TestHost.idle(3000);
        assertEquals(2, main.getDeviceInfoList().get(0).getStatus());
        assertEquals(BLEUUID.BLE_SEND_DISCONNECT_NOT_ALARM[0], written(again));
        // Toggling the lost-alarm switch writes the alarm value to the connected tag straight
        // away.
        SettingsTest.openSettings(main).findViewById(R.id.tb_lost_alarm).performClick();
        TestHost.idle(0);
        assertEquals(BLEUUID.BLE_SEND_DISCONNECT_ALARM[0], written(again));
    }

    @Test
    public void checkReplyOnceOrLateOrAutoStopGoesBackTo2() throws Exception {
        MainActivity main = SettingsTest.start();
        BluetoothGatt gatt = TestHost.addTag(main, main.getMService(), TAG);
        Dialog detail = openDetail(main);
        detail.findViewById(R.id.device_icon).performClick();
        TestHost.idle(0);
        // A notification during the check keeps status 3 at 700 ms but 2 by 900 ms, so the check
        // ends on its own between the two.
        TestHost.tagNotifies(gatt, "11");
        TestHost.idle(700);
        assertEquals(3, main.getSelectDeviceInfo().getStatus());
        TestHost.idle(200);
        assertEquals(2, main.getSelectDeviceInfo().getStatus());
        // Two notifications a full second apart stay at 2 with no vibration.
        TestHost.tagNotifies(gatt, "11");
        TestHost.idle(1000);
        TestHost.tagNotifies(gatt, "11");
        TestHost.idle(1000);
        assertEquals(2, main.getSelectDeviceInfo().getStatus());
        assertFalse(vibrator().isVibrating());

        TestHost.tagNotifies(gatt, "11");
        TestHost.tagNotifies(gatt, "11");
        TestHost.idle(0);
        assertEquals(4, main.getSelectDeviceInfo().getStatus());
        // The value 50 from the tag at status 4 ends the ringing with no action in the app.
        TestHost.tagNotifies(gatt, "50");
        TestHost.idle(0);
        assertEquals(2, main.getSelectDeviceInfo().getStatus());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void disconnectOnChosenWifiIsSilentUntilLeavingIt() throws Exception {
        // The Wi-Fi switch is on, Home is saved as the chosen network and the phone is on it, so a
        // drop here is silent.
        SettingSP.getInstance().setDisconnectAlarm(true);
        SettingSP.getInstance().setWifiSwitch(true);
        WIFIUtil.updateSetDataList(Collections.singletonList(SettingsTest.wifi("Home", HOME)));
        WifiTest.setConnection("Home", HOME);
        MainActivity main = SettingsTest.start();
        BluetoothGatt gatt = TestHost.addTag(main, main.getMService(), TAG);
        ShadowSoundPool pool = sounds(R.raw.lost_alarm, R.raw.double_alarm, R.raw.remind);
        shadowOf(gatt).notifyDisconnection(TAG);
        TestHost.idle(3000);
        // Status goes to 0, not 5, with no alarm, and the tag is kept in the Wi-Fi dropped list
        // for later.
        assertEquals(0, main.getDeviceInfoList().get(0).getStatus());
        assertFalse(vibrator().isVibrating());
        assertFalse(pool.wasResourcePlayed(R.raw.lost_alarm));
        assertEquals(Collections.singletonList(TAG), SettingSP.getInstance().getWifiDisDeviceList());

        // A DISCONNECTED Wi-Fi broadcast means leaving Home, which raises the forget notice, the
        // remind sound and a dialog with the same text.
        NetworkInfo left = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        TestHost.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, left));
        TestHost.idle(0);
        String forget = main.getString(R.string.your) + " T-tag " + main.getString(R.string.forget);
        assertEquals(forget, notice());
        assertTrue(pool.wasResourcePlayed(R.raw.remind));
        assertEquals(forget, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_1)).getText().toString());
    }

    @Test
    public void bluetoothOffDisconnectsEveryConnectedDevice() {
        // TAG2 is saved first but never accepted, so only TAG is at 2 before Bluetooth goes off.
        MainActivity main = startWithSavedTags(TAG2, TAG);
        TestHost.acceptConnection(main.getMService(), TAG);
        assertEquals(0, main.getMService().getToBleDeviceList(TAG2).getStatus());
        assertEquals(2, main.getMService().getToBleDeviceList(TAG).getStatus());
        TestHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestHost.idle(0);
        // Bluetooth off moves the connected tag to 0; TAG2 was at 0 already.
        assertEquals(0, main.getMService().getToBleDeviceList(TAG).getStatus());
    }
}
