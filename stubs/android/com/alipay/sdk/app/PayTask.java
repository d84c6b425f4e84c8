// Stand-in for com.alipay.sdk.app.PayTask (a billing SDK that no registry serves).
// No payment is made here: every request answers as cancelled by the user (resultStatus 6001), never paid.
// Only tests set testResult, to stand for another answer of the payment service.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    // Set by tests only; null in the app.
    public static String testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (testResult != null) {
            return testResult;
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
