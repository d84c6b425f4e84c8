/*
 * Holds one code string, set and read through its plain getter and setter.
 */
package com.jaldevo.paotui.model;

/**
 * 短信验证码
 */
public class CodeBean {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
