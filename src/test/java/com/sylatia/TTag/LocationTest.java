/*
 * Robolectric tests for how a connected tag's position is gathered, stored and shown, how the
 * GaoDe map keeps one marker per device with status colours, how the UUID table keeps the first
 * code per address, and how direction and distance text are worked out. The map tests call prepare
 * before starting MainActivity through TestHost. They then feed simulated GPS readings until AMap,
 * answering on its own thread, has replied. Results are read from broadcasts, SettingSP, the list
 * adapter and the fragment's private marker map. tearDown hands back to TestHost.reset after every
 * test.
 */
package com.sylatia.TTag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.ble.UUID.BLEUUID;
import com.sylatia.TTag.ble.receiver.BleReceiver;
import com.sylatia.TTag.db.SQLite.SQLiteDataController;
import com.sylatia.TTag.db.SQLite.SQLiteOperater;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.LocationInfo;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.ui.adapter.DeviceListItemAdapter;
import com.sylatia.TTag.ui.fragment.GaoDeMapFragment;
import com.sylatia.TTag.util.PositioningLocationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The device's location, its GaoDe map marker, the UUID store; and the distance rules. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static final String TAG = "AA:BB:CC:DD:EE:01";
    private static final String SAVED = "AA:BB:CC:DD:EE:02";
    /**
     * The ARGB colours expected at the top of a marker icon: gray for the saved device that was
     * never connected here, blue for the connected tag, purple once the tag has asked to find the
     * phone.
     */
    private static final int GRAY = 0xFF9E9E9E, BLUE = 0xFF2196F3, PURPLE = 0xFF9C27B0;

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void connectRecordsTheTagsLocation() throws Exception {
        prepare();
        BleService service = TestHost.service();
        MainActivity main = TestHost.startMain();
        // The phone's GPS fix, fed until the map and then the tag's own AMap request have it.
        gpsUntil(() -> main.getMyLocation() != null);
        TestHost.addTag(main, service, TAG);
        // The tag's own AMap request answers on another thread, so readings keep coming until its
        // ACTION_LOCATION broadcast appears.
        gpsUntil(() -> locationBroadcast() != null);
        TestHost.idle(100);

        Intent sent = locationBroadcast();
        assertEquals(TAG, sent.getStringExtra(BleReceiver.DEVICE_ADDRESS));
        // The tag is the only device in this test, so list index 0 is it.
        LocationInfo info = main.getDeviceInfoList().get(0).getLocationInfo();
        // AMap reports GCJ-02 coordinates, a few hundred metres from the WGS-84 fix given.
        assertEquals(39.9087, info.getLatitude(), 0.01);
        assertEquals(116.3975, info.getLongitude(), 0.01);
        String json = sent.getStringExtra(BleReceiver.LOCATION_DATA);
        // The broadcast JSON, the list entry's LocationInfo and the copy saved in SettingSP under
        // the tag's address must serialise identically, so all three hold the same position and
        // address.
        assertEquals(json, new Gson().toJson(info));
        assertEquals(json, new Gson().toJson(SettingSP.getInstance().getLastLocation(TAG)));
        ListView list = main.findViewById(R.id.device_gridview);
        View row = list.getAdapter().getView(0, null, list);
        // The address is AMap's reverse lookup: empty here, where the SDK reaches no server.
        assertEquals(info.getLast_location(), text(row, R.id.device_location));
        // Phone and tag report one and the same position, so the row reads distance_nearby.
        assertEquals(main.getString(R.string.distance_nearby), text(row, R.id.tv_distance));
        // The marker is looked up by address and must sit at exactly the stored latitude (delta
        // 0).
        assertEquals(info.getLatitude(), markers(main).get(TAG).getPosition().latitude, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gaoDeMarkersFollowTheDevices() throws Exception {
        BleDeviceInfo saved = new BleDeviceInfo();
        saved.setDevice_address(SAVED);
        saved.setDevice_name("Keys");
        saved.setDefault_icon("tag");
        saved.setCustomize_icon("tag");
        // The device and its last location are saved before MainActivity starts, so its marker
        // must come from stored data alone, with no connection.
        SettingSP.getInstance().setDeviceList(Collections.singletonList(saved));
        LocationInfo at = new LocationInfo();
        at.setLatitude(30);
        at.setLongitude(120);
        SettingSP.getInstance().setLastLocation(SAVED, at);
        prepare();
        BleService service = TestHost.service();
        MainActivity main = TestHost.startMain();
        // Kept so marker taps can be sent to the fragment's onMarkerClick directly.
        GaoDeMapFragment map = (GaoDeMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        Marker keys = markers(main).get(SAVED);
        assertEquals(new LatLng(30, 120), keys.getPosition());
        // A saved device that is not connected: gray, at the unselected size.
        assertIcon(main, keys, false, GRAY);
        BluetoothGatt gatt = TestHost.addTag(main, service, TAG);
        // Adding the tag adds a second marker beside the saved one instead of replacing it.
        assertEquals(new HashSet<>(Arrays.asList(SAVED, TAG)), markers(main).keySet());
        assertIcon(main, markers(main).get(TAG), false, BLUE);

        // Tapping a marker selects its device and opens its detail; a tap beside it deselects.
        map.onMarkerClick(keys);
        // The detail dialog is the latest one opened, the one the marker tap produced.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(SAVED, main.getSelectDeviceInfo().getDevice_address());
        assertTrue(detail.isShowing());
        assertEquals("Keys", ((TextView) detail.findViewById(R.id.device_name)).getText().toString());
        // Selection swaps in the larger 56 dp layout while the colour stays gray.
        assertIcon(main, keys, true, GRAY);
        // A tap on the map behind the modal detail is an outside touch of the dialog.
        detail.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, -100, 0));
        detail.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -100, 0));
        // Lets queued work run so the dismissal and deselection can be checked.
        TestHost.idle(0);
        assertNull(main.getSelectDeviceInfo());
        assertFalse(detail.isShowing());
        assertIcon(main, keys, false, GRAY);

        // The tag's double press (find the phone) turns its marker purple.
        TestHost.tagNotifies(gatt, BLEUUID.BLE_REPLY_CHECK[0]);
        // Two notifications of BLE_REPLY_CHECK[0] in a row make the double press; idle(100) then
        // gives the handling time before the icon is read.
        TestHost.tagNotifies(gatt, BLEUUID.BLE_REPLY_CHECK[0]);
        TestHost.idle(100);
        assertIcon(main, markers(main).get(TAG), false, PURPLE);

        map.onMarkerClick(keys);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Deleting from the detail dialog drops the saved device's map entry and removes its
        // marker; the tag's marker stays.
        assertEquals(Collections.singleton(TAG), markers(main).keySet());
        assertTrue(keys.isRemoved());
    }

    @Test
    public void uuidStoreKeepsTheFirstCode() {
        // A second code for the same address does not overwrite the first.
        SQLiteDataController.addUUIData(TAG, "ffe0");
        SQLiteDataController.addUUIData(TAG, "fff0");
        assertEquals("ffe0", SQLiteDataController.getUUIData(TAG));
        // An address with no row gives null.
        assertNull(SQLiteDataController.getUUIData(SAVED));
        // Reads the table directly to confirm the uuidcode column itself holds the first code, not
        // only what the getter returns.
        Cursor rows = SQLiteOperater.getInstance().query("uuid_tb", null, "address=?", new String[]{TAG}, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals("ffe0", rows.getString(rows.getColumnIndex("uuidcode")));
        rows.close();
        // The raw query and closing its cursor leave the stored value as it was.
        assertEquals("ffe0", SQLiteDataController.getUUIData(TAG));
    }

    @Test
    public void directionDistanceAndTheListsDistanceText() {
        // One degree of longitude on the equator gives East and 111.3195, the kilometres in one
        // equatorial degree.
        assertArrayEquals(new Object[]{"East", 111.3195}, PositioningLocationUtil.getAngleAndDistance(0, 0, 0, 1));
        // Identical points give the direction Here and distance 0.0.
        assertArrayEquals(new Object[]{"Here", 0.0}, PositioningLocationUtil.getAngleAndDistance(30, 120, 30, 120));
        // Offsets around (30, 120): changing both coordinates gives the diagonal names, moving
        // along one axis gives the plain compass name.
        double[][] targets = {{30.01, 120.01}, {29.99, 120.01}, {29.99, 119.99}, {30.01, 119.99}, {31, 120}, {29, 120}, {30, 119}};
        String[] bearings = {"Northeast", "Southeast", "Southwest", "Northwest", "North", "South", "West"};
        for (int i = 0; i < targets.length; i++) {
            assertEquals(bearings[i], PositioningLocationUtil.getAngleAndDistance(30, 120, targets[i][0], targets[i][1])[0]);
        }

        // The list row of a device at (30, 120), with the phone east of it.
        BleDeviceInfo device = new BleDeviceInfo();
        device.setDefault_icon("tag");
        device.getLocationInfo().setLatitude(30);
        device.getLocationInfo().setLongitude(120);
        DeviceListItemAdapter adapter = new DeviceListItemAdapter(TestHost.app());
        adapter.setDeviceDataList(Collections.singletonList(device));
        // No phone location has been given to the adapter yet, so the row shows Distance unknown.
        assertEquals("Distance unknown", distance(adapter));
        // Worked example: at latitude 30 one degree of longitude is about 111.3195 × cos 30° ≈
        // 96.41 km. So 0.005° east is 0.48203 km, shown as "East  482m". Then 0.05° is 4.8203 km,
        // shown with four decimals as "East  4.8203km". And 0.0005° is about 48 m, which reads
        // Nearby.
        double[] phoneLongitudes = {120.0005, 120.005, 120.05};
        String[] texts = {"Nearby", "East  482m", "East  4.8203km"};
        for (int i = 0; i < texts.length; i++) {
            LocationInfo phone = new LocationInfo();
            phone.setLatitude(30);
            phone.setLongitude(phoneLongitudes[i]);
            adapter.updateMyLocation(phone);
            assertEquals(texts[i], distance(adapter));
        }
        // A row reused for a device without coordinates drops the distance it showed.
        FrameLayout parent = new FrameLayout(TestHost.app());
        // Built for the located device, so its tv_distance holds text when it is passed back as
        // convertView for index 1.
        View row = adapter.getView(0, null, parent);
        BleDeviceInfo unlocated = new BleDeviceInfo();
        unlocated.setDefault_icon("tag");
        adapter.setDeviceDataList(Arrays.asList(device, unlocated));
        assertEquals("", text(adapter.getView(1, row, parent), R.id.tv_distance));
    }

    /**
     * Marks privacy policy, lead and the background-location prompt as done and picks GaoDe.
     * MainActivity then runs its start-up checks at once, as set up by TestHost.passChain.
     */
    private static void prepare() {
        SettingSP.getInstance().setPrivacyPolicy(true);
        SettingSP.getInstance().setLead(true);
        SettingSP.getInstance().setBackgroundLocation(true);
        SettingSP.getInstance().setMapSet(SettingSP.MAP_GAODE);
        TestHost.passChain();
    }

    /** The host's GPS gives a fix until the condition holds; AMap answers on its own thread. */
    private static void gpsUntil(BooleanSupplier done) throws InterruptedException {
        LocationManager manager = TestHost.app().getSystemService(LocationManager.class);
        // At most 100 rounds. Each sends a fresh GPS reading at the same spot with 5 m accuracy,
        // calls TestHost.idle, then sleeps 50 ms so AMap's own thread can answer.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9087);
            fix.setLongitude(116.3975);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
            TestHost.idle(200);
            Thread.sleep(50);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first broadcast with the location action, or null when none has been sent;
     * gpsUntil polls this.
     */
    private static Intent locationBroadcast() {
        for (Intent intent : shadowOf(TestHost.app()).getBroadcastIntents()) {
            if (BleReceiver.ACTION_LOCATION.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Marker> markers(MainActivity main) throws ReflectiveOperationException {
        // AMap lists markers only through its GL projection (getMapScreenMarkers: empty here).
        Field field = GaoDeMapFragment.class.getDeclaredField("markerMap");
        // The field is private to GaoDeMapFragment; its map is keyed by device address.
        field.setAccessible(true);
        return (Map<String, Marker>) field.get(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment));
    }

    /** The marker has its layout's size (marker_select_bg when selected) and the status colour above the icon. */
    private static void assertIcon(MainActivity main, Marker marker, boolean selected, int colour) {
        Bitmap icon = marker.getIcons().get(0).getBitmap();
        // The width is the layout width in dp times display density, rounded: at density 2.0 an
        // unselected marker is 80 px wide and a selected one 112 px.
        assertEquals(Math.round(main.getResources().getDisplayMetrics().density * (selected ? 56 : 40)), icon.getWidth());
        // Samples the centre column a tenth of the way down, where the status colour sits above
        // the icon.
        assertEquals(colour, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 10));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String distance(DeviceListItemAdapter adapter) {
        // Each call inflates a new row for index 0, so no earlier row's text carries over.
        return text(adapter.getView(0, null, new FrameLayout(TestHost.app())), R.id.tv_distance);
    }
}
