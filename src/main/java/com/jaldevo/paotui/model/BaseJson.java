/*
 * Generic response envelope whose data field takes its type from T. It holds msgcode as an int,
 * while NewsCenter, OrderInfor and Userinfor hold theirs as a String.
 */
package com.jaldevo.paotui.model;

/**
 * 接口返回的外层：msgcode（0 为成功）、msg、data
 */
public class BaseJson<T> {
    private int msgcode;
    private String msg;
    private T data;

    public int getMsgcode() {
        return msgcode;
    }

    public void setMsgcode(int msgcode) {
        this.msgcode = msgcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
