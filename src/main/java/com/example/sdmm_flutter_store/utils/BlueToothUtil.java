/*
 * Decides whether a Bluetooth device is a printer by testing its class of device first and then
 * keywords in its name, returning true on the first test that matches. Each test catches any
 * exception and reports no match, so a failed read falls through to the next test or to false.
 */
package com.example.sdmm_flutter_store.utils;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 *  @describe 用于作区分蓝牙里面的 打印机 和 其他设备的
 */
public class BlueToothUtil {
    /** Imaging major class with the printer bit; BluetoothClass.Device names no imaging classes. */
    private static final int IMAGING_PRINTER = 0x0680;

    /**
     * 检测是否为打印设备（综合多种方式判断）
     * @param device 蓝牙设备
     * @return true表示是打印设备，false表示不是
     */
    public static boolean isPrinterDevice(BluetoothDevice device) {
        // A null device is rejected before either test touches it.
        if (device == null) {
            return false;
        }

        // 方式1：通过设备类别判断
        if (isPrinterByDeviceClass(device)) {
            return true;
        }

        // 方式2：通过设备名称关键字判断
        if (isPrinterByName(device)) {
            return true;
        }

        return false;
    }

    /**
     * 根据蓝牙设备类别判断是否为打印设备
     */
    private static boolean isPrinterByDeviceClass(BluetoothDevice device) {
        try {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass == null) {
                return false;
            }

            int majorDeviceClass = bluetoothClass.getMajorDeviceClass();
            int deviceClass = bluetoothClass.getDeviceClass();

            // 检查主要设备类别是 IMAGING (图像设备，包括打印机)
            if (majorDeviceClass == BluetoothClass.Device.Major.IMAGING) {
                // An IMAGING major class alone accepts the device, whatever its minor bits are.
                return true;
            }

            // 检查具体的设备类别
            if (deviceClass >= IMAGING_PRINTER && 
                deviceClass < IMAGING_PRINTER + 0x0080) {
                // 打印机相关的设备类别范围
                if (deviceClass % 32 == 0) {
                    // Otherwise the full class must lie less than 0x0080 above IMAGING_PRINTER and
                    // also be a multiple of 32.
                    return true;
                }
            }

        } catch (Exception e) {
            // 忽略异常，继续其他判断方式
        }

        return false;
    }

    /**
     * 根据蓝牙设备名称关键字判断是否为打印设备
     */
    private static boolean isPrinterByName(BluetoothDevice device) {
        try {
            String deviceName = device.getName();
            if (TextUtils.isEmpty(deviceName)) {
                return false;
            }

            // 转换为小写进行匹配，提高覆盖率
            String lowerName = deviceName.toLowerCase().trim();

            // 关键字列表
            String[] keywords = {
                "printer", "print", "btprinter", "bluetoothprinter",
                "thermal", "receipt", "label", "pos", "pos80", "pos58",
                "ticket", "bill",

                // 型号前缀
                "pt-", "xp-", "tp-", "mp-", "pp-", "dp-", "sp-",
                "pt_", "xp_", "tp_", "mp_", "pp_", "dp_", "sp_",

                // 中文关键字
                "打印机", "打印", "标签", "小票", "票据", "票据机",
                "条码", "贴纸",

                // 常见品牌
                "xprinter", "gprinter", "iprt", "imin", "imini",
                "rongta", "bilian", "bixolon", "epson",
                "citizen", "star", "snbc", "sewoo", "tsp",
                "zebra", "gainscha", "goojprt", "hprt",
                "munbyn", "phomemo", "peripage", "paperang",

                // 常见尺寸
                "58mm", "80mm",

                // 其他常见型号后缀
                "pt2", "pt3",
                "q2", "p2",
                "mpt", "rpp", "mt800",

                // 数字列型号（定制补充）
                "dl", "deli", "m08", "m06", "p8", "p10"
            };

            // 遍历所有关键字进行匹配
            for (String keyword : keywords) {
                // The name is lowercased and trimmed first, so " XP-58 " matches "xp-"; matching
                // is plain substring search, so the first keyword found anywhere wins, including
                // short ones such as "pos" or "dl" inside longer words.
                if (lowerName.contains(keyword)) {
                    return true;
                }
            }

        } catch (Exception e) {
            // 忽略异常，继续其他判断方式
        }

        return false;
    }

    /**
     * @deprecated 建议使用 isPrinterDevice 方法，覆盖率更高
     * 判断这个蓝牙设备是否属于打印机 - 保留原方法以保持兼容性
     */
    @Deprecated
    public static boolean isAPrinter(BluetoothDevice bluetoothDevice) {
        // Delegates unchanged, so callers get both the class test and the name test.
        return isPrinterDevice(bluetoothDevice);
    }
}
