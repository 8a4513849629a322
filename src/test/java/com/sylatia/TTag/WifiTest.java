/*
 * Exercises WIFIUtil's two lists, seen networks from getDataList and chosen ones from
 * getSettingDataList, through both the settings Wi-Fi popup and direct calls. setConnection sets
 * what WifiManager reports. connect also sends the network-state broadcast, which makes the app
 * record the network as seen. The popup moves rows between its two ListViews, and the settings
 * dialog shows the chosen network's name once the popup is closed. Networks are matched by BSSID:
 * HOME and OFFICE differ only in their last byte, and a BSSID already known under another SSID is
 * renamed in place.
 */
package com.sylatia.TTag;

import static com.sylatia.TTag.SettingsTest.wifi;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.util.WIFIUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Wi-Fi popup and the rules WIFIUtil keeps its two lists by. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    private static final String HOME = "00:11:22:33:44:01";
    private static final String OFFICE = "00:11:22:33:44:02";

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /** The phone is on this network (what WifiManager reports). */
    static void setConnection(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(TestHost.app().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** The phone joins the network, and the system tells it with the network-state broadcast. */
    private static void connect(String ssid, String bssid) {
        setConnection(ssid, bssid);
        NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        TestHost.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, state));
        // Broadcasts are delivered through the main looper, so idle(0) runs the receivers before
        // the caller checks the lists.
        TestHost.idle(0);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((WIFIUtil.MyWifiInfo) list.getItemAtPosition(i)).getSsid());
        }
        return names;
    }

    private static List<String> names(List<WIFIUtil.MyWifiInfo> list) {
        List<String> names = new ArrayList<>();
        for (WIFIUtil.MyWifiInfo info : list) {
            names.add(info.getSsid());
        }
        return names;
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so its buttons can be
     * clicked without laying out the ListView.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void popupAddsSeenNetworksAndRemovesChosenOnes() {
        SettingSP.getInstance().setDisconnectAlarm(true);
        SettingSP.getInstance().setWifiSwitch(true);
        Dialog settings = SettingsTest.openSettings(SettingsTest.start());
        connect("Home", HOME);
        connect("Office", OFFICE);
        // Connecting alone chooses nothing, so the dialog's network name is empty even with the
        // switch on.
        assertEquals("", SettingsTest.text(settings, R.id.tv_wifi));

        settings.findViewById(R.id.rel_wifi).performClick();
        PopupWindow popup = SettingsTest.popup();
        ListView seen = popup.getContentView().findViewById(R.id.wifi_gridview);
        ListView chosen = popup.getContentView().findViewById(R.id.setting_wifi_gridview);
        assertEquals(Arrays.asList("Home", "Office"), names(seen));
        assertEquals(0, chosen.getCount());
        // Adding row 1, Office, moves it from the seen list to the chosen one.
        row(seen, 1).findViewById(R.id.tv_add).performClick();
        assertEquals(Arrays.asList("Home"), names(seen));
        assertEquals(Arrays.asList("Office"), names(chosen));
        popup.getContentView().findViewById(R.id.iv_back).performClick();
        assertFalse(popup.isShowing());
        assertTrue(settings.isShowing());
        assertEquals("Office", SettingsTest.text(settings, R.id.tv_wifi));

        settings.findViewById(R.id.rel_wifi).performClick();
        // The chosen row's first child holds its swipe menu. That menu's first button removes the
        // network, which then shows as seen again.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(chosen, 0)).getChildAt(0);
        menu.getChildAt(0).performClick();
        assertEquals(0, chosen.getCount());
        assertEquals(Arrays.asList("Home", "Office"), names(seen));
        assertTrue(WIFIUtil.getSettingDataList().isEmpty());
        popup.getContentView().findViewById(R.id.iv_back).performClick();
        assertEquals("", SettingsTest.text(settings, R.id.tv_wifi));
    }

    @Test
    public void chosenNetworkIsRenamedThereAndNotListedAsSeen() {
        // With no connection reported, updating the current name adds nothing to the seen list.
        WIFIUtil.updateCurWIFIName();
        assertTrue(WIFIUtil.getDataList().isEmpty());
        List<WIFIUtil.MyWifiInfo> chosen = new ArrayList<>();
        chosen.add(wifi("Old", HOME));
        WIFIUtil.updateSetDataList(chosen);
        // Same BSSID under a new SSID: the chosen entry takes the new name and is not also added
        // to the seen list.
        setConnection("New", HOME);
        WIFIUtil.updateCurWIFIName();
        assertEquals(Arrays.asList("New"), names(WIFIUtil.getSettingDataList()));
        assertTrue(WIFIUtil.getDataList().isEmpty());
        // A seen network that comes back under another name is renamed, not listed twice.
        setConnection("Cafe", OFFICE);
        WIFIUtil.updateCurWIFIName();
        setConnection("Cafe 2", OFFICE);
        WIFIUtil.updateCurWIFIName();
        assertEquals(Arrays.asList("Cafe 2"), names(WIFIUtil.getDataList()));
    }

    @Test
    public void isInWifiNeedsTheSwitchAndAChosenBssid() {
        setConnection("Home", HOME);
        List<WIFIUtil.MyWifiInfo> chosen = new ArrayList<>();
        chosen.add(wifi("Home", HOME));
        WIFIUtil.updateSetDataList(chosen);
        // Returns null while the Wi-Fi switch is off, even though the phone is on a chosen
        // network.
        assertNull(WIFIUtil.isInWIFI());
        SettingSP.getInstance().setWifiSwitch(true);
        assertEquals("Home", WIFIUtil.isInWIFI().getSsid());
        // Same SSID but OFFICE as the BSSID no longer matches, because the check compares BSSIDs,
        // not names.
        chosen.set(0, wifi("Home", OFFICE));
        WIFIUtil.updateSetDataList(chosen);
        assertNull(WIFIUtil.isInWIFI());
    }
}
