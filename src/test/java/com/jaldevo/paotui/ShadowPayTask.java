package com.jaldevo.paotui;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Another answer of the payment service, for the tests that name this shadow; null leaves the stand-in's unpaid one. */
@Implements(PayTask.class)
public class ShadowPayTask {

    static String result;

    @RealObject
    private PayTask real;

    @Implementation
    protected String pay(String orderInfo, boolean showLoading) {
        return result != null ? result : reflector(PayTaskReflector.class, real).pay(orderInfo, showLoading);
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String orderInfo, boolean showLoading);
    }
}
