// Stand-in for the UVC camera library's helper: one per process, it owns the USBMonitor.
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.USBMonitor;

public class XYCameraHelper {
    private static XYCameraHelper instance;
    private USBMonitor usbMonitor;

    public static synchronized XYCameraHelper getInstance() {
        if (instance == null) {
            instance = new XYCameraHelper();
        }
        return instance;
    }

    public void initUSBMonitor(Activity activity, OnMyDevConnectListener listener) {
        usbMonitor = new USBMonitor(activity, listener);
    }

    public void registerUSB() {
        usbMonitor.register();
    }

    public USBMonitor getUSBMonitor() {
        return usbMonitor;
    }

    /**
     * The device class that UVC cameras report (239).
     */
    public int getUsbType() {
        return UsbConstants.USB_CLASS_MISC;
    }

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock);

        void onDisConnectDev(UsbDevice device);
    }
}
