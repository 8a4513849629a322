/*
 * Checks two static helpers with no activity involved: parseData on a raw advertisement, and
 * Warehousing, which records a type code per address for getBleUUIDInfoForAddress to read. Each
 * name family gets its type only with its own packet, and -1 marks an address with nothing stored.
 */
package com.sylatia.TTag;

import static org.junit.Assert.*;

import com.sylatia.TTag.ble.BleUtil;
import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules adding a device rests on: the advertisement's payload and the type per name. */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {
    /**
     * One fixed packet per family; the test checks only which name accepts which packet, and that
     * the second packet cut to 10 bytes is refused.
     */
    private static final byte[] ESK_PACKET = {0x20, 0x05, 3, 4, 5, 6, 7, 8, 9, 10, 0x31, 0x14};
    private static final byte[] MYTAG_PACKET = {0, 0, 0, 0, 0x30, 0x40, 0, 0, 0, 0x22, 0x52};

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void parseDataTakesTheManufacturerPayload() {
        byte[] adv = {2, 0x01, 0x06, 4, (byte) 0xFF, 0x20, 0x05, 0x07, 3, 0x09, 'E', 'S'};
        byte[] data = BleUtil.parseData(adv);
        // The result is always 30 bytes: the copied bytes come first, then zeros.
        assertEquals(30, data.length);
        assertArrayEquals(new byte[]{0x20, 0x05, 0x07, 0}, Arrays.copyOf(data, 4));
        // Both of these inputs give nothing to copy and come back as 30 zero bytes.
        assertArrayEquals(new byte[30], BleUtil.parseData(new byte[]{2, 0x01, 0x06, 3, 0x09, 'E', 'S'}));
        assertArrayEquals(new byte[30], BleUtil.parseData(new byte[]{9, (byte) 0xFF, 0x20, 0x05}));
    }

    @Test
    public void warehousingPerNameFamily() {
        String[] esk = {"smart bag", "ESK", "Smart key", "ZTAG_01", "ZTAG_02", "ESK_04", "ESK_05"};
        for (int i = 0; i < esk.length; i++) {
            // Each name gets its own address so no earlier result is read back; i makes the last
            // byte 00 through 06.
            assertEquals(esk[i], BleCodeToDataUtil.DEVICE_TYPE_PUBLIC_OLD, stored("00:00:00:00:00:0" + i, esk[i], ESK_PACKET));
        }
        assertEquals(BleCodeToDataUtil.DEVICE_TYPE_MYTAG, stored("00:00:00:00:01:01", "mytag", MYTAG_PACKET));
        assertEquals(BleCodeToDataUtil.DEVICE_TYPE_MYHALL, stored("00:00:00:00:01:02", "myhall", MYTAG_PACKET));
        assertEquals(-1, stored("00:00:00:00:02:01", "ESK", MYTAG_PACKET));
        assertEquals(-1, stored("00:00:00:00:02:02", "mytag", ESK_PACKET));
        assertEquals(-1, stored("00:00:00:00:02:03", "myhall", Arrays.copyOf(MYTAG_PACKET, 10)));
        assertEquals(-1, stored("00:00:00:00:02:04", "Phone", ESK_PACKET));
        // The first type accepted for an address is kept.
        assertEquals(BleCodeToDataUtil.DEVICE_TYPE_PUBLIC_OLD, stored("00:00:00:00:00:01", "mytag", MYTAG_PACKET));
    }

    /**
     * Stores, then reads back; a refused name or packet stores nothing, so the read gives -1.
     */
    private static int stored(String address, String name, byte[] packet) {
        BleCodeToDataUtil.Warehousing(address, name, packet);
        return BleCodeToDataUtil.getBleUUIDInfoForAddress(address);
    }
}
