// Stand-in for the serial-port library's manager: real I/O on a tty. Open sets raw mode and the baud
// with stty, a thread reads and hands each chunk on at its exact length, sendBytes writes.
package com.kongqw.serialportlibrary;

import com.kongqw.serialportlibrary.listener.OnOpenSerialPortListener;
import com.kongqw.serialportlibrary.listener.OnSerialPortDataListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class SerialPortManager {
    private OnOpenSerialPortListener openListener;
    private OnSerialPortDataListener dataListener;
    private RandomAccessFile port;

    public void setOnOpenSerialPortListener(OnOpenSerialPortListener listener) {
        openListener = listener;
    }

    public void setOnSerialPortDataListener(OnSerialPortDataListener listener) {
        dataListener = listener;
    }

    public boolean openSerialPort(File device, int baudRate) {
        try {
            Process stty = new ProcessBuilder("stty", "-F", device.getPath(), "raw", "-echo", String.valueOf(baudRate))
                    .redirectErrorStream(true).start();
            if (stty.waitFor() != 0) {
                throw new IOException("stty failed on " + device);
            }
            port = new RandomAccessFile(device, "rw");
        } catch (IOException | InterruptedException e) {
            if (openListener != null) {
                openListener.onFail(device, OnOpenSerialPortListener.Status.OPEN_FAIL);
            }
            return false;
        }
        Thread reader = new Thread(this::readLoop, "serial-" + device.getName());
        reader.setDaemon(true);
        reader.start();
        if (openListener != null) {
            openListener.onSuccess(device);
        }
        return true;
    }

    private void readLoop() {
        byte[] buffer = new byte[256];
        try {
            int size;
            while ((size = port.read(buffer)) > 0) {
                if (dataListener != null) {
                    dataListener.onDataReceived(Arrays.copyOf(buffer, size), size);
                }
            }
        } catch (IOException e) {
            // the far end is gone
        }
    }

    public boolean sendBytes(byte[] bytes) {
        try {
            port.write(bytes);
        } catch (IOException e) {
            return false;
        }
        if (dataListener != null) {
            dataListener.onDataSent(bytes);
        }
        return true;
    }
}
