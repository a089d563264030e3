/*
 * Keeps one process-wide Bluetooth connection to a label printer and drives it with two command
 * sets over that same link: TSPL for text-and-QR labels and ESC/POS for bitmaps. connectBluetooth
 * has to succeed before any print call, since every print method first checks isConnected and
 * answers false otherwise. close tears down the connection and both printer objects and clears the
 * app's connection flag, and each new connect attempt calls it first. Results go back to Flutter
 * through MethodChannel.Result, except printBoundLabel, which returns a boolean. Label parameters
 * arrive as loosely typed maps and are read through tolerant getters with defaults.
 */
package com.example.sdmm_flutter_store.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.sdmm_flutter_store.App;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.posprinter.IConnectListener;
import net.posprinter.IDeviceConnection;
import net.posprinter.POSConnect;
import net.posprinter.POSPrinter;
import net.posprinter.TSPLPrinter;

public class Xp365BPrinterManager {

    /**
     * How long connectBluetooth waits for a deciding status callback before it closes the link and
     * replies false.
     */
    private static final long METHOD_TIMEOUT_MS = 60000L;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile Xp365BPrinterManager instance;

    /**
     * The connection and both printers are set together in connectBluetooth and cleared together
     * in close. The print methods also rebuild a missing printer from this connection.
     */
    private IDeviceConnection connection;
    private TSPLPrinter printer;
    private POSPrinter posPrinter;
    /**
     * Runs the connect timeout and moves replies onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Xp365BPrinterManager() {
    }

    public static Xp365BPrinterManager getInstance() {
        if (instance == null) {
            synchronized (Xp365BPrinterManager.class) {
                if (instance == null) {
                    instance = new Xp365BPrinterManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 POSConnect，传入 ApplicationContext。
     */
    public void init(Context context) {
        POSConnect.init(context.getApplicationContext());
    }

    /**
     * 当前是否已经连接打印机。
     */
    public boolean isConnected() {
        // The field is read once into a local, so a concurrent close cannot null it between the
        // null check and isConnect.
        IDeviceConnection connection = this.connection;
        return connection != null && connection.isConnect();
    }

    /**
     * 使用传统蓝牙（经典蓝牙）连接打印机。
     */
    public void connectBluetooth(Context context, String address, MethodChannel.Result result) {
        // POSConnect is initialised on every connect attempt. An empty address replies false
        // before any existing connection is touched.
        init(context);
        if (TextUtils.isEmpty(address)) {
            result.success(false);
            return;
        }
        // Any earlier connection is dropped first, so only one printer link exists at a time.
        close();
        connection = POSConnect.createDevice(POSConnect.DEVICE_TYPE_BLUETOOTH);
        final IDeviceConnection attempt = connection;
        // Guards the single reply, since a Result may only be answered once. Whichever of the
        // timeout, the status callback or a thrown exception flips the flag first answers Flutter,
        // and the later ones do nothing.
        final AtomicBoolean hasReplied = new AtomicBoolean(false);
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (hasReplied.compareAndSet(false, true)) {
                    // A newer attempt may own the link by now; only this attempt's own is closed.
                    if (connection == attempt) {
                        close();
                        App.Companion.get().setConnect(false);
                    }
                    result.success(false);
                }
            }
        };
        // If no deciding status arrives within 60 seconds, the timeout closes the link and replies
        // false. Status codes other than the ones handled below never cancel it.
        mainHandler.postDelayed(timeoutRunnable, METHOD_TIMEOUT_MS);

        try {
            // 连接并绑定状态回调，0 为连接成功，-1 / 4 为连接失败或中断
            connection.connect(address, new IConnectListener() {
                @Override
                public void onStatus(int code, String info, String msg) {
                    // Both printer wrappers are built on the new connection before the reply, so
                    // print calls made after a true reply find them ready. A success after the
                    // timeout has replied false changes nothing.
                    if (code == 0) {
                        if (hasReplied.compareAndSet(false, true)) {
                            printer = new TSPLPrinter(connection);
                            posPrinter = new POSPrinter(connection);
                            App.Companion.get().setConnect(true);
                            mainHandler.removeCallbacks(timeoutRunnable);
                            successOnMain(result, true);
                        }
                    } else if (code == -1 || code == 4) {
                        App.Companion.get().setConnect(false);
                        if (hasReplied.compareAndSet(false, true)) {
                            mainHandler.removeCallbacks(timeoutRunnable);
                            successOnMain(result, false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (hasReplied.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeoutRunnable);
                close();
                App.Companion.get().setConnect(false);
                successOnMain(result, false);
            }
        }
    }

    /**
     * The connect listener may run off the main thread. This replies directly when already on the
     * main looper and otherwise posts the reply there.
     */
    private void successOnMain(final MethodChannel.Result result, final Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            result.success(value);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(value);
            }
        });
    }

    public void close() {
        // Errors while closing are swallowed, so the fields are always reset and the flag cleared,
        // even for a half-open link.
        try {
            IDeviceConnection connection = this.connection;
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ignored) {
        }
        printer = null;
        posPrinter = null;
        connection = null;
        App.Companion.get().setConnect(false);
    }

    /**
     * Always replies true, whether or not a printer was connected.
     */
    public void disconnect(MethodChannel.Result result) {
        close();
        result.success(true);
    }

    /**
     * 使用 TSPL 指令打印标签。
     */
    public void printLabel(Map<String, Object> args, MethodChannel.Result result) {
        if (!isConnected()) {
            result.success(false);
            return;
        }

        try {
            // Rebuilt from the current connection if missing; the isConnected check above
            // guarantees the connection is non-null.
            if (printer == null) {
                printer = new TSPLPrinter(connection);
            }

            String text = getString(args, "line1Text", "");
            String secondText = getString(args, "line2Text", "");
            String thirdText = getString(args, "line3Text", "");
            String qrCode = getString(args, "qrCode", "");
            String fontType = getString(args, "font", "TSS24.BF2");

            // Each parameter falls back to its default when absent or unparseable. With all
            // defaults this gives a 37 by 30 mm label with a 2 mm gap.
            double width = getDouble(args, "widthMm", 37);
            double height = getDouble(args, "heightMm", 30);
            double gap = getDouble(args, "gapMm", 2);
            double speed = getDouble(args, "speed", 5);
            int density = getInt(args, "density", 10);
            int textX = getInt(args, "textX", 5);
            int firstTextY = getInt(args, "firstTextY", 10);
            int textLineHeight = getInt(args, "textLineHeight", 27);
            int qrX = getInt(args, "qrX", 150);
            int qrY = getInt(args, "qrY", 110);
            int qrCellWidth = getInt(args, "qrCellWidth", 3);

            printer.sizeMm(width, height)
                    .gapMm(gap, 0)
                    .speed(speed)
                    .density(density)
                    .direction(0)
                    .reference(0, 0)
                    .cls();

            int currentY = firstTextY;
            if (!TextUtils.isEmpty(text)) {
                printer.text(textX, currentY, fontType, 0, 1, 1, text);
            }

            if (!TextUtils.isEmpty(secondText)) {
                currentY += textLineHeight;
                printer.text(textX, currentY, fontType, 0, 1, 1, secondText);
            }

            if (!TextUtils.isEmpty(thirdText)) {
                currentY += textLineHeight;
                printer.text(textX, currentY, fontType, 0, 1, 1, thirdText);
            }

            if (!TextUtils.isEmpty(qrCode)) {
                // Newlines are stripped from the QR content, and an empty qrCode prints no code.
                printer.qrcode(qrX, qrY, "M", qrCellWidth, "A", 0, "M1", "S1", qrCode.replace("\n", ""));
            }

            // Any failure from the printer library or the arguments ends in a false reply instead
            // of an exception reaching Flutter.
            printer.print(1);
            result.success(true);
        } catch (Exception e) {
            result.success(false);
        }
    }

    /**
     * 使用当前已连接的打印机打印标签，返回是否成功。
     */
    public boolean printBoundLabel(Map<String, Object> args) {
        // Serves callers that have no MethodChannel.Result, and any exception while building or
        // sending the label becomes false.
        if (!isConnected()) {
            return false;
        }
        try {
            printLabelInternal(args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void printLabelInternal(Map<String, Object> args) {
        if (printer == null) {
            printer = new TSPLPrinter(connection);
        }

        String firstText = getString(args, "line1Text", "");
        String secondText = getString(args, "line2Text", "");
        String thirdText = getString(args, "line3Text", "");
        String qrCode = getString(args, "qrCode", "");

        printTsplLabel(firstText, secondText, thirdText, qrCode);
    }

    private void printTsplLabel(String firstText, String secondText, String thirdText, String qrCode) {
        // Uses a fixed layout matching printLabel's defaults, except that speed, density and
        // reference are not sent and the QR code is always printed, even with empty content.
        printer.sizeMm(37, 30)
                .gapMm(2, 0)
                .cls()
                .direction(0);

        int currentY = 10;
        if (!TextUtils.isEmpty(firstText)) {
            printer.text(5, currentY, "TSS24.BF2", 0, 1, 1, firstText);
        }

        if (!TextUtils.isEmpty(secondText)) {
            currentY += 27;
            printer.text(5, currentY, "TSS24.BF2", 0, 1, 1, secondText);
        }

        if (!TextUtils.isEmpty(thirdText)) {
            currentY += 27;
            printer.text(5, currentY, "TSS24.BF2", 0, 1, 1, thirdText);
        }

        printer.qrcode(150, 110, "M", 3, "A", 0, "M1", "S1", qrCode.replace("\n", ""));
        printer.print(1);
    }

    /**
     * 使用 ESC/POS 指令打印位图。
     */
    public void printBitmap(Bitmap bitmap, int density, MethodChannel.Result result) {
        // A null bitmap or a missing link replies false without sending anything.
        if (!isConnected() || bitmap == null) {
            result.success(false);
            return;
        }

        try {
            if (posPrinter == null) {
                posPrinter = new POSPrinter(connection);
            }

            posPrinter.initializePrinter();
            // The int is cast to a byte, so only its low 8 bits reach the printer; for example,
            // 300 becomes 44.
            posPrinter.setDensity((byte) density);

            // 按 100 像素高度分段打印
            List<Bitmap> bitmapList = splitBitmap(bitmap, 100);
            // Slices are sent from top to bottom, and a single line feed follows the last one.
            for (Bitmap item : bitmapList) {
                posPrinter.printBitmap(item, 0, 1, 350);
            }
            posPrinter.feedLine();

            result.success(true);
        } catch (Exception e) {
            result.success(false);
        }
    }

    private List<Bitmap> splitBitmap(Bitmap bitmap, int sliceHeight) {
        List<Bitmap> bitmapList = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Cuts the image into full-width horizontal strips, with the last strip taking the
        // remainder. For example, a 250-pixel-high bitmap gives strips of 100, 100 and 50 rows,
        // and a zero-height one gives an empty list.
        for (int startY = 0; startY < height; startY += sliceHeight) {
            int currentHeight = Math.min(sliceHeight, height - startY);
            Bitmap sliceBitmap = Bitmap.createBitmap(bitmap, 0, startY, width, currentHeight);
            bitmapList.add(sliceBitmap);
        }
        return bitmapList;
    }

    private String getString(Map<String, Object> args, String key, String defaultValue) {
        // A null map or a missing key yields the default, and any other value is turned into text,
        // so the number 12 becomes "12".
        Object value = args == null ? null : args.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    private int getInt(Map<String, Object> args, String key, int defaultValue) {
        Object value = args == null ? null : args.get(key);
        // Numbers are truncated, so 3.7 becomes 3. Other values are parsed as text, and text such
        // as "3.5" fails to parse and falls back to the default.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    private double getDouble(Map<String, Object> args, String key, double defaultValue) {
        Object value = args == null ? null : args.get(key);
        // Follows the same rules as getInt but keeps fractions, so the text "2.5" parses to 2.5.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(String.valueOf(value));
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }
}
