/*
 * Plain mutable holder of four String values behind getter and setter pairs, with no validation or
 * conversion; each stays null until set.
 */
package com.jaldevo.paotui.model;

public class CarValuation {
    /**
     * All four are kept as raw text, so any numeric handling is left to callers.
     */
    private String nianshen;
    private String guohu;
    private String fakuan;
    private String shangpai;
    public String getNianshen() {
        return nianshen;
    }
    public void setNianshen(String nianshen) {
        this.nianshen = nianshen;
    }
    public String getGuohu() {
        return guohu;
    }
    public void setGuohu(String guohu) {
        this.guohu = guohu;
    }
    public String getFakuan() {
        return fakuan;
    }
    public void setFakuan(String fakuan) {
        this.fakuan = fakuan;
    }
    public String getShangpai() {
        return shangpai;
    }
    public void setShangpai(String shangpai) {
        this.shangpai = shangpai;
    }

}
