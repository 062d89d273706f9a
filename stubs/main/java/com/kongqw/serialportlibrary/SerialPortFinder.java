// Stand-in for the serial-port library's finder: lists the tty* entries of the folder named by the
// system property serialport.dir (default /dev).
package com.kongqw.serialportlibrary;

import java.io.File;
import java.util.ArrayList;

public class SerialPortFinder {
    public ArrayList<Device> getDevices() {
        ArrayList<Device> devices = new ArrayList<>();
        // The library's finder reads /proc/tty/drivers rather than this folder.
        File[] files = new File(System.getProperty("serialport.dir", "/dev")).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("tty")) {
                    devices.add(new Device(file));
                }
            }
        }
        return devices;
    }
}
