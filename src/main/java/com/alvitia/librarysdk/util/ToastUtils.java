/*
 * Shows short toasts when called from any thread.
 */
package com.alvitia.librarysdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Safe from any thread: the toast is shown on the main looper.
     */
    public static void showToast(final Context context, final String msg) {
        // The toast appears only after this returns, once the main looper runs the post, so tests
        // must wait for it rather than read it at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
