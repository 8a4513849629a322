/*
 * Provides static helpers for Bluetooth LE scanning: filtering scanned devices by name and
 * advertisement bytes, extracting manufacturer data from raw advertising records, and converting
 * among byte arrays, hex strings, MAC addresses and integers. The scan path runs nameFilter, which
 * leaves the decision to nameFilter2 and, on a match, hands the advertisement bytes to
 * BleCodeToDataUtil. nameFilter2 in turn relies on nameInFileArray or broadcastPacketVerification.
 * The conversion helpers keep no state and can be called in any order.
 */
package com.sylatia.TTag.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;

import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;
import com.sylatia.TTag.config.BaseConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.List;

public class BleUtil {

        /**
         * 过滤设备，通过后存储广播包
         *
         * @param filter_deviceName
         * @param manufacturer
         * @return
         */
        public static boolean nameFilter(BluetoothDevice device, String[] filter_deviceName, byte[] manufacturer) {

            // nameFilter2 makes the decision with no side effects, and only a device that passes
            // it reaches the call below.
            boolean is = nameFilter2(device, filter_deviceName, manufacturer);

            // 判断是否为配对所需包
            if (is) {
                // The address, name and raw manufacturer bytes are handed on only after a match,
                // so BleCodeToDataUtil never receives rejected devices.
                BleCodeToDataUtil.Warehousing(device.getAddress(), device.getName(), manufacturer);
            }
            return is;
        }

        /**
         * 过滤模块
         *
         * @param filter_deviceName
         * @param manufacturer
         * @return
         */
        public static boolean nameFilter2(BluetoothDevice device, String[] filter_deviceName, byte[] manufacturer) {
            String deviceName = device.getName();
            String mac = device.getAddress();
            // 如果有一个为空，返回false
            if (null == deviceName || null == mac) {
                return false;
            }
            // There are two modes. With no caller filter, the name must appear in the
            // comma-separated BaseConfig.BLE_FILTER_LIST and the advertisement must pass
            // broadcastPacketVerification. With a caller filter, an exact name match alone
            // decides.
            if (filter_deviceName == null || filter_deviceName.length == 0) {
                // BLE_FILTER_LIST is never empty, so this branch never returns true. An empty filter
                // always falls through to the built-in name list.
                if (TextUtils.isEmpty(BaseConfig.BLE_FILTER_LIST)) {
                    return true;
                } else {
                    // Entries are compared with equals exactly as split, so spaces around the
                    // commas would stop a name from matching.
                    String array[] = BaseConfig.BLE_FILTER_LIST.split(",");
                    for (String s : array) {
                        if (s.equals(deviceName)) {
                            return broadcastPacketVerification(manufacturer, mac);
                        }
                    }
                }
                return false;
            } else {
                return nameInFileArray(deviceName, filter_deviceName);
            }
        }

    /**
     * 判断广播包
     */
    public static boolean broadcastPacketVerification(byte[] manufacturer,String mac){
        // At least 12 bytes are needed because indexes 10 and 11 are read; shorter or null data
        // fails.
        if(manufacturer == null || manufacturer.length < 12){
            return false;
        }
        // Bytes 10 and 11 must equal bytes 0 and 1 XORed with 17. For example, byte 0 = 0x20
        // requires byte 10 = 0x31, and byte 1 = 0x05 requires byte 11 = 0x14. Both sides are
        // promoted to int with the same sign extension, and 17 touches only low bits, so negative
        // bytes compare correctly.
        if( (manufacturer[0] ^ 17) == manufacturer[10] && (manufacturer[1] ^ 17) == manufacturer[11] ){
            return  true;
        }else{
            return  false;
        }

    }

    /**
     * Walks the advertising record as length-type-value structures and returns a fixed 30-byte
     * array holding the payload of the manufacturer-specific (type 0xFF) structure, zero-filled
     * when there is none. A later 0xFF structure overwrites an earlier one from index 0. A payload
     * longer than 30 bytes is cut to 30, and the rest is skipped.
     */
    public static byte[] parseData(byte[] adv_data) {
        byte[] eskData = new byte[30];
        ByteBuffer buffer = ByteBuffer.wrap(adv_data).order(ByteOrder.LITTLE_ENDIAN);
        // The loop stops when two bytes or fewer remain, when a length byte is zero (the padding
        // after the last structure), or when a length overruns the buffer.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) {
                break;
            }

            byte type = buffer.get();
            // The length byte also counts the type byte, so one is subtracted to get the payload
            // size; for example, length 5 means the type plus 4 payload bytes.
            length -= 1;
            if (length > buffer.remaining()) {
                break;
            }
            switch (type) {
                case (byte) 0xFF:
                    int copyLength = Math.min(length, eskData.length);
                    buffer.get(eskData,0,copyLength);
                    length -= copyLength;
                    break;
            }

            if (length > 0) {
                // Skips whatever payload was not copied, leaving the position on the next length
                // byte.
                buffer.position(buffer.position() + length);
            }
        }

        return eskData;
    }

    /**
     * 把两个字节数组相加在一起
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // The result is byte_1 followed by byte_2; for example, {1,2} and {3} give {1,2,3}.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * list转byte
     */
    public static byte[] listTobyte1(List<Byte> lis) {
        if(lis ==null || lis.size()<0 ){
            return null;
        }
        byte[] bt = new byte[lis.size()];
        int i =0;
        for(byte b :lis){
            bt[i++] = b;
        }
        return bt;
    }

    /**
     * 地址转成倒序的字节数组
     */
    public static byte[] addressHexBytes(String address) {
        // Reverses the colon-separated MAC into little-endian order: AA:BB:CC:DD:EE:FF gives
        // {0xFF,0xEE,0xDD,0xCC,0xBB,0xAA}. Any number of parts other than six returns null, and a
        // non-hex part throws NumberFormatException.
        String[] adds = address.split("\\:");
        if (adds.length == 6) {
            byte[] data = {
                    Integer.valueOf(adds[5], 16).byteValue(),
                    Integer.valueOf(adds[4], 16).byteValue(),
                    Integer.valueOf(adds[3], 16).byteValue(),
                    Integer.valueOf(adds[2], 16).byteValue(),
                    Integer.valueOf(adds[1], 16).byteValue(),
                    Integer.valueOf(adds[0], 16).byteValue()

            };
            return data;

        }
        return null;
    }


    private final static byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * 字节数组转成 16 进制表示格式的字符串
     */
    public static String Bytes2HexString(byte[] bytes) {
        byte[] buff = new byte[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift removes the sign-extension bits of negative bytes, so 0xFF
            // yields "FF". Output is upper-case; for example, {0x0A, 0xFF} gives "0AFF".
            buff[2 * i] = hex[(bytes[i] >> 4) & 0x0f];
            buff[2 * i + 1] = hex[bytes[i] & 0x0f];
        }
        return new String(buff);

    }

    /**
     * 字符串转字节数组
     */
    public static byte[] hexString2ByteArray(String hexString) {
        if (hexString == null || "".equals(hexString)) {
            return null;
        }
        // Lower-cases the input, so upper-case digits also parse, and pads odd lengths. Any
        // non-hex character makes the whole result null.
        hexString = StringTo16String(hexString);
        int len = (hexString.length() / 2);
        char[] achar = hexString.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            int h = "0123456789abcdef".indexOf(achar[pos]);
            int l = "0123456789abcdef".indexOf(achar[pos + 1]);
            if (h == -1 || l == -1) {
                return null;
            }

            bytes[i] = (byte) ((h << 4) | l);

        }
        return bytes;
    }

    /**
     * 将字符串转为16进制数据
     */
    public static String StringTo16String(String str) {
        str = str.toLowerCase();
        int len = str.length();
        if (len % 2 != 0) {
            // The zero goes before the last character, not at the front, so "abc" becomes "ab0c"
            // and is parsed as 0xab, 0x0c.
            str = new StringBuilder(str).insert(len - 1, "0").toString();
        }
        return str;
    }

    /**
     * 将 int 二进制数组转成 int 型数字
     */
    static public int byteArrayToInt(byte[] data) {
        // Reads the first four bytes as a big-endian int, the inverse of intToByteArray; for
        // example, {0,0,1,2} gives 258. Fewer than four bytes throws
        // ArrayIndexOutOfBoundsException, and bytes after the fourth are ignored.
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (3 - i) * 8;
            value += (data[i] & 0xFF) << shift;
        }
        return value;
    }

    /**
     * 字符串转换成 16 进制字符串输出 用于 HEX 显示
     *
     * @param str 原字符串
     */
    public static String string16TransformAsciiTO16(String str) {
        StringBuffer sb = new StringBuffer();
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            // Each character becomes its code in hex, padded to two digits; for example, "A1"
            // gives "4131". A character above 0xFF produces more than two digits, so the output no
            // longer splits evenly into pairs.
            String hexString = Integer.toHexString(ch[i]);
            if (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            if (i != ch.length - 1) {
                sb.append(hexString);
            } else {
                sb.append(hexString);
            }

        }
        return sb.toString();
    }

    /**
     * 16 进制数据转换成 字符串输出 用于 HEX 显示
     *
     * @param str ASCII 码
     */
    public static String ascii16TransformStringTO16(String str) {
        StringBuffer sb = new StringBuffer();
        String[] hexPairs = new String[str.length() / 2];
        // Reads the input two hex digits at a time; an odd trailing digit is ignored, and a
        // non-hex pair throws NumberFormatException. For example, "4131" gives "A1".
        for (int i = 0, j = 0; i < str.length() - 1; i += 2, j++) {
            hexPairs[j] = str.substring(i, i + 2);
        }
        int[] is = new int[hexPairs.length];
        for (int i = 0; i < is.length; i++) {
            is[i] = Integer.parseInt(hexPairs[i], 16);
        }// ASCII码转换成10进制。例如：A 的 ASCII 就是 65 a 的 ASCII是 97
        for (int i = 0; i < is.length; i++) {
            sb.append((char) is[i]);// 强制装换，10进制ASCII码转换成字符
        }
        return sb.toString();
    }

    /**
     * 按保留位数格式化
     *
     * @param value 需要转换的数字
     * @param scale 需要保留的位数
     */
    public static String roundByScale(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The   scale   must   be   a   positive   integer   or   zero");
        }
        if (scale == 0)
            return new DecimalFormat("0").format(value);
        String formatStr = "0.";
        for (int i = 0; i < scale; i++) {
            formatStr = formatStr + "0";
        }
        // The pattern always prints exactly scale decimals, rounding half-even, with the default
        // locale's decimal separator. For example, 3.14159 with scale 3 uses "0.000" and gives
        // "3.142", and 2.5 with scale 2 gives "2.50".
        return new DecimalFormat(formatStr).format(value);
    }

    /**
     * 不足格式的字符串自动补齐高位0
     *
     * @param str
     * @param reqFormat 要求的格式
     */
    public static String strToHighZeroPadding(String str, int reqFormat) {
        int realLen = str.length();
        if (realLen > reqFormat) {
            throw new IllegalArgumentException("转换的格式必须小于规定的格式");
        } else if (realLen < reqFormat) {
            // Each recursive call adds one leading zero until the length matches; for example, "7"
            // with 3 gives "007".
            return strToHighZeroPadding("0" + str, reqFormat);
        }
        return str;
    }

    /**
     * 检测蓝牙设备是否开启
     */
    public static boolean checkBluetooth(BluetoothAdapter mBluetoothAdapter, Activity activity) {
        // Returns false right after launching the system enable dialog with request code 1. The
        // user's answer arrives later in the activity's onActivityResult, not in this return
        // value.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableIntent, 1);
                return false;
            }
        }
        return true;
    }


    /**
     * 名称对比
     *
     * @param deviceName
     * @param filter_deviceName
     */
    public static boolean nameInFileArray(String deviceName, String[] filter_deviceName) {
        // Uses an exact, case-sensitive match against each entry; an empty name or a null or empty
        // list counts as no match.
        if (TextUtils.isEmpty(deviceName) || filter_deviceName == null || filter_deviceName.length == 0) {
            return false;
        }
        for (String s : filter_deviceName) {
            if (s.equals(deviceName)) {
                return true;
            }
        }
        return false;
    }


    public static byte[] intToByteArray(int i) {
        // Writes the int big-endian, most significant byte first; for example, 258 gives
        // {0,0,1,2}.
        byte[] result = new byte[4];
        result[0] = (byte)((i >> 24) & 0xFF);
        result[1] = (byte)((i >> 16) & 0xFF);
        result[2] = (byte)((i >> 8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        return result;
    }
}
