/*
 * Runs ExampleActivity end to end under Robolectric. It points the app at a local platform server,
 * gives it a MAC and starts the activity. It then puts a load on the scale, uploads a file and
 * triggers identify with two cameras attached. Each step is confirmed by polling the activity's
 * log with await, and at the end the INFO-and-above messages are printed.
 */
package com.alvitia.example;

import static com.alvitia.librarysdk.SdkTestSupport.await;

import android.util.Log;

import com.alvitia.librarysdk.Basic.Vanz;
import com.alvitia.librarysdk.SdkTestSupport;
import com.alvitia.librarysdk.stubs.PlatformServer;
import com.alvitia.librarysdk.stubs.ScaleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs ExampleActivity against the server and scale stand-ins: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * True once any message under the activity's tag starts with the given text, e.g. "weighing
     * 650" after the load.
     */
    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void run() throws Exception {
        // Both resources close when the block ends, even when an await times out.
        try (ScaleDevice scale = new ScaleDevice(SdkTestSupport.freshSdk()); PlatformServer server = new PlatformServer()) {
            // Server and MAC must be set before setup, because onCreate calls Vanz.init, which
            // starts registering at once.
            SdkTestSupport.pointAt(RuntimeEnvironment.getApplication(), server);
            SdkTestSupport.setMac(RuntimeEnvironment.getApplication(), SdkTestSupport.MAC);
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            await("the group and server choices", () -> logged("groups") && logged("servers"));

            scale.put(650);
            await("the load", () -> logged("weighing 650"));

            File file = File.createTempFile("example", ".txt");
            Files.writeString(file.toPath(), "a small file");
            Vanz.getInstance().Upload(file.getPath(), true);
            // The upload reports through a toast posted to the main looper, so the test waits for
            // any toast to appear.
            await("the upload", () -> ShadowToast.getTextOfLatestToast() != null);
            Log.i(ExampleActivity.TAG, "upload toast: " + ShadowToast.getTextOfLatestToast());

            // The first camera attached becomes the left one and the second the right one, as
            // CameraTest checks.
            SdkTestSupport.attachCamera(activity, "/dev/bus/usb/001/002");
            SdkTestSupport.attachCamera(activity, "/dev/bus/usb/001/003");
            SdkTestSupport.idle(500);
            activity.camerView.TaskIdentify();
            await("the identify broadcast", () -> logged("identified"));
        }
        // Only INFO and above are printed, which leaves out the verbose raw weight and scale data
        // lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            if (item.type >= Log.INFO) {
                System.out.println(item.msg);
            }
        }
    }
}
