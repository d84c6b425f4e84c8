/*
 * Parses one MyOrderInfor from a response by reading its data value as JSON text and then parsing
 * that text again into the bean.
 */
package com.jaldevo.paotui.jsonutils;

import com.alibaba.fastjson.JSON;
import com.jaldevo.paotui.model.MyOrderInfor;

/**
 * 订单详情（Order.OrderDetail）：data 为一个订单
 */
public class OrderDetailsJson {

    public static MyOrderInfor getMyOrderInfor(String result) {
        String data = JSON.parseObject(result).getString("data");
        return JSON.parseObject(data, MyOrderInfor.class);
    }
}
