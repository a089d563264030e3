/*
 * Stand-in for the net.posprinter printer SDK (not served by any registry here): init keeps the
 * application context, and createDevice gives a connection of the given type. Only type 2, a
 * classic Bluetooth printer, is made here.
 */
package net.posprinter;

import android.content.Context;

public final class POSConnect {
    public static final int DEVICE_TYPE_BLUETOOTH = 2;

    private static Context context;

    private POSConnect() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static IDeviceConnection createDevice(int deviceType) {
        if (deviceType != DEVICE_TYPE_BLUETOOTH) {
            throw new IllegalArgumentException("unsupported device type " + deviceType);
        }
        if (context == null) {
            throw new IllegalStateException("POSConnect.init was not called");
        }
        return new BluetoothConnection(context);
    }
}
