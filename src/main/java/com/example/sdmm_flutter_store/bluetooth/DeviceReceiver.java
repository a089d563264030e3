/*
 * Listens for Bluetooth discovery broadcasts and turns each newly found unpaired device into a map
 * of name, address, class codes and printer flag. Each map is appended to a list that the creator
 * hands in and shares with this receiver. After each new device, and again when discovery
 * finishes, the whole accumulated list is pushed to Flutter through the event sink under the
 * BtNotList key. The finish message also carries searching set to false.
 */
package com.example.sdmm_flutter_store.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.example.sdmm_flutter_store.utils.BlueToothUtil;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceReceiver extends BroadcastReceiver {

    /**
     * The constructor replaces this with its argument, so entries go into the caller's list.
     * Nothing here clears it, so results from earlier scans stay unless the list is cleared
     * elsewhere.
     */
    private ArrayList<Map<String,Object>> deviceList_found = new ArrayList<>();
    private EventChannel.EventSink eventSink;
    private static final String CALLBACK_KEY = "call_back_key";
    private static final String CALLBACK_VALUE = "call_back_value";

    public DeviceReceiver(ArrayList<Map<String, Object>> deviceList_found, EventChannel.EventSink eventSink) {
        this.deviceList_found = deviceList_found;
        this.eventSink = eventSink;
    }

    /**
     * 将蓝牙设备整理成Flutter端可识别的Map结构
     */
    private Map<String, Object> buildDeviceInfo(BluetoothDevice device) {
        // Returns null for a missing device or an empty address, which makes onReceive drop the
        // event. A missing name is replaced by a fixed placeholder, and a missing BluetoothClass
        // leaves both class codes at 0.
        if (device == null) {
            return null;
        }
        String address = device.getAddress();
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            name = "未知设备";
        }
        BluetoothClass btClass = device.getBluetoothClass();
        int deviceClass = 0;
        int majorClass = 0;
        if (btClass != null) {
            deviceClass = btClass.getDeviceClass();
            majorClass = btClass.getMajorDeviceClass();
        }
        boolean isPrinter = BlueToothUtil.isPrinterDevice(device);
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("address", address);
        map.put("bluetoothClass", deviceClass);
        map.put("majorClass", majorClass);
        map.put("isPrinter", isPrinter);
        return map;
    }

    /**
     * 判断列表中是否已存在相同地址设备
     */
    private boolean containsAddress(String address) {
        // Compares against each entry's address key in turn and skips null entries. The address
        // passed in is non-empty, because onReceive only calls this after buildDeviceInfo has
        // accepted the device.
        for (Map<String, Object> item : deviceList_found) {
            if (item == null) {
                continue;
            }
            if (address.equals(item.get("address"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // On Android 12 and later, reading the bond state and name needs BLUETOOTH_CONNECT.
            // Without it the device is dropped silently and Flutter gets no update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Paired devices are skipped, so the list only holds unpaired ones.
            if (device == null || device.getBondState() == BluetoothDevice.BOND_BONDED) {
                return;
            }
            Map<String, Object> deviceInfo = buildDeviceInfo(device);
            // Discovery can report the same device several times, and the address check keeps only
            // the first entry seen for each address.
            if (deviceInfo == null || containsAddress(device.getAddress())) {
                return;
            }
            deviceList_found.add(deviceInfo);
            Log.d("DeviceReceiver",
                    "新发现未配对设备 -> name: " + deviceInfo.get("name")
                            + ", address: " + deviceInfo.get("address")
                            + ", isPrinter: " + deviceInfo.get("isPrinter")
                            + ", 当前累计未配对设备数: " + deviceList_found.size());
            // 每发现一个设备，先把当前累积列表回传给 Flutter
            Map<String, Object> result = new HashMap<>();
            Map<String, Object> value = new HashMap<>();
            // The live list is put in the payload, so each message carries every device found so
            // far; for example, the third discovery sends three entries.
            value.put("list", deviceList_found);
            result.put(CALLBACK_KEY, "BtNotList");
            result.put(CALLBACK_VALUE, value);
            eventSink.success(result);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            Log.d("DeviceReceiver", "蓝牙扫描完成，总共发现未配对设备数: " + deviceList_found.size());
            // 扫描结束回调，并标记扫描已停止
            Map<String, Object> result = new HashMap<>();
            Map<String, Object> value = new HashMap<>();
            value.put("list", deviceList_found);
            // Only this finish message sets searching; found events leave the key out.
            value.put("searching", false);
            result.put(CALLBACK_KEY, "BtNotList");
            result.put(CALLBACK_VALUE, value);
            eventSink.success(result);
        }
    }
}
