/*
 * Starts an Alipay payment off the main thread. pay builds the order text, runs PayTask on a new
 * thread and sends the returned result string to the caller's handler.
 */
package com.jaldevo.paotui.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：支付结果通过handler返回（what = 6，obj = 结果字符串）
 */
public class AliPayUtil {

    public static final int SDK_PAY_FLAG = 6;

    public static void pay(final Activity activity, AlipayBean alipayBean, final Handler handler) {
        final String orderInfo = getOrderInfo(alipayBean);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // The result comes back as a plain return value, so this worker thread waits for
                // it; the handler's Looper then decides where handleMessage runs.
                String result = payTask.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 订单信息：key=value&key=value...
     */
    private static String getOrderInfo(AlipayBean alipayBean) {
        StringBuilder sb = new StringBuilder();
        // Values are appended as given, unescaped, and a null field appears as the text null. For
        // example A1, S, B and 0.01 give out_trade_no=A1&subject=S&body=B&total_amount=0.01.
        sb.append("out_trade_no=").append(alipayBean.getOrderNum());
        sb.append("&subject=").append(alipayBean.getSubject());
        sb.append("&body=").append(alipayBean.getBody());
        sb.append("&total_amount=").append(alipayBean.getPrice());
        return sb.toString();
    }
}
