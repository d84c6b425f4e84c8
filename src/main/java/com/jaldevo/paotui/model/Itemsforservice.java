/*
 * Holds a response made of a code, a message text and an Items payload, each read and written
 * through accessors with no checks or conversion. Items is an inner, non-static class, so code
 * outside this class can only create one through an existing instance, as outer.new Items(), and
 * then attach it with setData. All eleven Items values are Strings with snake_case names, and
 * their accessors copy those names exactly, such as getForbid_release.
 */
package com.jaldevo.paotui.model;

public class Itemsforservice {
    /**
     * Code and message are both plain Strings; nothing here compares, parses or checks them
     * against each other.
     */
    private String msgcode;
    private String msg;
    /**
     * Stays null until setData runs, so callers of getData must handle a missing payload.
     */
    private Items data;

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

    public Items getData() {
        return data;
    }

    public void setData(Items data) {
        this.data = data;
    }

    /**
     * Each Items instance carries a hidden reference to the Itemsforservice it was created
     * through, which keeps that outer object reachable for as long as the Items is.
     */
    public class Items {
        /**
         * The four forbid_release fields are separate values with the suffixes one, two and thr;
         * nothing here groups, orders or requires them together.
         */
        private String forbid_release;
        private String forbid_release_one;
        private String forbid_release_two;
        private String forbid_release_thr;
        private String support_value;
        private String over_time;
        /**
         * Like every field here, these are Strings, so any arithmetic or comparison needs the
         * caller to parse them first, which fails on null or non-numeric text.
         */
        private String kg_limit;
        private String v_limit;
        private String paotui_range;
        private String price_rule;
        private String break_duty;

        public String getForbid_release() {
            return forbid_release;
        }

        public void setForbid_release(String forbid_release) {
            this.forbid_release = forbid_release;
        }

        public String getForbid_release_one() {
            return forbid_release_one;
        }

        public void setForbid_release_one(String forbid_release_one) {
            this.forbid_release_one = forbid_release_one;
        }

        public String getForbid_release_two() {
            return forbid_release_two;
        }

        public void setForbid_release_two(String forbid_release_two) {
            this.forbid_release_two = forbid_release_two;
        }

        public String getForbid_release_thr() {
            return forbid_release_thr;
        }

        public void setForbid_release_thr(String forbid_release_thr) {
            this.forbid_release_thr = forbid_release_thr;
        }

        public String getSupport_value() {
            return support_value;
        }

        public void setSupport_value(String support_value) {
            this.support_value = support_value;
        }

        public String getOver_time() {
            return over_time;
        }

        public void setOver_time(String over_time) {
            this.over_time = over_time;
        }

        public String getKg_limit() {
            return kg_limit;
        }

        public void setKg_limit(String kg_limit) {
            this.kg_limit = kg_limit;
        }

        public String getV_limit() {
            return v_limit;
        }

        public void setV_limit(String v_limit) {
            this.v_limit = v_limit;
        }

        public String getPaotui_range() {
            return paotui_range;
        }

        public void setPaotui_range(String paotui_range) {
            this.paotui_range = paotui_range;
        }

        public String getPrice_rule() {
            return price_rule;
        }

        public void setPrice_rule(String price_rule) {
            this.price_rule = price_rule;
        }

        public String getBreak_duty() {
            return break_duty;
        }

        public void setBreak_duty(String break_duty) {
            this.break_duty = break_duty;
        }
    }
}
