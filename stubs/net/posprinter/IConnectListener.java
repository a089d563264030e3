/*
 * Stand-in for the net.posprinter printer SDK: the outcome of a connect, code 0 when connected
 * and -1 when the connection failed; info is the address, msg a description.
 */
package net.posprinter;

public interface IConnectListener {
    void onStatus(int code, String info, String msg);
}
