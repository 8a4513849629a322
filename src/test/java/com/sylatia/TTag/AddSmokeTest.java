package com.sylatia.TTag;

import static org.junit.Assert.*;

import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        TestHost.addTag(main, service, "AA:BB:CC:DD:EE:01");
        assertEquals(1, main.getDeviceInfoList().size());
        assertEquals(1, SettingSP.getInstance().getDeviceList().size());
        assertNotNull(service.getToBleDeviceList("AA:BB:CC:DD:EE:01"));
    }
}
