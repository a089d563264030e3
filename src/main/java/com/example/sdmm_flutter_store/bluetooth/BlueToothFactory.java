/*
 * Keeps one process-wide object that connects Flutter method and event channels to the Android
 * Bluetooth adapter. Callers first hand in an Activity and an event sink, then call setBluetooth
 * or initBlueTooth. These obtain the adapter and, if it is enabled, restart scanning: the old
 * receiver is dropped, a fresh DeviceReceiver gets the shared found-device list and the sink, and
 * the bonded devices are pushed to Flutter as a "BtAllList" event before discovery starts. The
 * getter methods return the btList and btFoundList snapshots. Connecting, disconnecting and
 * printing are handed to Xp365BPrinterManager.
 */
package com.example.sdmm_flutter_store.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.sdmm_flutter_store.R;
import com.example.sdmm_flutter_store.utils.BlueToothUtil;

import io.flutter.Log;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlueToothFactory {

    /**
     * Keys of the event map that findAvaliableDevice pushes: the first holds the event name
     * "BtAllList" and the second holds the payload map.
     */
    private static final String CALLBACK_KEY = "call_back_key";
    private static final String CALLBACK_VALUE = "call_back_value";

    /**
     * Set once by initActivity and cleared by unRegister; most methods return early while it is
     * null.
     */
    Activity activity;

    /**
     * Assigned only in setBluetooth, so methods that read it need setBluetooth to have run first.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * The same list object is cleared and handed to each new DeviceReceiver, and
     * androidGetNoBleList returns it, so both see one shared list.
     */
    private ArrayList<Map<String, Object>> btFoundList = new ArrayList<>();
    /**
     * Bonded devices as built by buildDeviceInfo; findAvaliableDevice rebuilds it in place.
     */
    private List<Map<String, Object>> btList = new ArrayList<>();
    /**
     * One receiver registered for both the found-device and discovery-finished actions; it is null
     * while nothing is registered.
     */
    private DeviceReceiver BtReciever;

    private EventChannel.EventSink eventSink;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile BlueToothFactory instance;

    private BlueToothFactory() {
    }

    /**
     * 统计已配对设备中被识别为“打印机类设备”的数量
     */
    private int countPrinters(List<Map<String, Object>> list) {
        int count = 0;
        for (Map<String, Object> item : list) {
            Object val = item.get("isPrinter");
            // Only a Boolean true counts, so a missing or non-Boolean "isPrinter" value is
            // skipped.
            if (val instanceof Boolean && (Boolean) val) {
                count++;
            }
        }
        return count;
    }

    /**
     * 根据 BluetoothDevice 构造设备信息并打印日志
     */
    private Map<String, Object> buildDeviceInfo(BluetoothDevice device) {
        if (device == null) {
            Log.d("BlueToothFactory", "buildDeviceInfo: device is null");
            // Returning null lets findAvaliableDevice drop the device instead of adding an
            // incomplete entry.
            return null;
        }

        String mac = device.getAddress();
        if (TextUtils.isEmpty(mac)) {
            Log.d("BlueToothFactory", "buildDeviceInfo: address is empty");
            return null;
        }

        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            name = "未知设备";
        }

        // Both stay 0 when the device reports no BluetoothClass, so Flutter always receives
        // integers.
        int deviceClass = 0;
        int majorClass = 0;
        BluetoothClass clazz = device.getBluetoothClass();
        if (clazz != null) {
            deviceClass = clazz.getDeviceClass();
            majorClass = clazz.getMajorDeviceClass();
        }

        boolean isPrinter = BlueToothUtil.isPrinterDevice(device);

        // 日志里显示完整信息
        Log.d("BlueToothFactory",
                "发现蓝牙设备 -> name: " + name +
                        ", address: " + mac +
                        ", deviceClass: " + deviceClass + " (0x" + Integer.toHexString(deviceClass) + ")" +
                        ", majorClass: " + majorClass + " (0x" + Integer.toHexString(majorClass) + ")" +
                        ", isPrinter: " + isPrinter);

        // 返回给 Flutter 侧的字段
        Map<String, Object> map = new HashMap<>();
        // Flutter reads these keys; renaming one breaks the Dart side that reads the list.
        map.put("name", name);
        map.put("address", mac);
        map.put("bluetoothClass", deviceClass);
        map.put("majorClass", majorClass);
        map.put("isPrinter", isPrinter);

        return map;
    }

    public static BlueToothFactory getInstance() {
        if (instance == null) {
            synchronized (BlueToothFactory.class) {
                if (instance == null) {
                    instance = new BlueToothFactory();
                }
            }
        }
        return instance;
    }

    public void initActivity(Activity activity) {
        // The first Activity wins, and later calls are ignored until unRegister clears it.
        if (this.activity != null) return;
        this.activity = activity;
    }

    public void initEventSink(EventChannel.EventSink sink) {
        // Same rule as initActivity: the sink is kept until unRegister clears it.
        if (this.eventSink != null) return;
        eventSink = sink;
    }

    public void initBlueTooth() {
        setBluetooth();
    }

    public void unRegister() {
        // Runs before activity is cleared because both helpers return early when activity is null.
        androidCancelBlueDiscovery();
        androidUnRegisterReceiver();
        if (eventSink != null) {
            eventSink = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (instance != null) {
            // Dropping the singleton makes the next getInstance build a fresh object with empty
            // lists.
            instance = null;
        }
    }

    public void setBluetooth() {
        if (activity == null) return;
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // getAdapter returns null on hardware without Bluetooth, so nothing further is attempted.
        if (null == bluetoothAdapter) {
            Toast.makeText(activity, "蓝牙功能损坏", Toast.LENGTH_SHORT).show();
            return;
        } else if (bluetoothAdapter.isEnabled()) {
            showBlueToothList();
            return;
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                // From API 31 the enable prompt is shown only when BLUETOOTH_CONNECT is already
                // granted; otherwise the method returns silently.
                activity.startActivityForResult(enableBtIntent, 1);
                return;
            } else {
                return;
            }
        }
    }

    public void checkBlueToothStatus(MethodChannel.Result result) {
        if (activity == null) return;
        try {
            // The reply carries the state before any enable prompt, so Flutter gets false while
            // the prompt may still turn Bluetooth on.
            result.success(bluetoothAdapter.isEnabled());
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                    activity.startActivityForResult(enableBtIntent, 1);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // Reached, for example, when setBluetooth never ran and bluetoothAdapter is null.
            result.success(false);
        }
    }

    public void androidCancelBlueDiscovery() {
        if (activity == null) return;
        try {
            // From API 31, cancelling discovery needs BLUETOOTH_SCAN, so the method requests it
            // with code 10 and does not cancel on this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 10);
                    return;
                }
            }
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
        }
    }

    public void androidUnRegisterReceiver() {
        if (activity == null || BtReciever == null) return;
        try {
            // Any exception during unregistering is swallowed, and the field is cleared either way
            // so a later call does not unregister again.
            activity.unregisterReceiver(BtReciever);
        } catch (Exception e) {
        }
        BtReciever = null;
    }

    public void androidResetBlueTooth() {
        if (activity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 10);
                return;
            }
        }
        androidCancelBlueDiscovery();
        androidUnRegisterReceiver();
        // The list is cleared before the new receiver gets it, so results from an earlier scan do
        // not mix into this one.
        btFoundList.clear();
        BtReciever = new DeviceReceiver(btFoundList, eventSink);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(BtReciever, filter);
        // One receiver registered twice, once per filter, so it gets both found-device and
        // discovery-finished broadcasts.
        activity.registerReceiver(BtReciever, filter1);
        // The bonded list is pushed before discovery starts, so Flutter sees paired devices first.
        findAvaliableDevice();
        // startDiscovery is skipped if a scan is already running.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Runs the same steps as androidResetBlueTooth and is reached from setBluetooth once the
     * adapter is enabled.
     */
    private void showBlueToothList() {
        if (activity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 10);
                return;
            }
        }
        androidCancelBlueDiscovery();
        androidUnRegisterReceiver();
        btFoundList.clear();
        BtReciever = new DeviceReceiver(btFoundList, eventSink);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(BtReciever, filter);
        activity.registerReceiver(BtReciever, filter1);
        findAvaliableDevice();
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }
    }

    private void findAvaliableDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31, getBondedDevices needs BLUETOOTH_CONNECT; without it the permission is
            // requested and btList keeps its old contents.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 10);
                return;
            }
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // The list is cleared in place rather than replaced, so btList keeps the same object.
        btList.clear();

        Log.d("BlueToothFactory", "已配对蓝牙设备数量: " + pairedDevices.size());

        // An empty bonded set still leads to an event with an empty list.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                Map<String, Object> deviceInfo = buildDeviceInfo(device);
                if (deviceInfo != null) {
                    btList.add(deviceInfo);
                }
            }
        }

        int printerCount = countPrinters(btList);
        Log.d("BlueToothFactory",
                "BtAllList 回调: 有效已配对设备数 = " + btList.size() +
                        ", 其中打印机数 = " + printerCount);

        // The event has the shape {call_back_key: "BtAllList", call_back_value: {list: [...]}}.
        // For example, three bonded devices where one has no address give a list of 2.
        Map<String, Object> callBackMap = new HashMap<>();
        Map<String, Object> printerMap = new HashMap<>();
        printerMap.put("list", btList);
        callBackMap.put(CALLBACK_KEY, "BtAllList");
        callBackMap.put(CALLBACK_VALUE, printerMap);

        // Without a sink, btList is still refreshed and can be read later through
        // androidGetAllBleList.
        if (eventSink != null) {
            eventSink.success(callBackMap);
        }
    }

    public void getAvaliableList(final MethodChannel.Result result) {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 10);
                // Flutter still gets its answer: an empty list until the permission is granted.
                result.success(Collections.singletonMap("list", list));
                return;
            }
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Each entry is a single string of the form name, newline, address; a null name
                // becomes the text "null" through string concatenation.
                list.add(device.getName() + "\n" + device.getAddress());
            }
        }
        Map<String, Object> callBackMap = new HashMap<>();
        callBackMap.put("list", list);
        result.success(callBackMap);
    }

    public void androidGetAllBleList(final MethodChannel.Result result) {
        // This returns the last btList built by findAvaliableDevice and does not query the adapter
        // again.
        Map<String, Object> callBackMap = new HashMap<>();
        callBackMap.put("list", btList);
        result.success(callBackMap);
    }

    public void androidGetNoBleList(final MethodChannel.Result result) {
        Map<String, Object> callBackMap = new HashMap<>();
        // This returns whatever the current scan has collected so far, which may be empty right
        // after a reset.
        callBackMap.put("list", btFoundList);
        result.success(callBackMap);
    }

    public void androidConnectBle(String connectKey, final MethodChannel.Result result) {
        // A null or empty key shows a toast and answers false without trying to connect.
        if (TextUtils.isEmpty(connectKey)) {
            Toast.makeText(activity, activity.getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
            result.success(false);
            return;
        }
        // The result object is passed on, so answering Flutter is left to the manager.
        Xp365BPrinterManager.getInstance().connectBluetooth(activity, connectKey, result);
    }

    public void androidDisConnectBle(final MethodChannel.Result result) {
        Xp365BPrinterManager.getInstance().disconnect(result);
    }

    public boolean androidPrintBound(Map<String, Object> order) {
        // Printing is attempted only while the manager reports a connection; otherwise a toast is
        // shown and false is returned.
        if (Xp365BPrinterManager.getInstance().isConnected()) {
            return Xp365BPrinterManager.getInstance().printBoundLabel(order);
        } else {
            Toast.makeText(activity, activity.getString(R.string.connect_first), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void androidPrintBitmap(MethodChannel.Result result, Bitmap bitmap, int sysId) {
        // When not connected this replies false at once; otherwise the result is passed to the
        // manager to answer.
        if (Xp365BPrinterManager.getInstance().isConnected()) {
            Xp365BPrinterManager.getInstance().printBitmap(bitmap, sysId, result);
        } else {
            result.success(false);
        }
    }
}
