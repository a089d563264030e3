/*
 * Plays the Dart side of MainActivity's channels and checks replies, Bluetooth events, toasts,
 * speech and the bytes a connected printer receives. Each test starts with scan and connect
 * permissions granted, the adapter on, and the activity built and listening for events. Each test
 * ends by closing the printer manager and destroying the activity. Replies through the method
 * channel arrive as a one-element list, so success(x) reads as [x], while notImplemented reads as
 * null. The printer is a pipe set as the output of a shadow RFCOMM socket.
 */
package com.example.sdmm_flutter_store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.example.sdmm_flutter_store.bluetooth.Xp365BPrinterManager;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Plays the Dart side over MainActivity's channels. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Stands for "no answer yet", since null already means notImplemented.
     */
    private static final Object NO_REPLY = new Object();

    /**
     * Holds one map per event-channel message, taken from the first element of the message list;
     * list() reads call_back_key and call_back_value from it.
     */
    private final List<Map<String, Object>> events = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private DartExecutor dart;

    @Before
    public void start() {
        // Permissions and the adapter are set before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor();
        String events = MyConstant.Companion.getGET_BLUETOOTH_EVENT_CHANNEL();
        dart.setDartMessageHandler(events, (message, reply) -> this.events.add((Map<String, Object>) ((List<?>) message).get(0)));
        // "listen" triggers onListen, which gives BlueToothFactory the sink these events come
        // through.
        dart.sendFromDart(events, new MethodCall("listen", null), reply -> { });
    }

    @After
    public void stop() {
        // The printer manager is closed before the activity goes, so a link opened by a test does
        // not stay open past it.
        Xp365BPrinterManager.getInstance().close();
        controller.pause().stop().destroy();
    }

    /**
     * Sends one method call, then idles the main looper with a 10 ms sleep between rounds, for at
     * most 500 rounds. With no answer by then it returns NO_REPLY, which matches no expected
     * value.
     */
    private Object call(String method, Object arguments) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>(NO_REPLY);
        dart.sendFromDart(MyConstant.Companion.getGET_ID_VERTIFY_CHANNEL(), new MethodCall(method, arguments), reply::set);
        for (int i = 0; i < 500 && reply.get() == NO_REPLY; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply.get();
    }

    /**
     * Builds a map from alternating keys and values: map("list", x) gives {list=x}. A later
     * duplicate key overwrites an earlier one, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Makes a new shadow device on each call with the given name and class; nothing is cached
     * here.
     */
    private static BluetoothDevice device(String address, String name, int bluetoothClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(bluetoothClass));
        return device;
    }

    /**
     * Checks the event's call_back_key, then returns the "list" inside its call_back_value map.
     */
    private static List<Object> list(Map<String, Object> event, String name) {
        assertEquals(name, event.get("call_back_key"));
        return (List<Object>) ((Map<String, Object>) event.get("call_back_value")).get("list");
    }

    @Test
    public void initBlueToothSendsBondedDevicesOnce() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(
                device("DC:0D:30:00:00:01", "XP-365B", 0x0680), device("00:11:22:33:44:55", null, 0x0418))));

        // initBlueTooth answers success(null), seen here as [null].
        assertEquals(Collections.singletonList(null), call("initBlueTooth", null));

        // Exactly one event, listing both bonded devices.
        assertEquals(1, events.size());
        List<Object> list = list(events.get(0), "BtAllList");
        assertEquals(2, list.size());
        // majorClass is the class masked with 0x1F00, so 0x0680 gives 0x0600 and 0x0418 gives
        // 0x0400. A null name is reported as the placeholder text, and only the first device
        // counts as a printer.
        assertTrue(list.contains(map("name", "XP-365B", "address", "DC:0D:30:00:00:01",
                "bluetoothClass", 0x0680, "majorClass", 0x0600, "isPrinter", true)));
        assertTrue(list.contains(map("name", "未知设备", "address", "00:11:22:33:44:55",
                "bluetoothClass", 0x0418, "majorClass", 0x0400, "isPrinter", false)));
        // checkBlueToothStatus answers true because start enabled the adapter, and
        // androidGetAllBleList returns the same list the event carried.
        assertEquals(Collections.singletonList(true), call("checkBlueToothStatus", null));
        assertEquals(Collections.singletonList(map("list", list)), call("androidGetAllBleList", null));
        assertEquals(2, ((List<?>) ((Map<?, ?>) ((List<?>) call("getAvaliableList", null)).get(0)).get("list")).size());
    }

    @Test
    public void foundDeviceIsListedOnceAndBondedOnesNever() throws Exception {
        call("initBlueTooth", null);
        // androidResetBlueTooth leaves the adapter discovering.
        call("androidResetBlueTooth", null);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice found = device("66:77:88:99:AA:BB", "Label printer", 0x1F00);
        BluetoothDevice bonded = device("00:11:22:33:44:55", "Phone", 0x020C);
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        // The found device is broadcast twice and the bonded one once.
        for (BluetoothDevice device : Arrays.asList(found, found, bonded)) {
            controller.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // There are three events in all, and the last BtNotList still holds one device: the repeat
        // adds no second entry and the bonded device is left out.
        assertEquals(3, events.size());
        assertEquals(1, list(events.get(2), "BtNotList").size());
        // androidGetNoBleList returns that list and marks the found device as a printer.
        Map<?, ?> reply = (Map<?, ?>) ((List<?>) call("androidGetNoBleList", null)).get(0);
        assertEquals(true, ((Map<?, ?>) ((List<?>) reply.get("list")).get(0)).get("isPrinter"));

        // Once the receiver is unregistered, a further broadcast adds no event.
        call("androidUnRegisterReceiver", null);
        controller.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("12:34:56:78:9A:BC", "Other", 0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, events.size());
    }

    @Test
    public void withoutConnectPermissionStillAnswersAndAsksToEnableBelowAndroid12() throws Exception {
        // Connect is denied after start granted it, yet getAvaliableList still answers, here with
        // an empty list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        call("initBlueTooth", null);
        assertEquals(Collections.singletonList(map("list", Collections.emptyList())), call("getAvaliableList", null));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // SDK_INT is forced to 30 and restored in finally so that later tests see the real value.
        // With the adapter off below API 31, checkBlueToothStatus answers false and starts the
        // system request to enable Bluetooth.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            assertEquals(Collections.singletonList(false), call("checkBlueToothStatus", null));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void connectWithoutKeyFailsWithToast() throws Exception {
        // An empty connectKey fails with false and shows the con_failed toast.
        assertEquals(Collections.singletonList(false), call("androidConnectBle", map("connectKey", "")));
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());

        // Printing with no printer connected answers false with its own toast, for both
        // androidPrintBound and printLabel.
        assertEquals(Collections.singletonList(false), call("androidPrintBound", map("order", map("line1Text", "A"))));
        assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(false), call("printLabel", map("line1Text", "A")));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // An unknown method reaches the else branch and answers notImplemented, read here as null.
        assertNull(call("getMetaInfo", null));
    }

    /**
     * Sets a 65,536-byte pipe (1 << 16) as the output of a shadow RFCOMM socket. It then connects
     * through the channel and checks that App reports the link.
     */
    private PipedInputStream connectPrinter() throws Exception {
        BluetoothSocket socket = ShadowBluetoothDevice.newInstance("00:00:00:00:00:00")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        PipedInputStream printer = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(printer));
        assertEquals(Collections.singletonList(true), call("androidConnectBle", map("connectKey", "DC:0D:30:00:00:01")));
        assertTrue(App.Companion.get().isConnect());
        return printer;
    }

    /**
     * Drains only what is buffered at this moment.
     */
    private static byte[] read(PipedInputStream printer) throws Exception {
        byte[] bytes = new byte[printer.available()];
        printer.read(bytes);
        return bytes;
    }

    @Test
    public void printsOrderAsTsplLabel() throws Exception {
        PipedInputStream printer = connectPrinter();

        // The QR content "10\n24" is written as 1024, so the newline is dropped.
        assertEquals(Collections.singletonList(true), call("printLabel", map("line1Text", "Order 1024", "qrCode", "10\n24")));
        // Decoded as GBK, the encoding the Chinese text in the second print is checked in.
        String label = new String(read(printer), Charset.forName("GBK"));
        assertTrue(label, label.contains("TEXT 5,10,\"TSS24.BF2\",0,1,1,\"Order 1024\"\r\n"));
        assertTrue(label, label.contains("QRCODE 150,110,M,3,A,0,M1,S1,\"1024\"\r\n"));
        assertTrue(label, label.endsWith("PRINT 1\r\n"));

        assertEquals(Collections.singletonList(true), call("androidPrintBound", map("order", map("line2Text", "奶茶"))));
        // line2Text lands at y 37, where line1Text was at y 10, in the same font.
        assertTrue(new String(read(printer), Charset.forName("GBK")).contains(",37,\"TSS24.BF2\",0,1,1,\"奶茶\"\r\n"));

        // After disconnecting, printing answers false.
        assertEquals(Collections.singletonList(true), call("androidDisConnectBle", null));
        assertEquals(Collections.singletonList(false), call("androidPrintBound", map("order", map())));
    }

    @Test
    public void printsBitmapAsRaster() throws Exception {
        // An all-black 16 by 4 image, sent with sysId 10.
        PipedInputStream printer = connectPrinter();
        Bitmap bitmap = Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);

        assertEquals(Collections.singletonList(true), call("androidPrintBitmap", map("bitmap", BitmapUtils.Companion.bitmap2Bytes(bitmap), "sysId", 10)));
        byte[] bytes = read(printer);
        // ESC @, density 10, then GS v 0 of 350 dots (44 bytes) by 88 rows, all black, and LF.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 0x28, 0x4B, 0x02, 0x00, 0x31, 10, 0x1B, 0x61, 0, 0x1D, 0x76, 0x30, 1, 44, 0, 88, 0},
                Arrays.copyOf(bytes, 20));
        // 20 header bytes, plus 44 × 88 = 3,872 raster bytes, plus one LF gives 3,893 bytes.
        assertEquals(20 + 44 * 88 + 1, bytes.length);
        // The first raster byte is 0xFF, eight black dots in a row.
        assertEquals((byte) 0xFF, bytes[20]);
        assertEquals(0x0A, bytes[bytes.length - 1]);
    }

    @Test
    public void earlierAttemptsTimeoutLeavesNewerLinkOpen() throws Exception {
        // The latch holds the first attempt inside getSystemService until finally releases it.
        CountDownLatch stalled = new CountDownLatch(1);
        // getApplicationContext returns the wrapper itself, so switching to the application
        // context still leads to the hanging getSystemService.
        Context hanging = new ContextWrapper(controller.get()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                try {
                    stalled.await();
                } catch (InterruptedException ignored) {
                }
                return null;
            }
        };
        AtomicReference<Object> first = new AtomicReference<>(NO_REPLY);
        // Called on the manager directly, so its Result sees a plain false rather than a
        // one-element list. connectBluetooth must do this work off the calling thread, or the test
        // would hang here.
        Xp365BPrinterManager.getInstance().connectBluetooth(hanging, "DC:0D:30:00:00:01", new MethodChannel.Result() {
            public void success(Object result) {
                first.set(result);
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            public void notImplemented() {
            }
        });
        try {
            // A second, normal connect succeeds while the first is still stalled.
            connectPrinter();
            // Advancing the looper clock by 60 s lets the first attempt time out and answer false,
            // and the newer link must still be connected afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(false, first.get());
            assertTrue(Xp365BPrinterManager.getInstance().isConnected());
        } finally {
            // Releasing the latch lets the stalled thread leave getSystemService.
            stalled.countDown();
        }
    }

    @Test
    public void connectToBadAddressFails() throws Exception {
        // A malformed address fails, and a one-byte array with no printer connected makes
        // androidPrintBitmap answer false.
        assertEquals(Collections.singletonList(false), call("androidConnectBle", map("connectKey", "not an address")));
        assertEquals(Collections.singletonList(false), call("androidPrintBitmap", map("bitmap", new byte[]{1}, "sysId", 10)));
    }

    @Test
    public void speaksWithSpeedPitchAndVoice() throws Exception {
        Voice voice = new Voice("zh-cn-xiaoyan", Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        // The voice is added to the shadow so that setVoicer has it to choose.
        ShadowTextToSpeech.addVoice(voice);
        call("setSpeed", map("speed", 60));
        call("setPitch", map("pitch", 25));
        call("setVoicer", map("per", "xiaoyan"));

        assertEquals(Collections.singletonList(null), call("startSpeak", map("message", "您有新订单")));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("您有新订单", shadowOf(speech).getLastSpokenText());
        Bundle params = ReflectionHelpers.getField(speech, "mParams");
        // Both values end up doubled in the engine's params: speed 60 gives rate 120, and pitch 25
        // gives 50.
        assertEquals(120, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));
        assertEquals(voice, shadowOf(speech).getCurrentVoice());
        // The utterance is spoken at full volume, 1.0.
        assertEquals(1f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f);

        call("stopSpeak", null);
        // stopSpeak stops the engine and onDispose shuts it down; startSpeak afterwards still
        // answers [null].
        assertTrue(shadowOf(speech).isStopped());
        call("onDispose", null);
        assertTrue(shadowOf(speech).isShutdown());
        assertEquals(Collections.singletonList(null), call("startSpeak", map("message", "再见")));
    }
}
