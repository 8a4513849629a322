/*
 * Drives MainActivity under Robolectric through the two ways a tag joins: the + button's type
 * popup with its scanning dialog, and the dialog raised when the screen's own scan sees a tag.
 * TestHost feeds scan results with advertise and completes the GATT link with acceptConnection.
 * After that, assertJoined checks that the activity, its list row, SettingSP and the service all
 * agree on the device. Other cases cover a full list, cancelling while scanning or connecting, and
 * which advertisements raise the discovery dialog.
 */
package com.sylatia.TTag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.ui.dialog.item.OtherDialogDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Adding a device from the type popup, and adding one the background scan found. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * assertJoined reads index 0 of each list, so each test here must start with no saved device.
     */
    private static final String TAG = "AA:BB:CC:DD:EE:01";

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /** + -> the type popup's first (T-tag) row -> add; returns the scanning dialog. */
    private static Dialog chooseTag(MainActivity main) {
        main.findViewById(R.id.iv_add).performClick();
        ListView types = SettingsTest.popup().getContentView().findViewById(R.id.lv_add);
        // populateItems lays out the adapter's rows, so getChildAt(0) exists to be clicked.
        shadowOf(types).populateItems();
        types.getChildAt(0).findViewById(R.id.tv_add).performClick();
        // Read right after the click, so the latest dialog is the scanning one opened by the add
        // row.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A scan counts as running while the shadow scanner holds any registered callback; stopping
     * the scan removes it.
     */
    private static boolean scanning() {
        return !shadowOf(TestHost.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    /**
     * assertSame shows the service holds the same object the activity lists, not a copy with equal
     * fields.
     */
    private static void assertJoined(MainActivity main, String name) {
        BleDeviceInfo device = main.getDeviceInfoList().get(0);
        assertEquals(TAG, device.getDevice_address());
        assertEquals(BleCodeToDataUtil.DEVICE_TYPE_PUBLIC_OLD, device.getDevice_type_code());
        ListView list = main.findViewById(R.id.device_gridview);
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.device_name);
        assertEquals(name, row.getText().toString());
        BleDeviceInfo saved = SettingSP.getInstance().getDeviceList().get(0);
        assertEquals(TAG, saved.getDevice_address());
        assertEquals(BleCodeToDataUtil.DEVICE_TYPE_PUBLIC_OLD, saved.getDevice_type_code());
        assertSame(device, main.getMService().getToBleDeviceList(TAG));
    }

    @Test
    public void addsDevice() {
        MainActivity main = SettingsTest.start();
        Dialog scan = chooseTag(main);
        assertTrue(scan.isShowing());
        assertEquals(main.getString(R.string.scanning), SettingsTest.text(scan, R.id.tipTextView));
        assertTrue(scanning());
        // The matching advertisement ends the scan before any connection is made.
        TestHost.advertise(TAG, "ESK", true);
        assertFalse(scanning());
        TestHost.acceptConnection(main.getMService(), TAG);
        assertJoined(main, "T-tag");
        // On joining, the scanning dialog closes and the new device's detail dialog takes its
        // place.
        assertFalse(scan.isShowing());
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("T-tag", SettingsTest.text(detail, R.id.device_name));
    }

    @Test
    public void addsDiscoveredDevice() {
        MainActivity main = SettingsTest.start();
        // Three seconds of looper time pass before advertising; each discovery case here waits the
        // same way.
        TestHost.idle(3000);
        TestHost.advertise(TAG, "ESK", true);
        Dialog other = ShadowDialog.getLatestDialog();
        assertTrue(other.isShowing());
        // The dialog shows the advertised name, not the address.
        assertEquals("ESK", SettingsTest.text(other, R.id.content));
        other.findViewById(R.id.tv_add).performClick();
        assertFalse(other.isShowing());
        TestHost.acceptConnection(main.getMService(), TAG);
        assertJoined(main, "T-tag");
    }

    @Test
    public void seventhDeviceRefused() {
        // Six distinct addresses, ending 10 through 15, fill the list before start.
        List<BleDeviceInfo> six = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            BleDeviceInfo device = new BleDeviceInfo();
            device.setDevice_address("AA:BB:CC:DD:EE:1" + i);
            device.setDevice_name("T-tag");
            device.setDefault_icon("tag");
            device.setCustomize_icon("tag");
            six.add(device);
        }
        SettingSP.getInstance().setDeviceList(six);
        MainActivity main = SettingsTest.start();
        main.findViewById(R.id.iv_add).performClick();
        assertNull(SettingsTest.popup());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast);
        assertEquals(main.getString(R.string.add_max), toast.getText().toString());
        // After the same 3 s wait the discovery cases use, the discovery scan flag stays false
        // when the list is full.
        TestHost.idle(3000);
        assertFalse(OtherDialogDialog.isScan);
    }

    @Test
    public void cancelStopsScanAndDropsLateConnection() {
        MainActivity main = SettingsTest.start();
        BleService service = main.getMService();
        Dialog scan = chooseTag(main);
        // Cancelling the scanning dialog stops the scan and leaves no pending new-device snapshot
        // in the service.
        scan.findViewById(R.id.tipButton).performClick();
        assertFalse(scan.isShowing());
        assertFalse(scanning());
        assertNull(service.getNewAddDeviceSnap());

        // Cancelled while connecting: the tag that answers is neither listed nor pending.
        chooseTag(main);
        TestHost.advertise(TAG, "ESK", true);
        // This second cancel comes after the advertisement, so the service has already begun
        // connecting.
        ShadowDialog.getLatestDialog().findViewById(R.id.tipButton).performClick();
        BluetoothGatt gatt = TestHost.acceptConnection(service, TAG);
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(service.mMapBleGatt.containsKey(TAG));
        assertNull(service.getToBleDeviceList(TAG));
        assertTrue(main.getDeviceInfoList().isEmpty());
    }

    @Test
    public void discoveryShowsOnlyValidTagsAndCloseDismisses() {
        MainActivity main = SettingsTest.start();
        TestHost.idle(3000);
        // A name of no known type, and a tag name with the last advertise flag false, both raise
        // no dialog.
        TestHost.advertise("AA:BB:CC:DD:EE:02", "Phone", true);
        TestHost.advertise("AA:BB:CC:DD:EE:03", "ESK", false);
        assertNull(ShadowDialog.getLatestDialog());
        // A dialog appears only for the third advertisement, and the discovery scan stops while it
        // shows.
        TestHost.advertise(TAG, "ESK_05", true);
        Dialog other = ShadowDialog.getLatestDialog();
        assertEquals("ESK_05", SettingsTest.text(other, R.id.content));
        assertFalse(scanning());
        other.findViewById(R.id.iv_close).performClick();
        assertFalse(other.isShowing());
        // Closing pauses discovery; after 15 s the scan is running again.
        TestHost.idle(15000);
        assertTrue(scanning());

        // A name of no known type shows nothing; its pending reset leaves the next tag's dialog working.
        OtherDialogDialog.showOtherDeviceCenterDialog(main, "AA:BB:CC:DD:EE:02", "Phone");
        TestHost.advertise(TAG, "ESK", true);
        other = ShadowDialog.getLatestDialog();
        assertTrue(other.isShowing());
        // The 5 s idle runs any delayed reset left by the rejected name before the close is tried.
        TestHost.idle(5000);
        other.findViewById(R.id.iv_close).performClick();
        assertFalse(other.isShowing());
    }
}
