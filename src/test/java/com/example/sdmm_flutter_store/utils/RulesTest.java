/*
 * Checks the static helpers directly, without the activity: printer detection on Bluetooth
 * devices, NumberUtil's formatting, checks, masks and Chinese numerals, and BigDecimalHelperUtil's
 * exact arithmetic and rounding. It also checks Deviceutils' reading of the brand and the bitmap
 * byte round trip.
 */
package com.example.sdmm_flutter_store.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.example.sdmm_flutter_store.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/** The rules the jobs rest on, one test per class. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Builds a device at a fixed address with the given name; a null class leaves the class unset
     * rather than setting class 0.
     */
    private static boolean printer(String name, Integer bluetoothClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("DC:0D:30:00:00:01");
        shadowOf(device).setName(name);
        if (bluetoothClass != null) {
            shadowOf(device).setBluetoothClass(new BluetoothClass(bluetoothClass));
        }
        return BlueToothUtil.isPrinterDevice(device);
    }

    @Test
    public void blueToothUtilDetectsPrinters() {
        // A null device is not a printer. Class 0x0680 or the bare imaging major 0x0600 counts as
        // one and 0x0418 does not, and with no class and no name nothing does.
        assertFalse(BlueToothUtil.isPrinterDevice(null));
        assertTrue(printer(null, 0x0680));
        assertTrue(printer(null, 0x0600));
        assertFalse(printer(null, 0x0418));
        assertFalse(printer(null, null));
        // A matching name wins over a non-printer class, even with surrounding spaces, and a name
        // alone is enough; an empty name is not.
        assertTrue(printer(" XP-58 ", 0x0418));
        assertTrue(printer("标签机", null));
        assertFalse(printer("Headphones", 0x0418));
        assertFalse(printer("", null));
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:00:00:00:00:00");
        shadowOf(device).setName("Label");
        // isAPrinter accepts a device named "Label" with no class set.
        assertTrue(BlueToothUtil.isAPrinter(device));
    }

    @Test
    public void numberUtilFormatsChecksMasksAndSpells() {
        // 2.5 formats as "2", not "3", and the two- and one-place forms give "1.50" and "1.2". A
        // string argument throws IllegalArgumentException.
        assertEquals("2", NumberUtil.numFormart(2.5));
        assertEquals("1.50", NumberUtil.numFormartTwo(1.5));
        assertEquals("1.2", NumberUtil.numFormartOne(1.25));
        assertThrows(IllegalArgumentException.class, () -> NumberUtil.numFormartTwo("1"));

        // checkNum takes exactly 11 digits starting with 1; a leading 2, a 12th digit or null
        // fails.
        assertTrue(NumberUtil.checkNum("13812345678"));
        assertFalse(NumberUtil.checkNum("23812345678"));
        assertFalse(NumberUtil.checkNum("138123456789"));
        assertFalse(NumberUtil.checkNum(null));
        // phoneHide keeps the first 3 and last 4 digits of 13812345678 and leaves "abc" as is.
        // idCardHide keeps 6 characters in front, plus 4 at the end of 18 characters or 3 at the
        // end of 15, and leaves 10 characters unchanged. hideCardNo keeps 4 digits at each end
        // around three stars.
        assertEquals("138****5678", NumberUtil.phoneHide("13812345678"));
        assertEquals("abc", NumberUtil.phoneHide("abc"));
        assertEquals("110101********1234", NumberUtil.idCardHide("110101199001011234"));
        assertEquals("110101********123X", NumberUtil.idCardHide("11010119900101123X"));
        assertEquals("110101********123", NumberUtil.idCardHide("110101900101123"));
        assertEquals("1101011990", NumberUtil.idCardHide("1101011990"));
        assertEquals("6222***7890", NumberUtil.hideCardNo("6222021234567890"));
        assertEquals("", NumberUtil.hideCardNo(""));

        // Empty input reads as 0 for checkStr, checkStr1 and checkStr3, and null does too for
        // checkStr1. Non-numeric text makes checkStr throw NumberFormatException.
        assertEquals(0.0, NumberUtil.checkStr(""), 0);
        assertEquals(1.5, NumberUtil.checkStr("1.5"), 0);
        assertThrows(NumberFormatException.class, () -> NumberUtil.checkStr("abc"));
        assertEquals(0, NumberUtil.checkStr1(null));
        assertEquals(12, NumberUtil.checkStr1("12"));
        assertEquals("0", NumberUtil.checkStr3(""));
        assertEquals("7", NumberUtil.checkStr3("7"));

        // Inner zeros become a single 零 and trailing zeros are dropped, as in 1001, 100 and 1010;
        // ToCH gives an empty string for 123456.
        assertEquals("二千零二十四", NumberUtil.numToChinese("2024"));
        assertEquals("二十", NumberUtil.numToChinese("20"));
        assertEquals("一百", NumberUtil.numToChinese("100"));
        assertEquals("一千零一", NumberUtil.numToChinese("1001"));
        assertEquals("七", NumberUtil.ToCH(7));
        assertEquals("十五", NumberUtil.ToCH(15));
        assertEquals("二十", NumberUtil.ToCH(20));
        assertEquals("一百零五", NumberUtil.ToCH(105));
        assertEquals("一百", NumberUtil.ToCH(100));
        assertEquals("一千零十", NumberUtil.ToCH(1010));
        assertEquals("三万零五", NumberUtil.ToCH(30005));
        assertEquals("", NumberUtil.ToCH(123456));

        // A bracketed IP address is accepted as a domain, while a domain with no dot is rejected.
        assertTrue(NumberUtil.isEmail("shop_1.a@mail.example.com"));
        assertTrue(NumberUtil.isEmail("a@[192.168.0.1]"));
        assertFalse(NumberUtil.isEmail("shop@example"));
        // getRightNum expands only an upper-case exponent: "1.5E7" gives "15000000", "1.5e7" is
        // returned unchanged, and null stays null.
        assertEquals("15000000", NumberUtil.getRightNum("1.5E7"));
        assertEquals("1.5e7", NumberUtil.getRightNum("1.5e7"));
        assertNull(NumberUtil.getRightNum(null));
    }

    @Test
    public void bigDecimalHelperUtilIsExactAndRoundsHalfUp() {
        // 0.1 + 0.2 comes back as exactly 0.3, which plain double addition misses, and div
        // defaults to 10 places.
        assertEquals(0.3, BigDecimalHelperUtil.add(0.1, 0.2), 0);
        assertEquals(0.2, BigDecimalHelperUtil.sub(0.3, 0.1), 0);
        assertEquals(3.3, BigDecimalHelperUtil.mul(1.1, 3), 0);
        assertEquals(0.3333333333, BigDecimalHelperUtil.div(1, 3), 0);
        // With two places, 0.666… rounds half up to 0.67. A negative scale and a divisor of -0.0
        // each throw with their own message.
        assertEquals(0.67, BigDecimalHelperUtil.div(2, 3, 2), 0);
        assertEquals("scale不能小于0", assertThrows(IllegalArgumentException.class, () -> BigDecimalHelperUtil.div(1, 3, -1)).getMessage());
        assertEquals("除数不能为0", assertThrows(ArithmeticException.class, () -> BigDecimalHelperUtil.div(1, -0.0)).getMessage());

        // 2.345 rounds to "2.35", and round defaults to two places, so 2 gives "2.00"; format with
        // 0 places gives "4" for 3.5.
        assertEquals("2.35", BigDecimalHelperUtil.round(2.345, 2));
        assertEquals("2.00", BigDecimalHelperUtil.round(2));
        assertThrows(IllegalArgumentException.class, () -> BigDecimalHelperUtil.round(2, -1));
        assertEquals("2.00", BigDecimalHelperUtil.format(2, 2));
        assertEquals("4", BigDecimalHelperUtil.format(3.5, 0));
        // 1.005 rounds to 1.01 even though the nearest double lies just below 1.005.
        assertEquals(1.01, BigDecimalHelperUtil.round4wb(1.005, 2), 0);
        assertEquals(2.35, BigDecimalHelperUtil.double4wb("2.345", 2), 0);
        assertEquals(3.14, BigDecimalHelperUtil.double4strdef0("3.14159", 2), 0);
        // Null text gives 0.0, and double4strReStr returns "0.0" for text that is not a number.
        assertEquals(0.0, BigDecimalHelperUtil.double4strdef0(null, 2), 0);
        assertEquals("3.0", BigDecimalHelperUtil.double4strReStr("3", 2));
        assertEquals("0.0", BigDecimalHelperUtil.double4strReStr("abc", 2));

        // isZero also holds for negative values such as -1.
        assertTrue(BigDecimalHelperUtil.isZero(0));
        assertTrue(BigDecimalHelperUtil.isZero(-1));
        assertFalse(BigDecimalHelperUtil.isZero(0.01));
        // isIntegerForDouble accepts a value a hair above an integer but not one a hair below.
        assertTrue(BigDecimalHelperUtil.isIntegerForDouble(2.00000000001));
        assertFalse(BigDecimalHelperUtil.isIntegerForDouble(1.99999999999));
    }

    @Test
    public void deviceutilsReadsTheBrand() {
        // The brand is Build.MANUFACTURER in lower case. HONOR makes isHuaWei true as well, and an
        // empty manufacturer reads as "unknown".
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        assertEquals("huawei", Deviceutils.Companion.getPhoneBrand());
        assertTrue(Deviceutils.Companion.isHuaWei());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HONOR");
        assertTrue(Deviceutils.Companion.isHuaWei());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
        assertFalse(Deviceutils.Companion.isHuaWei());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "");
        assertEquals("unknown", Deviceutils.Companion.getPhoneBrand());
    }

    @Test
    public void bitmapBytesRoundTrip() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Bytes from bitmap2Bytes decode back with the same size and the exact pixel colour; a
        // null bitmap gives an empty array.
        Bitmap back = PrintUtil.byteArrayToBitmap(BitmapUtils.Companion.bitmap2Bytes(bitmap));
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        assertEquals(Color.RED, back.getPixel(2, 1));

        assertEquals(0, BitmapUtils.Companion.bitmap2Bytes(null).length);
    }
}
