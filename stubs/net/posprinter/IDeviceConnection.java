/*
 * Stand-in for the net.posprinter printer SDK: a link to one printer, which the printer classes
 * write their commands to.
 */
package net.posprinter;

public interface IDeviceConnection {
    /** Opens the link off the calling thread and reports the outcome to listener. */
    void connect(String address, IConnectListener listener);

    boolean isConnect();

    void close();

    /** Writes bytes to the printer; throws UncheckedIOException when the link fails or is closed. */
    void sendData(byte[] data);
}
