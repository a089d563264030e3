/*
 * The start example: runs MainActivity under Robolectric as the Android host and plays the Dart
 * side from a JSON file (the "calls" system property, example/calls.json by default). "setup"
 * may grant permissions, switch Bluetooth on and add bonded devices; each step of "calls" is a
 * method call ({"method", "arguments"}) or a nearby device found by discovery ({"found"}). A
 * device is {"address", "name", "class"}; an argument {"png": [width, height]} becomes the bytes
 * of a black PNG image. Every reply, event, toast, spoken text and byte sent to the printer is
 * printed (at most 256 bytes a step).
 */
package com.example.sdmm_flutter_store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs under Robolectric, so MainActivity, the Bluetooth, toast and text-to-speech shadows and the
 * main looper all exist inside a plain JVM run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Marks that nothing has come back yet. It can't be null, because a null reply is printed as
     * not implemented, so settle's wait needs a value that no reply can equal.
     */
    private static final Object NO_REPLY = new Object();

    /**
     * Holds one BluetoothDevice per address, shared by setup and found steps, so a later step with
     * the same address updates the object the app already holds.
     */
    private final Map<String, BluetoothDevice> devices = new HashMap<>();
    /**
     * Read end of the printer pipe. It stays null unless setup asks for a printer, and while it is
     * null settle prints nothing for it.
     */
    private InputStream printer;
    /**
     * How many toasts have been printed so far. settle prints only when the shadow's count grows
     * past it, and then only the latest text.
     */
    private int toasts;
    /**
     * Last spoken text printed. The same text spoken again in the next step is not printed a
     * second time.
     */
    private String spoken;

    @Test
    public void start() throws Exception {
        // The whole file is decoded as UTF-8 and parsed as one JSON object, so malformed JSON
        // stops the run before the activity is built.
        JSONObject script = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));
        // Setup comes first, so permissions, adapter state, bonded devices and the printer pipe
        // are in place before configureFlutterEngine hands the activity to the factories.
        setUp(script.optJSONObject("setup"));

        // setup() drives create, start and resume, which runs configureFlutterEngine and registers
        // both channel handlers.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = controller.get().getFlutterEngine().getDartExecutor();
        // The handler is set before "listen" is sent, so any event the app emits once it holds the
        // sink reaches this print.
        dart.setDartMessageHandler(MyConstant.Companion.getGET_BLUETOOTH_EVENT_CHANNEL(),
                (message, reply) -> System.out.println("event: " + message));
        // "listen" makes the EventChannel call onListen, which gives BlueToothFactory its sink;
        // until then events have no way out.
        dart.sendFromDart(MyConstant.Companion.getGET_BLUETOOTH_EVENT_CHANNEL(), new MethodCall("listen", null), reply -> { });

        JSONArray calls = script.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject step = calls.getJSONObject(i);
            // A "found" step sends no method call, only the discovery broadcast, and has no reply
            // to wait for.
            if (step.has("found")) {
                BluetoothDevice device = device(step.getJSONObject("found"));
                System.out.println("found: " + device.getAddress());
                // The app sees this only if it has a receiver registered for ACTION_FOUND at that
                // moment.
                controller.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                // A null reference is never NO_REPLY, so settle skips its wait loop, idles once
                // and prints what came out.
                settle(new AtomicReference<>(null));
                continue;
            }
            // A missing "arguments" key gives null from opt, which value returns unchanged. The
            // call then goes out with no arguments, and the "->" line shows only the method name.
            Object arguments = value(step.opt("arguments"));
            System.out.println("-> " + step.getString("method") + (arguments == null ? "" : " " + arguments));
            // Starting at NO_REPLY lets settle wait until the handler answers through reply::set.
            AtomicReference<Object> reply = new AtomicReference<>(NO_REPLY);
            dart.sendFromDart(MyConstant.Companion.getGET_ID_VERTIFY_CHANNEL(),
                    new MethodCall(step.getString("method"), arguments), reply::set);
            settle(reply);
            // There are three outcomes: no answer within settle's wait, a null answer printed as
            // not implemented, or the answer itself.
            System.out.println("<- " + (reply.get() == NO_REPLY ? "no reply" : reply.get() == null ? "not implemented" : reply.get()));
        }
        // Destroying the activity runs MainActivity.onDestroy, which unregisters Bluetooth and
        // disposes speech. Nothing it triggers is printed, since settle is not called again.
        controller.pause().stop().destroy();
        System.out.println("destroyed");
    }

    /**
     * Applies the optional "setup" object to the Robolectric application and the default adapter;
     * every key in it is optional.
     */
    private void setUp(JSONObject setup) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no setup, permissions, adapter state and bonded devices keep Robolectric's
        // defaults, and printer stays null.
        if (setup == null) {
            return;
        }
        JSONArray grant = setup.optJSONArray("grant");
        // Each entry is a permission name, granted to the application as it stands.
        for (int i = 0; grant != null && i < grant.length(); i++) {
            shadowOf(app).grantPermissions(grant.getString(i));
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // optBoolean gives false for a missing key, so Bluetooth is off unless "bluetoothOn" is
        // true.
        shadowOf(adapter).setEnabled(setup.optBoolean("bluetoothOn"));
        Set<BluetoothDevice> bonded = new HashSet<>();
        JSONArray list = setup.optJSONArray("bonded");
        // Each listed device is marked bonded, and the set then replaces the adapter's bonded
        // devices. An address listed twice yields the same cached object, so it appears once.
        for (int i = 0; list != null && i < list.length(); i++) {
            BluetoothDevice device = device(list.getJSONObject(i));
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        if (setup.optBoolean("printer")) {
            // Robolectric hands every device the same socket: the printer's end of it is read here.
            shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
            BluetoothSocket socket = ShadowBluetoothDevice.newInstance("00:00:00:00:00:00")
                    .createRfcommSocketToServiceRecord(UUID.randomUUID());
            // The pipe holds 1 << 20 = 1,048,576 bytes; a writer that fills it waits until settle
            // drains it.
            PipedInputStream sink = new PipedInputStream(1 << 20);
            shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
            printer = sink;
        }
    }

    /**
     * Returns the cached device for the address, or makes and caches a new one. It then rewrites
     * the device's name and, if given, its class on every call.
     */
    private BluetoothDevice device(JSONObject json) throws Exception {
        String address = json.getString("address");
        BluetoothDevice device = devices.get(address);
        if (device == null) {
            device = ShadowBluetoothDevice.newInstance(address);
            devices.put(address, device);
        }
        // A step without "name" sets the name to null, clearing a name given earlier for that
        // address.
        shadowOf(device).setName(json.optString("name", null));
        // "class" is applied only when present, so a step that omits it keeps whatever class an
        // earlier step set.
        if (json.has("class")) {
            shadowOf(device).setBluetoothClass(new BluetoothClass(json.getInt("class")));
        }
        return device;
    }

    /** Runs the main looper until the reply is in (at most 5 s), then prints what else came out. */
    private void settle(AtomicReference<Object> reply) throws Exception {
        // Sleeping between idles lets work on other threads finish and post back to the main
        // looper. The loop stops as soon as reply.set replaces NO_REPLY.
        for (int i = 0; i < 500 && reply.get() == NO_REPLY; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the answer runs whatever the answer posted, such as toasts and
        // events, before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // This is null when the app never created a TextToSpeech, and then nothing is printed as
        // spoken.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        String text = speech == null ? null : shadowOf(speech).getLastSpokenText();
        if (text != null && !text.equals(spoken)) {
            spoken = text;
            System.out.println("spoken: " + text);
        }
        if (printer != null && printer.available() > 0) {
            // Reads only what is buffered now; bytes written after this show up in the next step's
            // output.
            byte[] bytes = new byte[printer.available()];
            printer.read(bytes);
            StringBuilder shown = new StringBuilder();
            // Newline and printable ASCII 0x20 to 0x7E show as characters, and all other bytes as
            // \xNN. For example, 0x1B gives \x1B, while a negative byte such as 0xFF fails the
            // range test and, masked with 0xFF, gives \xFF.
            for (int i = 0; i < Math.min(bytes.length, 256); i++) {
                byte b = bytes[i];
                shown.append(b == '\n' || (b >= 0x20 && b < 0x7F) ? String.valueOf((char) b) : String.format("\\x%02X", b & 0xFF));
            }
            // Dropping the escaped carriage returns makes CR LF line ends print as plain lines.
            // Past 256 bytes, the full byte count is appended.
            System.out.println("printer:\n" + shown.toString().replace("\\x0D", "")
                    + (bytes.length > 256 ? "... (" + bytes.length + " bytes)" : ""));
        }
    }

    /**
     * Turns parsed JSON into the maps, lists and plain values that a MethodCall carries, recursing
     * through objects and arrays.
     */
    private static Object value(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // A "png" object becomes image bytes, and any other keys beside it are ignored. For
            // example, {"png": [16, 4]} yields a 16 by 4 black ARGB_8888 bitmap run through
            // BitmapUtils.bitmap2Bytes.
            if (object.has("png")) {
                JSONArray size = object.getJSONArray("png");
                Bitmap bitmap = Bitmap.createBitmap(size.getInt(0), size.getInt(1), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.BLACK);
                return BitmapUtils.Companion.bitmap2Bytes(bitmap);
            }
            // A HashMap loses key order, which does no harm because the handler reads arguments by
            // name.
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(value(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; strings, numbers and booleans pass through as
        // org.json parsed them.
        return json == JSONObject.NULL ? null : json;
    }
}
