/*
 * Robolectric tests for MainActivity's start-up and main list. start marks privacy policy and lead
 * as done and sets whether the background-location prompt was already shown. It then starts the
 * BLE service through TestHost before opening the activity. mapShown tells whether a
 * GaoDeMapFragment is in fl_fragment, the sign that start-up got past its blocking steps. Single
 * tests make one check fail: the background prompt, fine-location permission or disabled location
 * providers. Each then sees where start-up stops and what lets it resume; the battery whitelist
 * prompt alone does not hold back the map. Others cover the list rows, the exit prompt, a reopened
 * screen's status and the map choice by language.
 */
package com.sylatia.TTag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.LocationInfo;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.ui.fragment.GaoDeMapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The main screen's list, permission chain, map and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String KEYS = "AA:BB:CC:DD:EE:01";
    static final String BAG = "AA:BB:CC:DD:EE:02";

    @After
    public void tearDown() throws Exception {
        // Runs after every test so the next one starts from TestHost's reset state.
        TestHost.reset();
    }

    /**
     * Builds a saved device record; the two saved devices share icon names and differ only in
     * address, name and type code.
     */
    private static BleDeviceInfo device(String address, String name, int typeCode) {
        BleDeviceInfo device = new BleDeviceInfo();
        device.setDevice_address(address);
        device.setDevice_name(name);
        device.setDefault_icon("tag");
        device.setCustomize_icon("tag_gif");
        device.setDevice_type_code(typeCode);
        return device;
    }

    /** Saves two devices; only the first has a location (22.5431, 114.0579, "Shenzhen Bay"). */
    static void saveDevices() {
        // Order matters: Keys is list index 0 and Bag index 1 in the assertions below.
        SettingSP.getInstance().setDeviceList(Arrays.asList(device(KEYS, "Keys", 0), device(BAG, "Bag", 2)));
        LocationInfo location = new LocationInfo();
        location.setLatitude(22.5431);
        location.setLongitude(114.0579);
        location.setLast_location("Shenzhen Bay");
        SettingSP.getInstance().setLastLocation(KEYS, location);
    }

    /**
     * With backgroundPrompted false the background-location prompt appears first. TestHost.service
     * runs before startMain; the listing test expects getMService to be set.
     */
    private static MainActivity start(boolean backgroundPrompted) {
        SettingSP.getInstance().setPrivacyPolicy(true);
        SettingSP.getInstance().setLead(true);
        SettingSP.getInstance().setBackgroundLocation(backgroundPrompted);
        TestHost.service();
        return TestHost.startMain();
    }

    private static boolean mapShown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) instanceof GaoDeMapFragment;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSavedDevicesAndShowsGaoDeMap() {
        saveDevices();
        TestHost.passChain();
        MainActivity main = start(true);
        ListView list = main.findViewById(R.id.device_gridview);
        // Under Robolectric a ListView lays out no children by itself; populateItems creates them
        // so getChildAt returns rows.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        View keys = list.getChildAt(0);
        assertEquals("Keys", text(keys, R.id.device_name));
        assertEquals("Shenzhen Bay", text(keys, R.id.device_location));
        // Keys has a stored location but no phone location is known yet, so its distance is
        // distance_unknown.
        assertEquals(main.getString(R.string.distance_unknown), text(keys, R.id.tv_distance));
        View bag = list.getChildAt(1);
        assertEquals("Bag", text(bag, R.id.device_name));
        // Bag has no stored location: no_location and an empty distance field.
        assertEquals(main.getString(R.string.no_location), text(bag, R.id.device_location));
        assertEquals("", text(bag, R.id.tv_distance));

        assertNotNull(main.getMService());
        // The toast uses a custom layout, so its text is read from tvToast in its view.
        assertEquals(main.getString(R.string.auto_gaode_map),
                text(ShadowToast.getLatestToast().getView(), R.id.tvToast));
        assertTrue(mapShown(main));
    }

    @Test
    public void firstStartAsksForBackgroundLocationThenRunsTheChain() {
        TestHost.passChain();
        MainActivity main = start(false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // With the background flag unset, this prompt comes first and the map waits for it.
        assertEquals(main.getString(R.string.background_location), text(prompt.getWindow().getDecorView(), R.id.tv_1));
        assertFalse(mapShown(main));
        prompt.findViewById(R.id.tv_confirm).performClick();
        TestHost.idle(0);
        // Confirming stores the flag, so later starts skip the prompt, and the chain goes on to
        // the map.
        assertTrue(SettingSP.getInstance().getBackgroundLocation());
        assertTrue(mapShown(main));
    }

    @Test
    public void missingPermissionStopsTheChainUntilGranted() {
        TestHost.passChain();
        // Denied before start, so the chain stops at the permission request.
        shadowOf(TestHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(true);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(mapShown(main));

        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reports every requested permission as granted, as when the user allows them all.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        TestHost.idle(0);
        assertTrue(mapShown(main));
    }

    @Test
    public void systemScreenResultOkRunsTheChainAgain() {
        TestHost.passChain();
        LocationManager locations = TestHost.app().getSystemService(LocationManager.class);
        // With both GPS and network providers off, start-up opens the location source settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = start(true);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertFalse(mapShown(main));

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A cancelled result does not rerun the chain even though GPS is on by now; only RESULT_OK
        // does.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestHost.idle(0);
        assertFalse(mapShown(main));
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        TestHost.idle(0);
        assertTrue(mapShown(main));
    }

    @Test
    public void batteryNotWhitelistedShowsPromptForItsScreen() {
        TestHost.passChain();
        shadowOf(TestHost.app().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(TestHost.app().getPackageName(), false);
        MainActivity main = start(true);
        // The map is already shown, so the battery prompt does not hold back the chain.
        assertTrue(mapShown(main));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_battery_whitelist),
                text(prompt.getWindow().getDecorView(), R.id.tv_1));
        prompt.findViewById(R.id.tv_confirm).performClick();
        Intent battery = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The request names this app through a package: URI.
        assertEquals("package:" + main.getPackageName(), battery.getDataString());
    }

    @Test
    public void backAsksBeforeExit() {
        TestHost.passChain();
        MainActivity earlier = start(true);
        // The first screen's exit prompt is opened and cancelled, so a prompt already exists when
        // the second screen asks.
        earlier.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // A screen opened again asks on its own window, not on the earlier screen's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(0);
        main.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the new activity, so it was built on that screen's window.
        assertSame(main, ((ContextWrapper) prompt.getContext()).getBaseContext());
        assertEquals(main.getString(R.string.backapp), text(prompt.getWindow().getDecorView(), R.id.tv_1));
        prompt.findViewById(R.id.tv_cancel).performClick();
        assertFalse(prompt.isShowing());
        // Cancel only hides the prompt; the activity keeps running.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The same dialog object is shown again rather than a new one.
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertTrue(main.isFinishing());
        // Confirming both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void reopenedScreenListsTheServicesLiveStatus() {
        saveDevices();
        TestHost.passChain();
        MainActivity first = start(true);
        // The service accepts a connection from Keys while the first screen is open.
        TestHost.acceptConnection(first.getMService(), KEYS);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(0);
        // The reopened screen's entry for Keys must already show status 2 from that connection,
        // with no new connection made.
        assertEquals(2, reopened.getDeviceInfoList().get(reopened.getDeviceInfoListToAddress(KEYS)).getStatus());
    }

    @Test
    public void mapSetFollowsLanguageUntilChosen() {
        // With no choice stored and the default locale, the map is Google.
        assertEquals(SettingSP.MAP_GOOGLE, SettingSP.getInstance().getMapSet());
        RuntimeEnvironment.setQualifiers("zh-rCN");
        // With no stored choice the value follows the current locale, so Chinese gives GaoDe.
        assertEquals(SettingSP.MAP_GAODE, SettingSP.getInstance().getMapSet());
        // Chosen under Chinese, GaoDe holds under English.
        SettingSP.getInstance().setMapSet(SettingSP.MAP_GAODE);
        RuntimeEnvironment.setQualifiers("en");
        // Once chosen, the stored value wins over the locale.
        assertEquals(SettingSP.MAP_GAODE, SettingSP.getInstance().getMapSet());
    }
}
