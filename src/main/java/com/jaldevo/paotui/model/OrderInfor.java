/*
 * Response shape for placing an order: String msgcode and msg, plus one OrderData whose fields
 * share their names with MyOrderInfor's.
 */
package com.jaldevo.paotui.model;

/**
 * 下单返回：订单 id、订单号、结算金额
 */
public class OrderInfor {
    private String msgcode;
    private String msg;
    /**
     * Null until setData runs, so check getData() before reading any order field.
     */
    private OrderData data;

    public String getMsgcode() {
        return msgcode;
    }

    public void setMsgcode(String msgcode) {
        this.msgcode = msgcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public OrderData getData() {
        return data;
    }

    public void setData(OrderData data) {
        this.data = data;
    }

    /**
     * Static nested class, so OrderData objects can be created without an OrderInfor; all three
     * values are Strings, jiesuan_amount included.
     */
    public static class OrderData {
        private String paotui_id;
        private String order_num;
        private String jiesuan_amount;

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

        public String getJiesuan_amount() {
            return jiesuan_amount;
        }

        public void setJiesuan_amount(String jiesuan_amount) {
            this.jiesuan_amount = jiesuan_amount;
        }
    }
}
