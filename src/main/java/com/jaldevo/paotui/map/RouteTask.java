/*
 * Estimates the distance and travel time between two PositionEntity points without any map
 * request. search computes a great-circle distance, rounds it to two decimals and turns it into
 * minutes at a fixed speed. It then posts both strings to the main thread. The listener field is
 * the only state shared between search and the posted Runnable. Neither the Context nor the AMap
 * argument is stored.
 */
package com.jaldevo.paotui.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.jaldevo.paotui.utils.StringUtils;

import java.math.BigDecimal;

/**
 * 两点之间的路程：按地球表面的大圆距离计算（公里），并估算所需时间。
 * 结果在主线程稍后交给 OnRouteCalculateListener（调用方在 search() 之后才设置监听）。
 */
public class RouteTask {

    private static final double EARTH_RADIUS_KM = 6371.0;
    //估算用的平均速度（公里/小时）
    private static final double SPEED_KM_PER_HOUR = 15.0;

    /**
     * Bound to the main Looper, so onRouteCalculate runs on the main thread whichever thread calls
     * search.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRouteCalculateListener mListener;

    public RouteTask(Context context) {
    }

    public RouteTask(Context context, AMap aMap) {
        this(context);
    }

    public void setOnRouteCalculateListener(OnRouteCalculateListener listener) {
        mListener = listener;
    }

    public void search(PositionEntity start, PositionEntity end) {
        double km = getDistance(start.latitude, start.longitude, end.latitude, end.longitude);
        // Rounds half up to two places, and toPlainString keeps plain digits; for example 1.1119
        // km gives "1.11".
        final String distance = new BigDecimal(km).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        // Rounds minutes up, so any nonzero distance takes at least one minute: 1.1119 / 15 * 60 =
        // 4.45, which gives 5.
        int minute = (int) Math.ceil(km / SPEED_KM_PER_HOUR * 60);
        final String time = StringUtils.getFriendlyTime(minute);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs, not when it is posted; if none is
                // set by then, the result is dropped.
                if (mListener != null) {
                    mListener.onRouteCalculate(time, distance);
                }
            }
        });
    }

    /**
     * 大圆距离（haversine），单位公里
     */
    private static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The min clamps rounding that could push sqrt(a) just above 1, where asin would give NaN.
        // Two points 0.01 degrees of latitude apart give a ≈ 7.6e-9 and about 1.11 km.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    public interface OnRouteCalculateListener {
        void onRouteCalculate(String time, String distance);
    }
}
