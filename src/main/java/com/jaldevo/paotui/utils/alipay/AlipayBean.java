/*
 * Holds the four order values that AliPayUtil puts into its order text; there are no setters, and
 * price passes through unchanged as total_amount.
 */
package com.jaldevo.paotui.utils.alipay;

/**
 * 支付宝订单信息
 */
public class AlipayBean {

    private String orderNum;//订单号
    private String subject;//订单名字
    private String body;//订单描述
    private String price;//订单价格 单位元

    /**
     * Stores the values as given, with no null or format checks.
     */
    public AlipayBean(String orderNum, String subject, String body, String price) {
        this.orderNum = orderNum;
        this.subject = subject;
        this.body = body;
        this.price = price;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getPrice() {
        return price;
    }
}
