// Stand-in for the UVC camera library's USB monitor: Android's UsbManager attach, detach and
// permission broadcasts drive the listener; no camera driver is opened.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jiangdg.usbcamera.XYCameraHelper;

public class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";
    private final Context context;
    private final UsbManager usbManager;
    private final XYCameraHelper.OnMyDevConnectListener listener;
    private boolean registered;

    public USBMonitor(Context context, XYCameraHelper.OnMyDevConnectListener listener) {
        this.context = context;
        this.listener = listener;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Listens for attach, detach and permission broadcasts, and reports the devices already attached.
     */
    public void register() {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        registered = true;
        // Attached devices are reported at once on the caller's thread; the library's monitor
        // finds them from its own handler about a second after register.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            listener.onAttachDev(device);
        }
    }

    /**
     * Stops listening; a second call does nothing.
     */
    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Connects at once when the app holds the permission, else asks UsbManager and connects on the grant.
     */
    public void requestPermission(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            // This connects on the caller's thread; the library's monitor posts the connection to
            // its own handler thread.
            listener.onConnectDev(device, new UsbControlBlock(device));
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                listener.onAttachDev(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                listener.onDisConnectDev(device);
                listener.onDettachDev(device);
            } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                listener.onConnectDev(device, new UsbControlBlock(device));
            }
        }
    };

    public static class UsbControlBlock {
        private final UsbDevice device;

        public UsbControlBlock(UsbDevice device) {
            this.device = device;
        }

        public UsbDevice getDevice() {
            return device;
        }
    }
}
