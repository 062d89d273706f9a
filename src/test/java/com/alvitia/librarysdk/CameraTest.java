/*
 * Tests the SDK's camera view, uploads, identify and image correction under Robolectric, against
 * the platform server and scale device classes. Each test gets a fresh SDK and scale and points
 * the app at a new server. start registers the device and waits until the group and server lists
 * have loaded. cameraView puts a CamerView on screen in a new activity, records its callbacks in
 * viewEvents, then attaches USB cameras in the given order.
 */
package com.alvitia.librarysdk;

import static com.alvitia.librarysdk.SdkTestSupport.MAC;
import static com.alvitia.librarysdk.SdkTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.TextureView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvitia.librarysdk.Basic.Vanz;
import com.alvitia.librarysdk.Basic.VanzInterface;
import com.alvitia.librarysdk.Modules.CamerView;
import com.alvitia.librarysdk.constants.AppConstants;
import com.alvitia.librarysdk.core.SettlementManager;
import com.alvitia.librarysdk.stubs.PlatformServer;
import com.alvitia.librarysdk.stubs.ScaleDevice;
import com.jiangdg.usbcamera.XYHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Records listener callbacks as strings such as "registered" or "weighing 620", which the
     * awaits look for.
     */
    private final SdkTestSupport.Events events = new SdkTestSupport.Events();
    /**
     * A thread-safe list, so callbacks can append while the test polls it.
     */
    private final List<String> viewEvents = new CopyOnWriteArrayList<>();
    private Application app;
    private PlatformServer server;
    private ScaleDevice scale;
    private Vanz vanz;

    @Before
    public void setUp() throws Exception {
        // freshSdk runs before anything else in the test, and start later calls Vanz.getInstance
        // after it.
        scale = new ScaleDevice(SdkTestSupport.freshSdk());
        app = RuntimeEnvironment.getApplication();
        server = new PlatformServer();
        // Done before any init, so registration and every later request go to this test's server.
        SdkTestSupport.pointAt(app, server);
    }

    @After
    public void tearDown() throws Exception {
        scale.close();
        server.close();
    }

    /**
     * Sets the MAC before init, because registration needs a readable MAC or it fails with error
     * 1000. It then waits for "registered" and for both lists, because the camera and identify
     * paths use the loaded group and server settings.
     */
    private void start(String mac) throws Exception {
        SdkTestSupport.setMac(app, mac);
        vanz = Vanz.getInstance();
        vanz.setOnVanzListener(events);
        vanz.init(app);
        await("registration", () -> events.list.contains("registered"));
        // One-element arrays let the lambdas set flags, since captured locals must be effectively
        // final.
        boolean[] filled = {false, false};
        vanz.getGruopData((names, index) -> filled[0] = true);
        vanz.getRescSerData((names, index) -> filled[1] = true);
        await("the groups and servers", () -> filled[0] && filled[1]);
    }

    private CamerView cameraView(String... attached) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CamerView view = new CamerView(activity);
        view.setCallback(new VanzInterface.VanzCallback() {
            @Override
            public void onViewReady(String result) {
                viewEvents.add("ready " + result);
            }

            @Override
            public void onViewPasue(String result) {
                viewEvents.add("pause " + result);
            }

            @Override
            public void onViewStart(String result) {
                viewEvents.add("start " + result);
            }

            @Override
            public void onViewError(int code) {
                viewEvents.add("error " + code);
            }
        });
        // The view goes on screen before the cameras attach, because once off screen it stops
        // following USB events, as the second camera test shows.
        activity.setContentView(view);
        for (String name : attached) {
            SdkTestSupport.attachCamera(app, name);
        }
        return view;
    }

    @Test
    public void uploadsPutTheFileUnderItsDatedKey() throws Exception {
        start(MAC);
        File file = File.createTempFile("tray", ".txt");
        Files.writeString(file.toPath(), "tray picture");
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. Nothing is zero-padded, so March 5 gives
        // "/<year>/3/5/".
        String date = "/" + now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE) + "/";

        vanz.Upload(file.getPath(), true);
        // A private upload is stored under "xyFileManage" plus the date and file name. The server
        // keeps objects under the bucket prefix "trays/", and a successful upload toasts the key.
        String key = "xyFileManage" + date + file.getName();
        await("the private upload", () -> key.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals("tray picture".getBytes(), server.objects.get("trays/" + key));

        vanz.Upload(file.getPath(), false);
        // A public upload uses the "xyExample/gp" prefix instead.
        String publicKey = "xyExample/gp" + date + file.getName();
        await("the public upload", () -> publicKey.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.objects.containsKey("trays/" + publicKey));

        // With the server closed, the next upload fails and toasts the network error text.
        server.close();
        vanz.Upload(file.getPath(), true);
        await("the network error", () -> "上传图片网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void camerasBecomeLeftAndRightAndReportTheirSurfaces() throws Exception {
        start(MAC);
        CamerView view = cameraView("/dev/bus/usb/001/002", "/dev/bus/usb/001/003");
        // One ready event per camera, in attach order, carrying the USB device path.
        assertEquals("[ready /dev/bus/usb/001/002, ready /dev/bus/usb/001/003]", viewEvents.toString());

        // The right-hand texture view. The start and pause events below name the second camera
        // attached, so that camera is the right one.
        TextureView right = view.findViewById(R.id.cameraViewR);
        // A surface becoming available starts that camera and its destruction pauses it. These are
        // events 2 and 3, after the two ready events.
        right.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        right.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        assertEquals("start /dev/bus/usb/001/003", viewEvents.get(2));
        assertEquals("pause /dev/bus/usb/001/003", viewEvents.get(3));

        // off screen, the view closes its cameras and no longer follows USB
        ((ViewGroup) view.getParent()).removeView(view);
        // xyHelper is private, so it is read through reflection.
        assertFalse(ReflectionHelpers.<XYHelper>getField(view, "xyHelper").isCameraOpened());
        UsbDevice left = app.getSystemService(UsbManager.class).getDeviceList().get("/dev/bus/usb/001/002");
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, left));
        SdkTestSupport.attachCamera(app, "/dev/bus/usb/001/002");
        // Detaching and re-attaching a camera adds no event, so the count stays at the two ready
        // events plus start and pause.
        assertEquals(4, viewEvents.size());
    }

    @Test
    public void aDeviceWithNoConfigIsAnError() throws Exception {
        // This MAC registers, but the server holds no camera settings for it, so the view reports
        // error 1004.
        start("aa:bb:cc:00:00:09");
        // a view with no callback set drops the error
        new CamerView(Robolectric.buildActivity(Activity.class).setup().get());
        SdkTestSupport.attachCamera(app, "/dev/bus/usb/001/002");
        SdkTestSupport.attachCamera(app, "/dev/bus/usb/001/003");
        // Gives the view without a callback time to handle both cameras before the second view is
        // built, so the awaited error comes from the recording view.
        SdkTestSupport.idle(1000);
        cameraView("/dev/bus/usb/001/002", "/dev/bus/usb/001/003");
        await("the config error", () -> viewEvents.contains("error 1004"));
    }

    @Test
    public void identifyCapturesCorrectsAndBroadcastsTheAnalysis() throws Exception {
        start(MAC);
        List<String> results = new CopyOnWriteArrayList<>();
        // Registered before identify, so the broadcast cannot arrive before anything listens.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra(AppConstants.RESULT_SUBMIT_ORDER_ENTITY));
            }
        }, new IntentFilter(AppConstants.ACTION_UPDATE_COMMODITY), Context.RECEIVER_EXPORTED);
        CamerView view = cameraView("/dev/bus/usb/001/002", "/dev/bus/usb/001/003");
        // The load must register as weighing before identify, because the analysis reports the
        // total weight read from the scale.
        scale.put(620);
        await("the load", () -> events.list.contains("weighing 620"));

        view.TaskIdentify();
        await("the analysis", () -> !results.isEmpty());
        JSONObject received = JSON.parseObject(results.get(0)).getJSONObject("received");
        String list = received.getString("imgStoragePathList");
        // The path list comes as a list's string form "[a, b]", so the brackets are cut off and
        // the string is split on ", ". The left picture ends in "L.jpg" and the right one in
        // "R.jpg", the side FileSuffixUtils appends.
        String[] images = list.substring(1, list.length() - 1).split(", ");
        assertTrue(list, images[0].endsWith("L.jpg") && images[1].endsWith("R.jpg"));
        // Each picture's URL is the server address, then "/trays/", then its local path.
        assertEquals("[" + server.url() + "/trays/" + images[0] + ", " + server.url() + "/trays/" + images[1] + "]",
                received.getString("imgUrlList"));
        for (String image : images) {
            // Each saved picture has already been corrected to 640 by 480.
            Mat corrected = Imgcodecs.imread(image);
            assertEquals(640, corrected.cols());
            assertEquals(480, corrected.rows());
        }
        // The net weight of 500 is the total of 620 less the tray's 120. The deviation of 15 plays
        // no part in that sum.
        assertEquals("620", received.getString("totalWeight"));
        assertEquals("120", received.getString("trayWeight"));
        assertEquals("15", received.getString("deviationWeight"));
        assertEquals("group-fruit", received.getString("groupUuid"));
        assertEquals(MAC, received.getString("deviceSerial"));
        assertEquals(500, JSON.parseObject(results.get(0)).getIntValue("netWeight"));
    }

    @Test
    public void correctImageWarpsTheTrayToSixForty() throws Exception {
        // Loads OpenCV's native code, which the direct Mat and Imgproc calls below need.
        OpenCVLoader.initDebug();
        // a tray seen at a slant: red top half, blue bottom half, on black
        Mat picture = Mat.zeros(480, 640, CvType.CV_8UC3);
        // Corners run clockwise from the top left.
        Point[] tray = {new Point(100, 60), new Point(560, 100), new Point(600, 420), new Point(40, 400)};
        Imgproc.fillConvexPoly(picture, new MatOfPoint(tray), new Scalar(0, 0, 255));
        // Repaints the lower part blue, from points on the left and right edges down to the two
        // bottom corners.
        Imgproc.fillConvexPoly(picture, new MatOfPoint(new Point(70, 230), new Point(580, 260), tray[2], tray[3]), new Scalar(255, 0, 0));
        File file = File.createTempFile("tray", ".jpg");
        Imgcodecs.imwrite(file.getPath(), picture);

        SettlementManager manager = SettlementManager.getInstance(app);
        StringBuilder corners = new StringBuilder("[");
        for (Point p : tray) {
            // Each corner is written at 1.5 times its picture coordinates, e.g. (100, 60) becomes
            // {"x":150.0,"y":90.0}, and correctImage is expected to find the tray from these
            // values.
            corners.append(corners.length() > 1 ? "," : "").append("{\"x\":").append(p.x * 1.5).append(",\"y\":").append(p.y * 1.5).append("}");
        }
        manager.setCorners(corners + "]", "[]");
        Mat corrected = Imgcodecs.imread(manager.correctImage(file.getPath(), true));
        assertEquals(640, corrected.cols());
        assertEquals(480, corrected.rows());
        // BGR: red at the top corners, blue at the bottom ones
        for (int[] at : new int[][]{{10, 10}, {10, 629}, {469, 10}, {469, 629}}) {
            double[] bgr = corrected.get(at[0], at[1]);
            boolean top = at[0] < 240;
            // OpenCV stores pixels as BGR, so index 2 is red and index 0 is blue. Top points must
            // be strongly red, bottom points strongly blue, and both low in the other two
            // channels.
            assertTrue(java.util.Arrays.toString(bgr), (top ? bgr[2] : bgr[0]) > 200 && (top ? bgr[0] : bgr[2]) < 60 && bgr[1] < 60);
        }
    }
}
