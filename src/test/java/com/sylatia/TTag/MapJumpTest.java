/*
 * Drives the jump from a saved device's location row to a map app through the main screen.
 * openJumpDialog saves devices, starts the main activity, taps the first device and then its
 * location row, which leaves the jump dialog as the latest dialog. One test registers a map
 * package in the shadow package manager first and expects a VIEW intent aimed at that package. The
 * other registers none and expects an install prompt whose confirm button opens a market page.
 */
package com.sylatia.TTag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.TTag.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A device's location opened in a map app, or that app's market page. */
@RunWith(RobolectricTestRunner.class)
public class MapJumpTest {

    @After
    public void tearDown() throws Exception {
        // Clears the app's static state, so the devices and settings saved by one test do not leak
        // into the next.
        TestHost.reset();
    }

    /** Starts with the saved devices, taps the one with a location and its location row. */
    private static MainActivity openJumpDialog() {
        MainScreenTest.saveDevices();
        MainActivity main = SettingsTest.start();
        ListView list = main.findViewById(R.id.device_gridview);
        shadowOf(list).performItemClick(0);
        // Runs 100 ms of main-looper work so that anything the click posted has run before the
        // latest dialog is read.
        TestHost.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.device_location).performClick();
        return main;
    }

    @Test
    public void installedMapAppOpensAtTheDeviceLocation() {
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        gaode.applicationInfo = new ApplicationInfo();
        gaode.applicationInfo.packageName = gaode.packageName;
        shadowOf(TestHost.app().getPackageManager()).installPackage(gaode);
        MainActivity main = openJumpDialog();
        Dialog jump = ShadowDialog.getLatestDialog();
        jump.findViewById(R.id.layout1).performClick();
        assertFalse(jump.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.autonavi.minimap", intent.getPackage());
        assertTrue(intent.getDataString().contains("lat=22.5431&lon=114.0579"));
    }

    @Test
    public void missingMapAppOffersItsMarketPage() {
        MainActivity main = openJumpDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout2).performClick();
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.map_app_null), ((TextView) install.findViewById(R.id.tv_1)).getText().toString());
        // The prompt only asks: no activity is started until tv_confirm is clicked, and only then
        // does the market intent appear.
        assertNull(shadowOf(main).getNextStartedActivity());
        install.findViewById(R.id.tv_confirm).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.baidu.BaiduMap", market.getDataString());
    }
}
