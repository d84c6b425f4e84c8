/*
 * Plain mutable holder of six String values, each reached through its own getter and setter pair;
 * nothing validates, converts or defaults them, so every field reads null until its setter runs.
 */
package com.jaldevo.paotui.model;

public class BangBean {
    private String all;
    private String hour;
    private String carry;
    private String care;
    private String flyer;
    /**
     * The upper-case name is kept in the accessors too, so the pair is getIM and setIM rather than
     * getIm and setIm.
     */
    private String IM;

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getCarry() {
        return carry;
    }

    public void setCarry(String carry) {
        this.carry = carry;
    }

    public String getCare() {
        return care;
    }

    public void setCare(String care) {
        this.care = care;
    }

    public String getFlyer() {
        return flyer;
    }

    public void setFlyer(String flyer) {
        this.flyer = flyer;
    }

    public String getIM() {
        return IM;
    }

    public void setIM(String IM) {
        this.IM = IM;
    }
}
