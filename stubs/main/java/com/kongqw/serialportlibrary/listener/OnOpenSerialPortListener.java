// Stand-in for the serial-port library's open listener.
package com.kongqw.serialportlibrary.listener;

import java.io.File;

public interface OnOpenSerialPortListener {
    void onSuccess(File device);

    void onFail(File device, Status status);

    enum Status {
        OPEN_FAIL
    }
}
