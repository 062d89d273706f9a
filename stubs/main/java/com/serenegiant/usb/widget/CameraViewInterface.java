// Stand-in for the UVC camera library's view interface; no camera is driven here.
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {
    void setCallback(Callback callback);

    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }
}
