/*
 * Turns a response string into a list of MyOrderInfor. It reads the data value back out as JSON
 * text and parses that text as an array.
 */
package com.jaldevo.paotui.jsonutils;

import com.alibaba.fastjson.JSON;
import com.jaldevo.paotui.model.MyOrderInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表（Order.UserOrderList）：data 为订单数组
 */
public class MyOrderListJson {

    public static List<MyOrderInfor> getMyOrderInfor(String result) {
        String data = JSON.parseObject(result).getString("data");
        List<MyOrderInfor> list = JSON.parseArray(data, MyOrderInfor.class);
        // A null list from parseArray becomes an empty ArrayList, so callers can loop over the
        // result without a null check.
        return list == null ? new ArrayList<MyOrderInfor>() : list;
    }
}
