// Stand-in for the weighing scale on ttyS4: the far end of a socat pty pair whose other end is linked
// as DIR/ttyS4. It answers each heartbeat with an 11-byte frame of the weight it is given, and applies
// the zero, reset and calibration commands to its own state. Every command it gets is kept as hex.
package com.alvitia.librarysdk.stubs;

import com.alvitia.librarysdk.util.CodecUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScaleDevice implements Closeable {
    private static final String HEARTBEAT = "02524453412A0D";
    private static final String ZERO = "02302F3341530D";
    private static final String RESET = "02525354413A0D";
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Process socat;
    private final RandomAccessFile port;
    private volatile int load;
    private volatile int zero;
    private volatile double factor = 1;

    public ScaleDevice(File dir) throws IOException, InterruptedException {
        File end = new File(dir, "scale");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + new File(dir, "ttyS4"), "pty,raw,echo=0,link=" + end)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !(end.exists() && new File(dir, "ttyS4").exists()); i++) {
            Thread.sleep(20);
        }
        port = new RandomAccessFile(end, "rw");
        Thread reader = new Thread(this::readLoop, "scale");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Puts a load of the given grams on the pan.
     */
    public void put(int grams) {
        load = grams;
    }

    /**
     * What the scale shows: the load less the zero point, times the calibration factor.
     */
    public int shown() {
        return (int) Math.round(Math.max(0, load - zero) * factor);
    }

    /**
     * The scale's answer: 02 41 44, the weight's five hex digits (least significant first) each in the
     * low nibble of a 0x3_ byte, 41 4B 0D. No byte pair reads as 02 at an odd hex position.
     */
    public static byte[] frame(int weight) {
        byte[] frame = {0x02, 0x41, 0x44, 0, 0, 0, 0, 0, 0x41, 0x4B, 0x0D};
        for (int i = 0; i < 5; i++) {
            frame[3 + i] = (byte) (0x30 | (weight >> (4 * i) & 0xF));
        }
        return frame;
    }

    private void readLoop() {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = port.read()) >= 0) {
                if (command.size() == 0 && b != 0x02) {
                    continue;
                }
                command.write(b);
                byte[] bytes = command.toByteArray();
                // a calibration command (02 41 43 ...) has 10 bytes, every other one 7
                int length = bytes.length >= 3 && bytes[1] == 0x41 && bytes[2] == 0x43 ? 10 : 7;
                if (bytes.length == length) {
                    command.reset();
                    apply(CodecUtils.bytesToHex(bytes));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void apply(String hex) throws IOException {
        received.add(hex);
        if (hex.equals(HEARTBEAT)) {
            port.write(frame(shown()));
        } else if (hex.equals(ZERO)) {
            zero = load;
        } else if (hex.equals(RESET)) {
            zero = 0;
            factor = 1;
        } else if (hex.startsWith("024143")) {
            // the full-scale value, least significant hex digit first, one digit a byte
            int full = 0;
            for (int i = 7; i >= 3; i--) {
                full = full * 16 + Integer.parseInt(hex.substring(2 * i + 1, 2 * i + 2), 16);
            }
            if (load > zero) {
                factor = (double) full / (load - zero);
            }
        }
    }

    @Override
    public void close() throws IOException {
        socat.destroy();
        port.close();
    }
}
