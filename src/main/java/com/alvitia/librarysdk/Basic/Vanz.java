/*
 * Provides one shared entry point that registers the device with a backend, opens a serial scale
 * and uploads files to object storage. init settles a device id from preferences or the Wi-Fi MAC
 * and sends the registration request. It then posts a message so the scale opens on the main
 * looper, and both scale events and registration outcomes reach the single OnVanzCallBack. The
 * group and server fetches cache their parsed arrays in fields, which setGroupData and setRescSer
 * read, so each list must be fetched before its setter runs. Choices persist in PrefsStore as JSON
 * strings.
 */
package com.alvitia.librarysdk.Basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvitia.librarysdk.Modules.SerialWeightReader;
import com.alvitia.librarysdk.Modules.OssUploader;
import com.alvitia.librarysdk.bean.ConfigInfo;
import com.alvitia.librarysdk.bean.InfoBean;
import com.alvitia.librarysdk.core.HttpClient;
import com.alvitia.librarysdk.core.HttpCallback;
import com.alvitia.librarysdk.util.PrefsStore;
import com.alvitia.librarysdk.util.ToastUtils;
import com.alvitia.librarysdk.util.WifiMacUtils;

import org.opencv.android.OpenCVLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vanz {
    private String TAG ="===>";
    private static Vanz instance;
    private String mac;
    private Handler mainHandler;
    private Context mcontext;
    /**
     * This is static and assigned only in registerDevice, so the list requests need init to have
     * reached registration first.
     */
    private static HttpClient httpClient;
    private OnVanzCallBack onVanzCallBack;
    private SerialWeightReader weightReader;
    private OssUploader xyOss;
    private PrefsStore storage;

    /**
     * These hold the last parsed server and group arrays and stay null until the matching fetch
     * succeeds.
     */
    private JSONArray RescLists,GroupList;

    private Vanz() {};

    private void createHandler(){
        Looper mainLooper = Looper.getMainLooper();
       // The handler is bound to the main looper; message 0 opens the scale there rather than on
       // the caller's thread.
       mainHandler = new Handler(mainLooper){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                         weightInit();
                        break;
                }
            }
        };
    }

    /**
     * Set this before init, because init and the registration request report errors through this
     * listener.
     */
    public void setOnVanzListener(OnVanzCallBack onVanzCallBack){
        this.onVanzCallBack = onVanzCallBack;
    }

    /**
     * The instance is created on the first call, and later calls return the same object with its
     * state.
     */
    public static Vanz getInstance() {
        if (instance == null) {
            instance = new Vanz();
        }
        return instance;
    }

    public void init(Context context){
        this.mcontext = context;
        createHandler();
        openCvInit();
        storage = PrefsStore.getInstance(mcontext);
        // A stored DeviceId is reused so that the serial sent to the server stays the same across
        // runs; only an empty value triggers reading and saving the MAC.
        mac = storage.get("DeviceId");
        if (mac.equals("")) {
            //如果前面没有获取mac，则获取mac
            mac = WifiMacUtils.getMacAddress(mcontext);
            if(mac == null){
                // Code 1000 means no MAC could be read; init returns here, so neither registration
                // nor the scale starts.
                onVanzCallBack.onRegistErr(1000);
                return;
            }
            storage.put("DeviceId", mac);
        }
        registerDevice();
        // This is queued rather than called, so the scale opens once the main looper handles
        // message 0.
        mainHandler.sendEmptyMessage(0);
    }

    private void weightInit(){
        //称重统一封装
        weightReader = new SerialWeightReader(mcontext);
        weightReader.setListener(onWeightListener);
        weightReader.openPort();
    }

    private void registerDevice(){
        httpClient = HttpClient.getInstance(mcontext);
        //注册设备
        Map<String, String> mParams = new HashMap<>();
        mParams.put("deviceSerial", mac);
        mParams.put("deviceType", "settlement_tablet");
        // A response that fails to parse is reported as onRegistErr(1001), like a refusal.
        httpClient.get2("/org/register/deviceValidatorGetAppkey", mParams, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result.toString());
                    // The key and secret are saved before onRegistered fires.
                    storage.put("AppKey",jsonObject.getString("appKey"));
                    storage.put("AppSecret",jsonObject.getString("appSecret"));
                    onVanzCallBack.onRegistered();
                }catch (Exception e){
                    e.printStackTrace();
                    onVanzCallBack.onRegistErr(1001);
                }
            }

            @Override
            public void onReadFaile(String faileMsg) {
                onVanzCallBack.onRegistErr(1001);
            }

            @Override
            public void onFailed(Exception e) {
                // 服务端访问失败
                onVanzCallBack.onRegistErr(2000);
            }
        });
    }

    //获取标签组列表
    public void getOrgGroupList(OnVanzCallBack.HttpCallback callback) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("deviceSerial", mac);
        mParams.put("deviceType", "settlement_tablet");
        mParams.put("isActive", "1");
        httpClient.get2("/gdai/appkey/labelGroup/getOrgGroupList", mParams, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The parsed array replaces GroupList before the caller sees it.
                GroupList = JSON.parseArray(result.toString());
                callback.onsucc(GroupList);
            }

            @Override
            public void onReadFaile(String faileMsg) {

            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }

    public void getGruopData(OnVanzCallBack.OnSpinner onSpinner){
       getOrgGroupList(new OnVanzCallBack.HttpCallback() {
           @Override
           public void onsucc(JSONArray jobject) {
               // GroupName holds the JSON of the previously chosen group; when it is empty, the
               // first group becomes the default.
               String items = storage.get("GroupName");
               List<String> vals = new ArrayList<>();
               int index = 0;
               if (jobject.size()>0) {
                   if(items.equals("")){
                       items = jobject.getJSONObject(0).toJSONString();
                   }
                   ConfigInfo info = JSONObject.parseObject(items,ConfigInfo.class);
                   //下拉框赋值
                   for (int i = 0; i < jobject.size(); i++) {
                       vals.add(jobject.getJSONObject(i).getString("groupName"));
                       // This picks the matching position; for example, groups [A, B, C] with B
                       // saved give index 1, and an unmatched name leaves index 0.
                       if (jobject.getJSONObject(i).getString("groupName").equals(info.getGroupName())){
                           index = i;
                       }
                   }
                   // This re-saves the chosen group's JSON from the fresh list; an empty list
                   // skips it and returns no names with index 0.
                   setGroupData(info.getGroupName());
               }
               onSpinner.onSuccess(vals,index);
           }
        });
    }

    public void setGroupData(String name){
        // If names repeat, the last match is stored; if none matches, preferences stay unchanged.
        for (int i = 0; i < GroupList.size(); i++) {
            if (GroupList.getJSONObject(i).getString("groupName").equals(name)){
                storage.put("GroupName",GroupList.getJSONObject(i).toJSONString());
            }
        }
    }

    //获取列表内容
    public void getActiveRescSerList(OnVanzCallBack.HttpCallback callback) {
        HashMap<String, String> mParams = new HashMap<>();
        httpClient.get2("/gdai/appkey/rescServer/getActiveRescSerList", mParams, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    RescLists = JSON.parseArray(result.toString());
                    callback.onsucc(RescLists);
                }catch (Exception e){
                    // Parse errors are only printed, so the callback is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onReadFaile(String faileMsg) {

            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }

    public void getRescSerData(OnVanzCallBack.OnSpinner callback){
        getActiveRescSerList(new OnVanzCallBack.HttpCallback() {
            @Override
            public void onsucc(JSONArray jobject) {
                //赋值
                String items = storage.get("RescSer");
                //存储Server名称列表
                List<String> vals = new ArrayList<>();
                //下拉序号
                int index = 0;
                if (jobject.size()>0) {
                    //如果上次没选 则选默认值
                    if (items.equals("")){
                        items = jobject.getJSONObject(0).toJSONString();
                    }

                    InfoBean info = JSONObject.parseObject(items,InfoBean.class);
                    //下拉框赋值
                    for (int i = 0; i < jobject.size(); i++) {
                        vals.add(jobject.getJSONObject(i).getString("name"));
                        if (jobject.getJSONObject(i).getString("name").equals(info.getName())){
                            index = i;
                        }
                    }
                    //设置
                    setRescSer(info.getName());
                }
                callback.onSuccess(vals,index);
            }
        });
    }

    public void setRescSer(String name){
        // Starting from a new bean means an unmatched name passes that bean's title and content on
        // to the uploader.
        InfoBean info = new InfoBean();
        //切换分类 直接生成oss对象
        for (int i = 0; i < RescLists.size(); i++) {
            if (RescLists.getJSONObject(i).getString("name").equals(name)){
                info = JSONObject.parseObject(RescLists.getJSONObject(i).toJSONString(),InfoBean.class);
                storage.put("RescSer",RescLists.getJSONObject(i).toJSONString());
            }
        }

        // The first call builds the uploader and attaches its callback; later calls only change
        // its endpoint and bucket.
        if (xyOss == null){
            xyOss = new OssUploader(mcontext,info.getTitle(),info.getContent());
            xyOss.setCallback(onXyossListener);
        }else {
            xyOss.setEndpointAndBucket(info.getTitle(),info.getContent());
        }
    }

    private void openCvInit(){
        OpenCVLoader.initDebug();
    }

    public void Upload(String path,Boolean isprivate){
        String name;
        // The flag only picks the destination folder passed to uploadFile.
        if (isprivate){
            name = "xyFileManage";
        }else {
            name = "xyExample/gp";
        }
        // xyOss exists only after setRescSer has run.
        xyOss.uploadFile(path,name);
    }

    /**
     * These scale commands need weightInit to have run from the queued message 0.
     */
    public void setZero(){weightReader.calibrate();}

    public void setBoot(){
        weightReader.setMode();
    }

    public void setFac(){
        weightReader.reset();
    }

    public void setFull(int full){
        weightReader.setCalibrationValue(full);
    }

    private SerialWeightReader.WeightListener onWeightListener = new SerialWeightReader.WeightListener(){
        @Override
        public void connected() {
            onVanzCallBack.Initialize();
        }

        // Only the weight is forwarded; the state flag (0..3) is dropped.
        @Override
        public void getWeightData(int wight, int flag) {
            onVanzCallBack.onWeighing(wight);
        }

        @Override
        public void getWeightHex(String hex) {
            onVanzCallBack.sedHex(hex);
        }

        @Override
        public void getRealData(int realData) {
            // Real data goes to getWight, while parsed weights go to onWeighing.
            onVanzCallBack.getWight(realData);
        }
    };

    private OssUploader.UploadCallback onXyossListener = new OssUploader.UploadCallback() {
        @Override
        public void onUploaderSucc(String msg) {
            //上传成功回调
            ToastUtils.showToast(mcontext,msg);
        }

        @Override
        public void onUploaderError(String msg) {
            ToastUtils.showToast(mcontext,msg);
        }
    };
}
