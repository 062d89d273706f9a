/*
 * Keeps the perspective corners and the current recognition request for a settlement tablet, and
 * talks to the server through the shared HttpClient. Images are straightened by mapping four
 * stored corner points onto a 640x480 frame with OpenCV, fixing channel order and overwriting the
 * source JPEG. A request is first completed by prepareRequest from stored preferences, then
 * analyzeSku posts it and broadcasts the parsed result; loadDeviceConfig separately fetches this
 * device's configuration JSON.
 */
package com.alvitia.librarysdk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvitia.librarysdk.Basic.VanzInterface;
import com.alvitia.librarysdk.constants.AppConstants;
import com.alvitia.librarysdk.model.TabletSettings;
import com.alvitia.librarysdk.util.PrefsStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class SettlementManager {
    public static final String LOG_PREFIX = "===>";

    private static SettlementManager instance = null;
    private static Context appContext;
    private static PrefsStore storage;
    private static HttpClient httpClient;

    /**
     * Filled only by setCorners; before that, correctImage hits a null list inside the try and
     * returns null.
     */
    private List<Point> leftCorners;
    private List<Point> rightCorners;
    /**
     * Set by prepareRequest; analyzeSku reads it and needs it set first.
     */
    private TabletSettings currentRequest;

    private SettlementManager() {}

    public static SettlementManager getInstance(Context context) {
        // Every call replaces the static context, storage and client references, even after the
        // instance exists.
        appContext = context;
        if(SettlementManager.instance == null) {
            SettlementManager.instance = new SettlementManager();
        }

        storage = PrefsStore.getInstance(context);
        httpClient = HttpClient.getInstance(appContext);

        return SettlementManager.instance;
    }

    private String correctPerspective(String imgPath, List<Point> corners) {
        Mat src, dst, warpMat;
        try {
            src = Imgcodecs.imread(imgPath);
            MatOfPoint2f src_mat = new MatOfPoint2f();
            MatOfPoint2f dst_mat = new MatOfPoint2f();
            List<Point> originCorners = new ArrayList<>();
            List<Point> targetCorners = new ArrayList<>();

            Iterator<Point> cornerIterator = corners.iterator();

            while(cornerIterator.hasNext()) {
                Point point = cornerIterator.next();
                // Corner coordinates are divided by 1.5 before use, so (960, 720) becomes (640,
                // 480).
                originCorners.add(new Point(point.x / 1.5D, point.y / 1.5D));
            }

            src_mat.fromList(originCorners);
            // Targets run top-left, top-right, bottom-right, bottom-left of the 640x480 output, so
            // the stored corners must come in that order; findHomography needs at least four point
            // pairs.
            targetCorners.add(new Point(0.0D, 0.0D));
            targetCorners.add(new Point(639.0D, 0.0D));
            targetCorners.add(new Point(639.0D, 479.0D));
            targetCorners.add(new Point(0.0D, 479.0D));
            dst_mat.fromList(targetCorners);
            // RANSAC with a reprojection threshold of 1 pixel.
            warpMat = Calib3d.findHomography(src_mat, dst_mat, Calib3d.RANSAC, 1);
            dst = new Mat();
            Imgproc.warpPerspective(src, dst, warpMat, new Size(640.0D, 480.0D));

            Bitmap dstBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, dstBitmap);

            // imread yields BGR while matToBitmap reads three channels as RGB, so red and blue are
            // swapped back here.
            dstBitmap = swapChannels(dstBitmap);

            // The corrected image replaces the file at imgPath, and that same path is returned.
            return saveBitmap(dstBitmap, imgPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * 切换位图ARGB到ABGR
     * */
    private Bitmap swapChannels(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for(int y = 0, index = 0;y< h;y++) {
            // index restarts at y * w each row, matching the stride w passed to getPixels.
            index= y * w;
            for(int x = 0;x<w;x++,index++) {
                pixels[index] = (pixels[index] >> 24 & 0xff) << 24
                        | (pixels[index] & 0xff) << 16
                        | (pixels[index] >> 8 & 0xff) << 8
                        | pixels[index] >> 16 & 0xff;
            }
        }
        Bitmap outputBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        outputBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return outputBitmap;
    }

    /**
     * Writes JPEG at quality 100, replacing any existing file; returns null if the stream cannot
     * be opened or written.
     */
    private String saveBitmap(Bitmap bitmap, String imgPath) {
        File file = new File(imgPath);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            return imgPath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    public String correctImage(String imgPath, Boolean isLeft) {
        // A null isLeft fails on unboxing here, outside the try that guards the correction.
        return this.correctPerspective(imgPath, isLeft ? this.leftCorners : this.rightCorners);
    }

    public void setCorners(String leftCorners, String rightCorners) {
        // Each array element's x and y fill one OpenCV Point, and the array order becomes the
        // corner order used by correctPerspective.
        this.leftCorners = JSONObject.parseArray(leftCorners, Point.class);
        this.rightCorners = JSONObject.parseArray(rightCorners, Point.class);
    }

    /**
     * Reports 1004 when configJson is empty, missing or unparsable (a missing value throws and is
     * caught), 1999 when the server rejects the request, and 2000 on a transport failure.
     */
    public void loadDeviceConfig(final VanzInterface.RequestConfig config) {
        String deviceId = storage.get("DeviceId");
        Map<String, String> map = new HashMap<>();
        map.put("deviceSerial",deviceId);
        map.put("deviceType","settlement_tablet");

        httpClient.get2("/appkey/deviceNetwork/queryDeviceCfgJson", map,new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject json = JSON.parseObject(data.toString());
                    String configJson = json.getString("configJson");
                    if(configJson.equals("")) {
                        config.onError(1004);
                        return;
                    }
                    config.onSuccess(configJson);
                } catch(Exception e) {
                    e.printStackTrace();
                    config.onError(1004);
                }

            }
            @Override
            public void onReadFaile(String errorMessage) {
                config.onError(1999);
            }
            @Override
            public void onFailed(Exception e) {
                config.onError(2000);
            }
        });
    }

    public TabletSettings getCurrentRequest() {
        return this.currentRequest;
    }

    public void prepareRequest(TabletSettings request) {
        // Both stored values must be JSON objects; accUrl is joined to each image path by plain
        // concatenation, so domain D and path p.jpg give Dp.jpg.
        JSONObject accBox = JSONObject.parseObject(storage.get("RescSer"));
        JSONObject accGroup = JSONObject.parseObject(storage.get("GroupName"));
        String domain = accBox.getString("accUrl");
        String groupUuid = accGroup.getString("groupUuid");
        String deviceId = storage.get("DeviceId");
        List<String> imageUrls = new ArrayList<>();

        for(String item: request.getImagePaths()) {
            imageUrls.add(domain + item);
        }

        // Mutates and keeps the caller's object itself, with recgUseType fixed at 1.
        request.setImageUrls(imageUrls);
        request.setGroupUuid(groupUuid);
        request.setDeviceSerial(deviceId);
        request.setRecgUseType(1);

        this.currentRequest = request;
    }

    public void analyzeSku() {
        Map<String, String> params = new HashMap<>();

        // Lists are sent through toString, so two paths arrive as one value like [a, b].
        params.put("imgUrlList", this.currentRequest.getImageUrls().toString());
        params.put("imgStoragePathList", this.currentRequest.getImagePaths().toString());
        params.put("totalWeight", Integer.toString(this.currentRequest.getTotalWeight()));
        params.put("trayWeight", Integer.toString(this.currentRequest.getTrayWeight()));
        params.put("deviceSerial", this.currentRequest.getDeviceSerial());
        params.put("groupUuid", this.currentRequest.getGroupUuid());
        params.put("recgUseType", Integer.toString(this.currentRequest.getRecgUseType()));
        params.put("deviationWeight", Integer.toString(this.currentRequest.getDeviationWeight()));
        params.put("deviceType", this.currentRequest.getDeviceType());

        httpClient.post2("/gdai/appkey/labelItem/analysisSku", params, new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject json = JSON.parseObject(response.toString());
                // Success is announced by a broadcast carrying the result JSON; both failure
                // callbacks do nothing beyond what post2 itself shows.
                Intent intent = new Intent(AppConstants.ACTION_UPDATE_COMMODITY);
                intent.putExtra(AppConstants.RESULT_SUBMIT_ORDER_ENTITY, json.toJSONString());
                appContext.sendBroadcast(intent);
            }
            @Override
            public void onReadFaile(String errorMessage) {}
            @Override
            public void onFailed(Exception e) {}
        });
    }
}
