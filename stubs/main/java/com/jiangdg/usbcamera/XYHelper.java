// Stand-in for the UVC camera library's per-camera helper: keeps the device name, the request flag
// and whether the camera is open; no video is drawn. A capture writes a test frame of four solid
// blocks (red, green, blue, white: a warp shows) as a JPEG and answers on a worker thread.
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class XYHelper {
    private static final int[] BLOCKS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
    private String deviceName;
    private boolean request;
    private boolean opened;

    public XYHelper(Activity activity, CameraViewInterface view) {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isRequest() {
        return request;
    }

    public void setRequest(boolean request) {
        this.request = request;
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void openAndPreview(USBMonitor.UsbControlBlock ctrlBlock) {
        opened = true;
        request = true;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void closeCamera() {
        opened = false;
    }

    public void capturePicture(final String path, final AbstractUVCCameraHandler.OnCaptureListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = 640, height = 480;
                int[] pixels = new int[width * height];
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = BLOCKS[(i / width >= height / 2 ? 2 : 0) + (i % width >= width / 2 ? 1 : 0)];
                }
                try (FileOutputStream out = new FileOutputStream(path)) {
                    Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                listener.onCaptureResult(path);
            }
        }).start();
    }
}
