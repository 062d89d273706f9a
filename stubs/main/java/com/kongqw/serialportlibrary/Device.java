// Stand-in for the serial-port library's Device: a tty's name and file.
package com.kongqw.serialportlibrary;

import java.io.File;

public class Device {
    private final File file;

    public Device(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public File getFile() {
        return file;
    }
}
