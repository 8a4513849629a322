/*
 * Tests the settings dialog behind the main screen's more button, and holds setup helpers that the
 * other test classes reuse. start stores the consent, guide and background-location flags, passes
 * the permission chain, creates the bound BleService and launches through to MainActivity.
 * openSettings clicks more and returns the newest dialog, popup returns the newest popup window,
 * and text and wifi read a dialog's TextView or build a chosen-network entry. The tests cover the
 * lost-alarm and Wi-Fi switches with what they store in SettingSP, the policy and agreement
 * popups, and the map choice.
 */
package com.sylatia.TTag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.ui.fragment.GaoDeMapFragment;
import com.sylatia.TTag.ui.popupwindow.PrivacyPolicyPopupWindows;
import com.sylatia.TTag.ui.popupwindow.UserAgreementPopupWindows;
import com.sylatia.TTag.ui.popupwindow.WIFIPopupWindows;
import com.sylatia.TTag.util.WIFIUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The settings dialog behind the main screen's more button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * The flags are stored before the launch so the welcome screen skips its consent dialog and
     * guide. The service is registered before MainActivity is created so that its bindService call
     * receives the real binder.
     */
    static MainActivity start() {
        SettingSP.getInstance().setPrivacyPolicy(true);
        SettingSP.getInstance().setLead(true);
        SettingSP.getInstance().setBackgroundLocation(true);
        TestHost.passChain();
        TestHost.service();
        return TestHost.startMain();
    }

    static Dialog openSettings(MainActivity main) {
        main.findViewById(R.id.more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Robolectric records the last popup shown anywhere in the application, so this returns
     * whichever popup the latest click opened.
     */
    static PopupWindow popup() {
        return shadowOf(TestHost.app()).getLatestPopupWindow();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static WIFIUtil.MyWifiInfo wifi(String ssid, String bssid) {
        WIFIUtil.MyWifiInfo info = new WIFIUtil.MyWifiInfo();
        info.setSsid(ssid);
        info.setBssid(bssid);
        return info;
    }

    @Test
    public void showsVersionAndStoresSwitches() {
        Dialog settings = openSettings(start());
        assertEquals("1.0.0", text(settings, R.id.tv_version));
        // The Wi-Fi row stays hidden until the lost-alarm switch is on, and turning the alarm off
        // at the end hides it again.
        assertFalse(settings.findViewById(R.id.rel_wifi).isShown());
        settings.findViewById(R.id.tb_lost_alarm).performClick();
        assertTrue(SettingSP.getInstance().getDisconnectAlarm());
        assertTrue(settings.findViewById(R.id.rel_wifi).isShown());

        // No chosen network: the Wi-Fi switch opens the Wi-Fi popup and stores nothing.
        settings.findViewById(R.id.tb_wifi).performClick();
        assertFalse(settings.isShowing());
        assertTrue(popup() instanceof WIFIPopupWindows && popup().isShowing());
        assertFalse(SettingSP.getInstance().getWifiSwitch());
        popup().getContentView().findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isShowing());

        // With the phone on Home and Home in the chosen list, the same switch now stores true and
        // shows the network name instead of opening the popup.
        WifiTest.setConnection("Home", "00:11:22:33:44:01");
        List<WIFIUtil.MyWifiInfo> chosen = new ArrayList<>();
        chosen.add(wifi("Home", "00:11:22:33:44:01"));
        WIFIUtil.updateSetDataList(chosen);
        settings.findViewById(R.id.tb_wifi).performClick();
        assertTrue(SettingSP.getInstance().getWifiSwitch());
        assertTrue(settings.findViewById(R.id.tv_wifi).isShown());
        assertEquals("Home", text(settings, R.id.tv_wifi));
        settings.findViewById(R.id.tb_wifi).performClick();
        assertFalse(SettingSP.getInstance().getWifiSwitch());
        assertFalse(settings.findViewById(R.id.tv_wifi).isShown());

        settings.findViewById(R.id.tb_lost_alarm).performClick();
        assertFalse(SettingSP.getInstance().getDisconnectAlarm());
        assertFalse(settings.findViewById(R.id.rel_wifi).isShown());
    }

    @Test
    public void policyAndAgreementOpenAndClose() {
        MainActivity main = start();
        // Each row pairs a clickable layout with 0 for the privacy policy popup or 1 for the user
        // agreement. Settings is reopened on each pass because opening a popup closes it.
        int[][] rows = {{R.id.layout2, 0}, {R.id.layout_us, 1}};
        for (int[] row : rows) {
            Dialog settings = openSettings(main);
            settings.findViewById(row[0]).performClick();
            PopupWindow popup = popup();
            assertTrue(popup.isShowing());
            assertEquals(row[1] == 0 ? PrivacyPolicyPopupWindows.class : UserAgreementPopupWindows.class,
                    popup.getClass());
            assertFalse(settings.isShowing());
            popup.getContentView().findViewById(R.id.iv_back).performClick();
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void mapChoice() {
        // GaoDe is stored first so that every refused or merely closing choice below can be
        // checked against it.
        SettingSP.getInstance().setMapSet(SettingSP.MAP_GAODE);
        MainActivity main = start();
        Dialog settings = openSettings(main);
        // Without Play services Google is refused and GaoDe kept; Baidu and Tencent only close.
        for (int id : new int[]{R.id.layout_google, R.id.layout_baidu, R.id.layout_tengxun}) {
            settings.findViewById(R.id.layout_map).performClick();
            Dialog maps = ShadowDialog.getLatestDialog();
            maps.findViewById(id).performClick();
            assertFalse(maps.isShowing());
            assertEquals(SettingSP.MAP_GAODE, SettingSP.getInstance().getMapSet());
        }
        // The toast uses a custom view, so its message is read from tvToast. Since Baidu and
        // Tencent only close, the last toast is the one from the refused Google choice.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast);
        assertEquals(main.getString(R.string.no_have_google), toast.getText().toString());

        // Storing Google directly, rather than through the refused row, lets the GaoDe row be
        // tested as a real switch: it stores GaoDe and puts a GaoDeMapFragment in fl_fragment.
        SettingSP.getInstance().setMapSet(SettingSP.MAP_GOOGLE);
        settings.findViewById(R.id.layout_map).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_gaode).performClick();
        assertEquals(SettingSP.MAP_GAODE, SettingSP.getInstance().getMapSet());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) instanceof GaoDeMapFragment);
    }
}
