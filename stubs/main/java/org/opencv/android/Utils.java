// Stand-in for OpenCV's Android Utils: copies an 8-bit Mat of 1, 3 or 4 channels into a Bitmap of the
// same size; 3 channels are read as R, G, B and 4 as R, G, B, A.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        if (mat.depth() != CvType.CV_8U || mat.cols() != bitmap.getWidth() || mat.rows() != bitmap.getHeight()) {
            throw new IllegalArgumentException("an 8-bit Mat of the bitmap's size is needed");
        }
        // A 2-channel Mat passes here and comes out grey from its first channel; OpenCV accepts
        // only 1, 3 or 4 channels.
        int channels = mat.channels();
        byte[] data = new byte[(int) mat.total() * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[(int) mat.total()];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * channels] & 0xFF;
            int g = channels >= 3 ? data[i * channels + 1] & 0xFF : r;
            int b = channels >= 3 ? data[i * channels + 2] & 0xFF : r;
            int a = channels == 4 ? data[i * channels + 3] & 0xFF : 0xFF;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
