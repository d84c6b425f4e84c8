/*
 * Plain bean that MyOrderListJson and OrderDetailsJson fill from a response's data value, one
 * instance per order. All sixteen fields are Strings with matching getters and setters, so
 * amounts, times and statuses arrive as text and must be parsed before any arithmetic or
 * comparison. The accessor names keep the underscores, so the bean property names match the
 * snake_case field names.
 */
package com.jaldevo.paotui.model;

/**
 * 一条订单（订单列表和订单详情）
 */
public class MyOrderInfor {
    /**
     * OrderInfor.OrderData carries this field, along with order_num and jiesuan_amount, under the
     * same names.
     */
    private String paotui_id;
    private String order_num;
    private String order_type;
    private String type;
    private String order_status;
    /**
     * Text, not a number: parse it, for example with BigDecimal, before adding or comparing, to
     * keep two-decimal amounts exact.
     */
    private String jiesuan_amount;
    /**
     * addr, house and mobile form a group that o_addr, o_house and o_mobile below mirror field for
     * field.
     */
    private String addr;
    private String house;
    private String mobile;
    private String o_addr;
    private String o_house;
    private String o_mobile;
    /**
     * queue_time and dateline are Strings too, so any date or time formatting has to parse them
     * first.
     */
    private String queue_time;
    private String goods_cost;
    private String intro;
    private String dateline;

    public String getPaotui_id() {
        return paotui_id;
    }

    public void setPaotui_id(String paotui_id) {
        this.paotui_id = paotui_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getJiesuan_amount() {
        return jiesuan_amount;
    }

    public void setJiesuan_amount(String jiesuan_amount) {
        this.jiesuan_amount = jiesuan_amount;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getO_addr() {
        return o_addr;
    }

    public void setO_addr(String o_addr) {
        this.o_addr = o_addr;
    }

    public String getO_house() {
        return o_house;
    }

    public void setO_house(String o_house) {
        this.o_house = o_house;
    }

    public String getO_mobile() {
        return o_mobile;
    }

    public void setO_mobile(String o_mobile) {
        this.o_mobile = o_mobile;
    }

    public String getQueue_time() {
        return queue_time;
    }

    public void setQueue_time(String queue_time) {
        this.queue_time = queue_time;
    }

    public String getGoods_cost() {
        return goods_cost;
    }

    public void setGoods_cost(String goods_cost) {
        this.goods_cost = goods_cost;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
