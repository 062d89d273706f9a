/*
 * Vanz uses this contract to report registration results, scale connection, weight readings and
 * raw hex frames, with nested callbacks for fetched JSON lists and spinner name lists.
 */
package com.alvitia.librarysdk.Basic;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public interface OnVanzCallBack{
    void onRegistered();
    void onRegistErr(int code);
    void Initialize();
    void getWight(int wight);
    void onWeighing(int wight);
    void sedHex(String data);


    //回调网络请求成功返回的数据
    interface HttpCallback {
        void onsucc(JSONArray jObj);
    }

    //名称列表回调
    interface OnSpinner{
        void onSuccess(List<String> name, int selectIndex);
    }
}
