package com.sylatia.TTag;

import static org.junit.Assert.*;

import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.ui.fragment.GaoDeMapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenSmokeTest {
    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void starts() {
        SettingSP.getInstance().setPrivacyPolicy(true);
        SettingSP.getInstance().setLead(true);
        SettingSP.getInstance().setBackgroundLocation(true);
        TestHost.passChain();
        TestHost.service();
        MainActivity main = TestHost.startMain();
        assertNotNull(main.getMService());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) instanceof GaoDeMapFragment);
    }

    @Test
    public void startsAgain() {
        starts();
    }
}
