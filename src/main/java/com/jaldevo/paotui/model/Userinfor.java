/*
 * Response shape for the user's own profile: String msgcode and msg, plus one UserData whose five
 * values are all Strings.
 */
package com.jaldevo.paotui.model;

/**
 * 个人中心的用户信息
 */
public class Userinfor {
    private String msgcode;
    private String msg;
    /**
     * Null until setData runs, so check getData() before reading profile fields.
     */
    private UserData data;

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

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without an enclosing Userinfor.
     */
    public static class UserData {
        private String nickname;
        private String mobile;
        /**
         * A String, so balance arithmetic needs parsing first, for example with BigDecimal, to
         * keep the decimals exact.
         */
        private String money;
        private String face;
        private String qrcode_img_referuser;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getQrcode_img_referuser() {
            return qrcode_img_referuser;
        }

        public void setQrcode_img_referuser(String qrcode_img_referuser) {
            this.qrcode_img_referuser = qrcode_img_referuser;
        }
    }
}
