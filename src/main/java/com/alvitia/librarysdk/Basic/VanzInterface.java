/*
 * Declares a task entry point and callback registration, plus nested callbacks for config
 * requests, custom camera captures returned as Base64, and view lifecycle events with an error
 * code.
 */
package com.alvitia.librarysdk.Basic;

public interface VanzInterface {
    void TaskIdentify();
    interface RequestConfig{
        void onSuccess(String msgCile);
        void onError(int errorCode);
    }

    //自定义相机拍照
    interface TakePicture{
        void takePicSuccess(String base64);
    }

    //自定义回调
    interface VanzCallback{
        void onViewReady(String result);
        void onViewPasue(String result);
        void onViewStart(String result);
        void onViewError(int code);
    }
    //设置回调
    void setCallback(VanzCallback callback);
}
