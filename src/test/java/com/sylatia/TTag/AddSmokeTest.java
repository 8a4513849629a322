package com.sylatia.TTag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AddSmokeTest {
    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void adds() {
        SettingSP.getInstance().setPrivacyPolicy(true);
        SettingSP.getInstance().setLead(true);
        SettingSP.getInstance().setBackgroundLocation(true);
        TestHost.passChain();
        BleService service = TestHost.service();
        MainActivity main = TestHost.startMain();
        main.findViewById(R.id.iv_add).performClick();
        PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_add);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.tv_add).performClick();
        TestHost.idle(100);
        TestHost.advertise("AA:BB:CC:DD:EE:01", "ESK", true);
        TestHost.idle(100);
        TestHost.acceptConnection(service, "AA:BB:CC:DD:EE:01");
        assertEquals(1, main.getDeviceInfoList().size());
        assertEquals(1, SettingSP.getInstance().getDeviceList().size());
        assertNotNull(service.getToBleDeviceList("AA:BB:CC:DD:EE:01"));
    }
}
