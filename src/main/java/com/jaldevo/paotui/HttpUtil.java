/*
 * Static helpers for the runner service, each of which builds a form map and hands it to
 * OkHttpClientManager.postAsyn together with the caller's callback, so results arrive
 * asynchronously. Only getCode and getChgOrder send parameters. The three-argument getChgOrder
 * overload supplies its own callback, for callers that do not need the reply.
 */
package com.jaldevo.paotui;

import com.jaldevo.paotui.utils.SPUitl;

import java.util.HashMap;

import net.elrolin.okhttp3.MyResultCallback;
import net.elrolin.okhttp3.OkHttpClientManager;

import okhttp3.Request;

/**
 * @function: 网络请求入口类
 */
public class HttpUtil {

    /**
     * //帮一帮获取价格
     */
    public static void bang_helpprice(MyResultCallback CALLBACK){
        // The map is left empty, so the request carries only the service name in its URL.
        HashMap<String, String> params = new HashMap<>();
        String url="http://api.errand.example/PhalApi/Public/runner/?service=Order.HelpPrice";
        OkHttpClientManager.postAsyn(url, params, CALLBACK);
    }
    /**
     * 获取验证码
     *service=User.DySmsPhoneCode
     *2、参数：
     mobile 手机号码
     tplType 模板类型
     */
    public static void getCode(String user_mobile, String tplType,MyResultCallback CALLBACK) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", user_mobile);
        params.put("tplType", tplType);
        String url="http://api.errand.example/PhalApi/Public/runner/?service=User.DySmsPhoneCode";
        OkHttpClientManager.postAsyn(url, params, CALLBACK);
    }
    public static void getChgOrder(String orderId, String pay_type, String type, MyResultCallback CALLBACK) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("pay_type", pay_type);
        params.put("type", type);
        // mid is the stored "uid" preference, or "" when none has been saved.
        params.put("mid", SPUitl.getInstance().getString("uid", ""));
        String url = "http://api.errand.example/PhalApi/Public/runner/?service=Order.ChgOrderStu";
        OkHttpClientManager.postAsyn(url, params, CALLBACK);
    }
    public static void getChgOrder(String order_id, String pay_type, String type) {
        // The anonymous callback only calls the super methods, so the server's answer and any
        // error are not acted on here.
        getChgOrder(order_id, pay_type, type, new MyResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }
        });
    }

    public static void getCarPrice( MyResultCallback CALLBACK){
        HashMap<String, String> params = new HashMap<>();
        String url="http://api.errand.example/PhalApi/Public/runner/?service=Order.CarPrice";
        OkHttpClientManager.postAsyn(url, params, CALLBACK);
    }
}
