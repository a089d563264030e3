/*
 * Stand-in for the net.posprinter printer SDK: a classic Bluetooth link to a printer, an RFCOMM
 * socket on the serial port profile opened through the Android BluetoothAdapter.
 */
package net.posprinter;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.UUID;

class BluetoothConnection implements IDeviceConnection {
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private volatile BluetoothSocket socket;
    private volatile OutputStream output;

    BluetoothConnection(Context context) {
        this.context = context;
    }

    @Override
    public void connect(final String address, final IConnectListener listener) {
        new Thread(() -> {
            try {
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothSocket opened = manager.getAdapter().getRemoteDevice(address)
                        .createRfcommSocketToServiceRecord(SERIAL_PORT);
                opened.connect();
                output = opened.getOutputStream();
                socket = opened;
                listener.onStatus(0, address, "connected");
            } catch (IOException | RuntimeException e) {
                listener.onStatus(-1, address, String.valueOf(e.getMessage()));
            }
        }, "printer-connect").start();
    }

    @Override
    public boolean isConnect() {
        BluetoothSocket socket = this.socket;
        return socket != null && socket.isConnected();
    }

    @Override
    public void close() {
        BluetoothSocket socket = this.socket;
        this.socket = null;
        output = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void sendData(byte[] data) {
        OutputStream output = this.output;
        try {
            if (output == null) {
                throw new IOException("not connected");
            }
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
