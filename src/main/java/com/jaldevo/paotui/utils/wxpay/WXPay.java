/*
 * Sends a WeChat pay request. The constructor registers APP_ID with the SDK; pay fills a PayReq,
 * signs six of its fields and hands it to sendReq. The signature covers APP_ID, MCH_ID, orderNum,
 * a random nonce and the current time, keyed with API_KEY. feeInFen travels only in extData,
 * outside the signature.
 */
package com.jaldevo.paotui.utils.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 微信支付：支付结果由 WXPayEntryActivity 处理
 */
public class WXPay {

    // 与 WXPayEntryActivity 相同的 APP_ID
    public static final String APP_ID = "YOUR_WX_APP_ID";
    // 商户号、商户密钥（占位）
    private static final String MCH_ID = "YOUR_WX_MCH_ID";
    private static final String API_KEY = "YOUR_WX_API_KEY";

    private Activity activity;
    private String orderNum;
    private int feeInFen;//单位为分
    private IWXAPI api;

    public WXPay(Activity activity, String orderNum, int feeInFen) {
        this.activity = activity;
        this.orderNum = orderNum;
        this.feeInFen = feeInFen;
        // The IWXAPI is created and registered once per WXPay, so each instance serves one order.
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    public void pay() {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = MCH_ID;
        req.prepayId = orderNum;
        req.packageValue = "Sign=WXPay";
        // A random int from 0 to 9999, as decimal text, hashed into a 32-character lowercase hex
        // nonce.
        req.nonceStr = MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
        // Whole seconds: the milliseconds are divided by 1000 with the remainder dropped.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.extData = String.valueOf(feeInFen);

        // TreeMap keeps keys in alphabetical order, which fixes the order genSign joins them in:
        // appid, noncestr, package, partnerid, prepayid, timestamp.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = genSign(params);

        boolean sent = api.sendReq(req);
        // When sendReq returns false, the user sees a short Toast and nothing else happens.
        if (!sent) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 签名：按参数名排序的 key=value&... 加上 &key=商户密钥，MD5 后转大写
     */
    private String genSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each pair ends with &, so the last one joins straight onto key=.
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(API_KEY);
        // Upper-case hex of the MD5 of the whole string; a digest starting 0xAB gives "AB…".
        return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
    }
}
