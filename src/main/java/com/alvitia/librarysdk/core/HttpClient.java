/*
 * Sends signed GET and form POST requests to a server whose base address comes from preferences or
 * a built-in default, and delivers results to an HttpCallback on the thread that owns the static
 * handler. Each call computes an app key, timestamp and signature into instance fields, then
 * builds a fresh OkHttp client whose HeaderInterceptor copies those fields when created, so the
 * headers a request sends belong to that call. The reply is parsed as an ApiResult and routed to
 * onSuccess, onReadFaile or onFailed.
 */
package com.alvitia.librarysdk.core;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alvitia.librarysdk.constants.AppConstants;
import com.alvitia.librarysdk.model.ApiResult;
import com.alvitia.librarysdk.util.FileSuffixUtils;
import com.alvitia.librarysdk.util.PrefsStore;
import com.alvitia.librarysdk.util.SignUtils;
import com.alvitia.librarysdk.util.ToastUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    private static String baseUrl = "http://203.0.113.4:80/tjpsc";
    /**
     * Created when the class loads, so callbacks run on the Looper of whichever thread first
     * touches HttpClient.
     */
    private static Handler handler = new Handler();

    private static volatile HttpClient instance;
    /**
     * Set only by the first getInstance call; later calls ignore their context argument.
     */
    private static Context context;
    private String appKey;
    private String apiAuthorization;
    private String createTime;
    private String logTag="HttpClient";

    private HttpClient() {}

    // The address stored under AppConstants.KEY_SERVER_ADDRESS, else the default.
    private static String baseUrl() {
        String stored = PrefsStore.getInstance(context).get(AppConstants.KEY_SERVER_ADDRESS);
        return stored.equals("") ? baseUrl : stored;
    }

    private void setApiAuthorization(String hash){
        this.apiAuthorization=hash;
    }

    public static HttpClient getInstance(Context context1) {
        // Double-checked locking over the volatile instance, so concurrent first calls still
        // create one object.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    context = context1;
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public class HeaderInterceptor implements Interceptor {
        // Kept from the call that made this interceptor, so that a call made meanwhile can't change them.
        private final String appKey = HttpClient.this.appKey;
        private final String apiAuthorization = HttpClient.this.apiAuthorization;
        private final String createTime = HttpClient.this.createTime;

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder()
                    .build();
            Request builder = request.newBuilder()
                    .url(url)
                    .build();
            // appKey stays null only until the first signing call; after that even an unsigned
            // /org/register GET carries the previous call's headers.
            if(appKey!=null){
                builder = request.newBuilder()
                        .header("AppKey",appKey)
                        .header("ApiAuthorization",apiAuthorization)
                        .header("CreateTime",createTime)
                        .url(url)
                        .build();
            }

            return chain.proceed(builder);
        }
    }

    /**
     * Synchronized so that writing the signing fields and creating the interceptor that copies
     * them cannot interleave with another get2 or post2.
     */
    public synchronized void get2(String path, Map<String, String> parameters, final HttpCallback callback){
        String fullUrl= baseUrl()+path;
        StringBuffer url = new StringBuffer();
        url.append(fullUrl);
        // Example: path /a with {k=v} builds …/a?k=v& and then drops the last &, giving …/a?k=v;
        // with no parameters …/a? loses its trailing ?, and a path already ending in ? gets no
        // extra &.
        if(fullUrl.contains("?")){
            if(url.indexOf("?")!=url.length()-1){
                url.append("&");
            }
        }else{
            url.append("?");
        }
        Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            url.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        if(url.indexOf("&")!=-1){
            url.deleteCharAt(url.lastIndexOf("&"));
        }
        if(url.lastIndexOf("?")==url.length()-1){
            url.deleteCharAt(url.lastIndexOf("?"));
        }
        fullUrl=url.toString();

        //给服务器做签名处理
        if(!fullUrl.contains("/org/register")) {
            appKey = SignUtils.getAppKey(context);
            createTime = FileSuffixUtils.formatTime(System.currentTimeMillis());
            // The signed text is the query after the first ?, for example k=v for …/a?k=v, or the
            // app key alone when the map is empty.
            setApiAuthorization(SignUtils.buildSign(parameters.size() == 0 ? appKey : fullUrl.substring(fullUrl.indexOf("?") + 1), createTime, context));
        }


        // A new client per call, since its interceptor holds this call's header values.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
        Request request = new Request.Builder()
                .get()
                .url(fullUrl)
                .build();
        // Effectively final copy so the anonymous callback can log the built URL.
        String finalUrl = fullUrl;
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(logTag, "onFailure:"+(e.getCause() != null ? e.getCause().getStackTrace() : null)+e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                final ApiResult result = JSON.parseObject(jsonStr, ApiResult.class);
                // A body that parses to null is sent through onFailure, so the caller receives
                // onFailed instead of a null dereference.
                if (result == null) {
                    onFailure(call, new IOException("empty response: " + finalUrl));
                    return;
                }
                // Parsing runs on OkHttp's worker thread; only the callback is posted to the
                // handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getSuccess()) {
                            callback.onSuccess(result.getData());
                        } else {
                            Log.i(logTag, "onResponse:====url:" + finalUrl+"错误信息:"+result.getMessage());
                            callback.onReadFaile(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike get2, always signs, and signs the JSON text of the whole parameter map rather than a
     * query string.
     */
    public synchronized void post2(String url, Map<String, String> params, final HttpCallback callback) {
        url = baseUrl() + url;
        //给服务器做签名处理
        appKey = SignUtils.getAppKey(context);
        createTime= FileSuffixUtils.formatTime(System.currentTimeMillis());
        setApiAuthorization(SignUtils.buildSign(JSON.toJSONString(params),createTime,context));

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
        FormBody.Builder formBuilder = new FormBody.Builder();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            // Each map entry becomes one form field, in the map's iteration order.
            formBuilder.add(key, params.get(key));
        }
        FormBody requestBody = formBuilder.build();
        okHttpClient.newCall(new Request.Builder().url(url).post(requestBody).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(logTag, "onFailure:"+(e.getCause() != null ? e.getCause().getStackTrace() : null)+e.getMessage());
                // Failures show a toast with the exception message before the callback is posted.
                ToastUtils.showToast(context, e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                final ApiResult result = JSON.parseObject(str, ApiResult.class);
                if (result == null) {
                    onFailure(call, new IOException("empty response: " + call.request().url()));
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getSuccess()) {
                            callback.onSuccess(result.getData());
                        } else {
                            // A rejected result shows its message as a toast and then passes the
                            // same text to onReadFaile.
                            ToastUtils.showToast(context, result.getMessage());
                            callback.onReadFaile(result.getMessage());
                        }
                    }
                });

            }
        });
    }

}
