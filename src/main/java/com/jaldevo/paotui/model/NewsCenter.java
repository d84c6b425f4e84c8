/*
 * Response shape for the message list: String msgcode and msg, plus a list of NewsInfor entries
 * that each hold a title, content and dateline.
 */
package com.jaldevo.paotui.model;

import java.util.List;

/**
 * 消息中心
 */
public class NewsCenter {
    private String msgcode;
    private String msg;
    /**
     * Starts as null and stays null until setData runs, so check it before iterating.
     */
    private List<NewsInfor> data;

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

    public List<NewsInfor> getData() {
        return data;
    }

    public void setData(List<NewsInfor> data) {
        this.data = data;
    }

    /**
     * Static, so instances can be created on their own without an enclosing NewsCenter.
     */
    public static class NewsInfor {
        private String title;
        private String content;
        private String dateline;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }
    }
}
