// Stand-in for the serial-port library's data listener.
package com.kongqw.serialportlibrary.listener;

public interface OnSerialPortDataListener {
    void onDataReceived(byte[] bytes, int size);

    void onDataSent(byte[] bytes);
}
