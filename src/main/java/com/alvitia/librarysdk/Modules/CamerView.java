/*
 * Hosts two USB camera previews, left and right, and turns a single TaskIdentify call into an
 * image-and-weight request for the settlement manager. viewInit inflates the layout and hooks both
 * preview surfaces, then register starts USB monitoring. The device listener gives the first
 * attached camera of the configured class to the left helper and the second to the right. It asks
 * for permission, and once that is granted the matching helper opens the camera and starts its
 * preview. When the second camera is claimed, the device config is fetched so that corner lists
 * can be matched to the right camera. TaskIdentify captures left, then right, then reads the
 * current scale weight.
 */
package com.alvitia.librarysdk.Modules;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.jiangdg.usbcamera.XYCameraHelper;
import com.jiangdg.usbcamera.XYHelper;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.alvitia.librarysdk.Basic.VanzInterface;
import com.alvitia.librarysdk.R;
import com.alvitia.librarysdk.core.SettlementManager;
import com.alvitia.librarysdk.model.TabletSettings;
import com.alvitia.librarysdk.util.FileSuffixUtils;
import com.alvitia.librarysdk.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class CamerView extends FrameLayout implements VanzInterface{
    private Context mcontext;
    private View view;
    private View mTextureViewL;
    private View mTextureViewR;
    /**
     * Left camera slot. A null device name means the slot is free, and the attach listener fills
     * this slot before the right one.
     */
    private XYHelper xyHelper;
    private XYHelper xyHelperR;
    private CameraViewInterface mUVCCameraViewL;
    private CameraViewInterface mUVCCameraViewR;
    private XYCameraHelper mCameraHelper;
    private USBMonitor mUSBMonitor;
    private SettlementManager settlementManager;
    private VanzCallback vanzCallback;
    private String savePath;
    private OssUploader xyOss;
    /**
     * Reused for every identification request: tray and deviation weights come once from the
     * device config, while image paths and total weight are overwritten on each TaskIdentify.
     */
    private TabletSettings analysisSku;



    /**
     * Every constructor ends in viewInit. The callback and listener fields are instance
     * initializers, so they are already set by the time viewInit and register use them.
     */
    public CamerView(@NonNull Context context) {
        super(context);
        mcontext = context;
        viewInit();
    }

    public CamerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        viewInit();
    }

    public CamerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
        viewInit();
    }
    public void viewInit(){
        view = LayoutInflater.from(getContext()).inflate(R.layout.camera_view,null);
        mTextureViewL = view.findViewById(R.id.cameraViewL);
        mTextureViewR = view.findViewById(R.id.cameraViewR);
        addView(view);

        // The layout's cameraViewL and cameraViewR views must implement CameraViewInterface, or
        // these casts throw ClassCastException.
        mUVCCameraViewL = (CameraViewInterface) mTextureViewL;
        mUVCCameraViewL.setCallback(callback);
        mUVCCameraViewR = (CameraViewInterface) mTextureViewR;
        mUVCCameraViewR.setCallback(callback);

        settlementManager  = SettlementManager.getInstance(mcontext);
        savePath = StorageUtils.getSavePath(mcontext,"documents/");
        analysisSku = new TabletSettings();
        register();
    }
    public void register(){
        mCameraHelper = XYCameraHelper.getInstance();
        // The context must be an Activity, because the USB monitor and both helpers are built from
        // it. Inflating this view from a plain application context fails here.
        Activity mActivity = (Activity) mcontext;
        mCameraHelper.initUSBMonitor(mActivity,listener);
        mUSBMonitor = mCameraHelper.getUSBMonitor();
        xyHelper = new XYHelper(mActivity,mUVCCameraViewL);
        xyHelperR = new XYHelper(mActivity,mUVCCameraViewR);
        // Both helpers are created before USB registration, so attach and connect events that
        // arrive afterwards always find them non-null.
        mCameraHelper.registerUSB();
    }

    // Leaving the window (its screen is gone): stop this view's USB monitor (a later CamerView has its own)
    // and close its cameras.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mUSBMonitor.unregister();
        xyHelper.closeCamera();
        xyHelperR.closeCamera();
    }

    /**
     * Surface events only start or stop a preview when that camera is already open. A surface
     * created before the camera connects gets its preview from openAndPreview in onConnectDev
     * instead.
     */
    private CameraViewInterface.Callback callback = new CameraViewInterface.Callback(){

        @Override
        public void onSurfaceCreated(CameraViewInterface view, Surface surface) {

            // Stays empty if the view matches neither camera view. If the matching slot has no
            // device, getDeviceName can pass null on to the callback.
            String deviceName = "";
            if (view.equals(mUVCCameraViewL)) {
                if (xyHelper != null && xyHelper.isCameraOpened()) {
                    xyHelper.startPreview();
                }
                deviceName = xyHelper.getDeviceName();
            }
            if (view.equals(mUVCCameraViewR)) {
                if (xyHelperR != null && xyHelperR.isCameraOpened()) {
                    xyHelperR.startPreview();
                }
                deviceName = xyHelperR.getDeviceName();
            }
            if (vanzCallback != null){
                vanzCallback.onViewStart(deviceName);
            }
        }

        @Override
        public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

        }

        @Override
        public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
            String deviceName = "";
            if (view.equals(mUVCCameraViewL)) {
                if (xyHelper != null && xyHelper.isCameraOpened()) {
                    xyHelper.stopPreview();
                }
                deviceName = xyHelper.getDeviceName();
            }
            if (view.equals(mUVCCameraViewR)) {
                if (xyHelperR != null && xyHelperR.isCameraOpened()) {
                    xyHelperR.stopPreview();
                }
                deviceName = xyHelperR.getDeviceName();
            }
            if (vanzCallback != null){
                vanzCallback.onViewPasue(deviceName);
            }
        }
    };

    /**
     * 左摄像头为true, 右摄像头为false
     */
    private Boolean isLeft = true;
    /**
     * Reacts only to devices whose USB class equals the helper's configured USB type. All other
     * devices are ignored in every callback.
     */
    private XYCameraHelper.OnMyDevConnectListener listener = new XYCameraHelper.OnMyDevConnectListener() {

        // 插入USB设备
        @Override
        public void onAttachDev(UsbDevice device) {
            if ((device.getDeviceClass() == mCameraHelper.getUsbType())){
                // A third matching camera is dropped while both slots hold names. After a detach
                // frees a slot, the next camera goes to the left slot first, whatever side it was
                // on before.
                if (xyHelper.getDeviceName() == null) {
                    xyHelper.setDeviceName(device.getDeviceName());
                    // Marks the slot as waiting to be opened. onConnectDev opens a camera only for
                    // a slot whose request flag is false and whose name matches.
                    xyHelper.setRequest(false);
                    mCameraHelper.getUSBMonitor().requestPermission(device);
                }else if (xyHelperR.getDeviceName() == null){
                    // Blocks the calling thread for three seconds before the second camera is
                    // claimed and its permission is requested.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    xyHelperR.setDeviceName(device.getDeviceName());
                    xyHelperR.setRequest(false);
                    mCameraHelper.getUSBMonitor().requestPermission(device);
                    // Runs only when the right slot is filled, so the config is matched against
                    // two known device names.
                    loadDeviceConfig();
                }
            }
        }

        // 拔掉USB设备
        @Override
        public void onDettachDev(UsbDevice device) {
            if ((device.getDeviceClass() == mCameraHelper.getUsbType())){
                // Clears the name before closing, which frees the slot for the next attach.
                if (xyHelper.getDeviceName() != null) {
                    if(xyHelper.getDeviceName().equals(device.getDeviceName())){
                        xyHelper.setDeviceName(null);
                        xyHelper.closeCamera();
                    }
                }
                if (xyHelperR.getDeviceName() != null) {
                    if(xyHelperR.getDeviceName().equals(device.getDeviceName())){
                        xyHelperR.setDeviceName(null);
                        xyHelperR.closeCamera();
                    }
                }
            }
        }

        // 连接上USB设备
        @Override
        public void onConnectDev(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            // Tries the left slot first. onViewReady fires for every device of the matching class,
            // even when neither slot's name matches and nothing was opened.
            if(device.getDeviceClass() != mCameraHelper.getUsbType()) return;
                    if (!xyHelper.isRequest() && xyHelper.getDeviceName().equals(device.getDeviceName())) {
                        xyHelper.openAndPreview(ctrlBlock);
                    }else if (!xyHelperR.isRequest() && xyHelperR.getDeviceName().equals(device.getDeviceName())) {
                        xyHelperR.openAndPreview(ctrlBlock);
                    }
                    if (vanzCallback != null){
                        vanzCallback.onViewReady(device.getDeviceName());
                    }

        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
        }
    };
    /**
     * The response is expected to carry trayWeight and deviationWeight integers, plus cameraL and
     * cameraR objects that each hold deviceName and lists. Missing keys make the getInteger
     * unboxing or the nested getString calls throw.
     */
    private void loadDeviceConfig(){
        settlementManager.loadDeviceConfig(new RequestConfig() {
            @Override
            public void onSuccess(String responseData) {
                JSONObject object = JSONObject.parseObject(responseData);
                int trayWeight = object.getInteger("trayWeight");
                int deviationWeight = object.getInteger("deviationWeight");
                analysisSku.setTrayWeight(trayWeight);
                analysisSku.setDeviationWeight(deviationWeight);
                JSONObject cameraL = object.getJSONObject("cameraL");
                JSONObject cameraR = object.getJSONObject("cameraR");
                // setCorners always receives the left helper's corners first. For example, if the
                // left helper holds the device named in cameraR, the else branch passes cameraR's
                // lists first and cameraL's second.
                if (xyHelper.getDeviceName() != null && xyHelper.getDeviceName().equals(cameraL.getString("deviceName"))){
                        settlementManager.setCorners(cameraL.getString("lists"),cameraR.getString("lists"));
                }else {
                        settlementManager.setCorners(cameraR.getString("lists"),cameraL.getString("lists"));
                }
            }
            @Override
            public void onError(int code){
                if (vanzCallback != null){
                    vanzCallback.onViewError(code);
                }
            }
        });
    }

    @Override
    public void setCallback(VanzCallback callback){
        vanzCallback = callback;
    }
    /**
     * Does nothing when the helper is null or its camera is closed, and then the callback never
     * fires. In TaskIdentify that silently ends the whole chain.
     */
    private void takePicture(XYHelper helper, String dir, TakePicture callback){
        if (helper != null && helper.isCameraOpened()){
            // isLeft is a shared field that the asynchronous capture result reads later. This is
            // correct only while captures are serialized, as TaskIdentify does by starting the
            // right capture inside the left one's callback.
            isLeft = helper == xyHelper;
            String suffix = (helper == xyHelper) ? "L" : "R";
            String pathName = dir+FileSuffixUtils.getSuffix(suffix);
            helper.capturePicture(pathName, new AbstractUVCCameraHandler.OnCaptureListener(){

                @Override
                public void onCaptureResult(String picPath) {
                    // The raw file is passed through the settlement manager's image correction,
                    // using the side flag, and the caller receives the corrected path rather than
                    // picPath.
                    String imagePath = settlementManager.correctImage(picPath,isLeft);
                    callback.takePicSuccess(imagePath);

                }
            });
        }
    }

    /**
     * Runs strictly in sequence: the left capture, then the right capture, then the weight read
     * and the request. The list order is therefore always left then right.
     */
    @Override
    public void TaskIdentify(){
        takePicture(xyHelper, savePath, new TakePicture() {
            @Override
            public void takePicSuccess(String path) {
                takePicture(xyHelperR, savePath, new TakePicture() {
                    @Override
                    public void takePicSuccess(String pathR) {
                        // Reads the static weight last held by SerialWeightReader. If no reader
                        // has parsed a frame yet, this is 0.
                        int weight = SerialWeightReader.getCurrentWeight();
                        List<String> list = new ArrayList<>();
                        list.add(path);
                        list.add(pathR);
                        analysisSku.setImagePaths(list);
                        analysisSku.setTotalWeight(weight);
                        // prepareRequest must come before analyzeSku, which sends what was just
                        // prepared.
                        settlementManager.prepareRequest(analysisSku);
                        settlementManager.analyzeSku();
                    }
                });

            }
        });
    }

}
