/*
 * Tests call freshSdk, setMac and pointAt before the SDK is first obtained, then drive it with
 * await and idle. Those two step Robolectric's main-looper clock while other threads, such as a
 * serial reader, run in real time. attachCamera makes UsbManager report a device whose permission
 * is already held. Events turns each SDK callback into a line of text appended to a list that the
 * test thread reads.
 */
package com.alvitia.librarysdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alvitia.librarysdk.Basic.OnVanzCallBack;
import com.alvitia.librarysdk.Basic.Vanz;
import com.alvitia.librarysdk.constants.AppConstants;
import com.alvitia.librarysdk.core.HttpClient;
import com.alvitia.librarysdk.stubs.PlatformServer;
import com.alvitia.librarysdk.util.PrefsStore;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh SDK (its singletons outlive a Robolectric test), the Wi-Fi MAC, the
 * settings that point the SDK at the server stand-in, and a wait that runs the main looper.
 */
public class SdkTestSupport {
    public static final String MAC = "aa:bb:cc:00:00:01";

    /**
     * Forgets the SDK's singletons and points the serial port finder at an empty folder of its own.
     */
    public static File freshSdk() throws Exception {
        // Clearing both static instance fields makes the next getInstance build new objects, so no
        // state from an earlier test carries over; the strings must match the SDK's field names.
        ReflectionHelpers.setStaticField(Vanz.class, "instance", null);
        ReflectionHelpers.setStaticField(HttpClient.class, "instance", null);
        File serialDir = Files.createTempDirectory("serial").toFile();
        // SerialPortFinder reads this property, so the SDK sees only the tty files a test puts in
        // this folder, as ScaleDevice does with it.
        System.setProperty("serialport.dir", serialDir.getPath());
        return serialDir;
    }

    public static void setMac(Context context, String mac) {
        // The WifiInfo becomes the WifiManager's connection info, so code that reads the MAC
        // through getConnectionInfo sees this value.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    public static void pointAt(Context context, PlatformServer server) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        // These two prefixes are the ones PlatformServer routes: /tjpsc for the platform API and
        // /sts for credentials.
        prefs.put(AppConstants.KEY_SERVER_ADDRESS, server.url() + "/tjpsc");
        prefs.put(AppConstants.KEY_OSS_AUTH_URL, server.url() + "/sts");
    }

    /**
     * Plugs in a UVC camera (class 239) that the app may use, as UsbManager announces it.
     */
    public static void attachCamera(Context context, String name) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        // UsbDevice has no public setters, so its fields are set by reflection; 239 matches what
        // XYCameraHelper.getUsbType returns.
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mClass", 239);
        // The device is added with permission held, so USBMonitor.requestPermission connects at
        // once without waiting for a grant broadcast.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Robolectric delivers the broadcast on the main looper, so idling here lets receivers see
        // the attach before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until done holds; fails after 20 s.
     */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The limit is wall-clock time, but each pass moves the looper clock 100 ms and sleeps
        // only 10 ms, so posted delays run about ten times faster than real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper for about the given real time.
     */
    public static void idle(long millis) throws InterruptedException {
        // Each pass takes about 10 ms of real time, so idle(300) moves the looper clock by roughly
        // 3 s.
        long end = System.currentTimeMillis() + millis;
        await("the time to pass", () -> System.currentTimeMillis() >= end);
    }

    /**
     * Keeps each callback as text: "registered", "err 1000", "initialize", "wight 500", "weighing 500", "hex ...".
     */
    public static class Events implements OnVanzCallBack {
        /**
         * Copy-on-write lets the test thread read the list while callbacks append to it from other
         * threads.
         */
        public final List<String> list = new CopyOnWriteArrayList<>();

        @Override
        public void onRegistered() {
            list.add("registered");
        }

        @Override
        public void onRegistErr(int code) {
            list.add("err " + code);
        }

        @Override
        public void Initialize() {
            list.add("initialize");
        }

        @Override
        public void getWight(int wight) {
            list.add("wight " + wight);
        }

        @Override
        public void onWeighing(int wight) {
            list.add("weighing " + wight);
        }

        @Override
        public void sedHex(String data) {
            list.add("hex " + data);
        }
    }
}
