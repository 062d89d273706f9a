/*
 * Uploads a local file asynchronously to an OSS bucket and reports the stored object key or an
 * error message through UploadCallback. The client is built from an endpoint and a bucket.
 * Credentials come from an auth server URL stored in preferences, with a built-in default when
 * that value is empty. Object keys combine a caller directory, a date path and the file name.
 * setCallback must be called before uploadFile, because every outcome goes through the callback.
 */
package com.alvitia.librarysdk.Modules;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alvitia.librarysdk.constants.AppConstants;
import com.alvitia.librarysdk.util.PrefsStore;
import com.alvitia.librarysdk.util.ToastUtils;

import java.util.Calendar;

public class OssUploader {
    private static final String LOG_TAG = "==========>";
    private String endpoint = "http://oss-cn-qingdao.aliyuncs.com";
    private String bucket = "example-bucket";
    // 您选定的OSS服务地域和待上传到的空间bucket的名字。您可以根据具体的地域替换不同的Endpoint。
    private String authUrl = "https://203.0.113.10:3000";

    private OSS ossClient;
    private OSSAsyncTask uploadTask;
    private UploadCallback callback;
    private Context context;

    /**
     * If endpoint or bucket is null, the constructor only shows a toast and returns. Context and
     * client then stay null, so every uploadFile call reports an error instead of uploading.
     */
    public OssUploader(Context context ,String endpoint ,String bucket) {

        this.endpoint = endpoint;
        this.bucket = bucket;
        if (this.endpoint == null || this.bucket == null){
            ToastUtils.showToast(context ,"域名或者buket不能为空");
            return;
        }
        this.context = context;
        initClient();
    }

    private void initClient() {
        String storedAuthUrl = PrefsStore.getInstance(context).get(AppConstants.KEY_OSS_AUTH_URL);
        // An empty stored URL selects the built-in authUrl. The stored value must not be null,
        // because equals is called on it.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(storedAuthUrl.equals("") ? authUrl : storedAuthUrl);
        ClientConfiguration conf = new ClientConfiguration();
        // Uses 15-second connect and socket timeouts, at most 5 concurrent requests and no
        // automatic retry. A failed upload is reported once through onFailure.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(0);
        try {
            // If client creation throws, a toast shows the exception and ossClient keeps its
            // previous value, which is null on the first attempt.
            ossClient = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
        }catch (Exception e){
            ToastUtils.showToast(context,e.toString());
        }

    }

    /**
     * Rebuilds the client so that later uploads use the new endpoint and bucket, reusing the
     * stored auth URL logic.
     */
    public void setEndpointAndBucket(String endpoint, String bucket){
        this.endpoint = endpoint;
        this.bucket = bucket;
        initClient();
    }

    public void uploadFile(String picPath,String dir) {
        // For example, dir "img" and picPath "/sdcard/a.jpg" give
        // "img/<year>/<month>/<day>/a.jpg". Month and day are not zero-padded, and a dir ending in
        // "/" gives a double slash.
        String objectKey = dir + getDatePath()+getFileName(picPath);
        if (ossClient == null) {
            callback.onUploaderError("上传oss异常");
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, picPath);

        Log.i(LOG_TAG, "upload: 开始上传" + objectKey);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // Only the most recent task is kept, so cancelUpload can cancel only the latest upload.
        uploadTask = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.i(LOG_TAG, "UploadSuccess" + objectKey);
                callback.onUploaderSucc(objectKey);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A client-side exception, such as a network failure, takes priority over a
                // service exception when both are present.
                if  (clientException != null) {
                    // 本地异常如            网络异常等
                    clientException.printStackTrace();
                    callback.onUploaderError("上传图片网络异常");
                } else if (serviceException != null){
                    // 服务异常
                    callback.onUploaderError("服务异常");
                } else {
                    callback.onUploaderError("上传oss异常");
                }
            }
        });
    }
    public void cancelUpload(){
        uploadTask.cancel();
    }
    /**
     * Returns the text after the last '/'. The path comes back unchanged if it is null, empty, has
     * no '/' or ends in '/'. For example, "/a/b.jpg" gives "b.jpg", and "/a/" stays "/a/".
     */
    public static String getFileName(String path){
        if (path!=null && path.length()>0){
            //最后一个'/'的位置
            int i = path.lastIndexOf('/');
            if ((i > -1) && (i < (path.length() - 1))) {
                //截取文件名称
                return path.substring(i + 1);
            }

        }
        return path;
    }
    public  String getDatePath() {
        Calendar cal = Calendar.getInstance();

        String year = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so 1 is added to get a calendar month from 1 to 12.
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DATE));
        return "/" + year + "/" + month + "/" + day + "/";
    }

    public void setCallback(UploadCallback callback){
        this.callback = callback;
    }
    public interface UploadCallback{
        void onUploaderSucc(String key);
        void onUploaderError(String msg);
    }
}
