// Stand-in for the UVC camera library's camera handler: only its capture listener is used here.
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {
    public interface OnCaptureListener {
        void onCaptureResult(String picPath);
    }
}
