/*
 * Holds a price response: a code, a message text and a PriceData payload of thirteen String
 * values. Unlike the inner Items type elsewhere in this package, PriceData is a static nested
 * class, so it can be built on its own as new Pricedetails.PriceData() and attached through
 * setData. Nothing here computes anything: each value, the total included, is stored and returned
 * exactly as set, and reads null until then.
 */
package com.jaldevo.paotui.model;

public class Pricedetails {
    private String msgcode;
    private String msg;
    /**
     * A typed payload rather than a map, so callers reach values through named getters, but every
     * value still comes back as a String.
     */
    private PriceData data;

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

    public PriceData getData() {
        return data;
    }

    public void setData(PriceData data) {
        this.data = data;
    }


    /**
     * Static, so it holds no reference to an enclosing Pricedetails and can be shared or kept
     * apart from it.
     */
    public static class PriceData {
        /**
         * Field names mix snake_case (extra_price) and camelCase (moreTime), and the accessors
         * follow each field's own spelling, so the getters are getStart_price but getMilePrice.
         */
        private String extra_price;
        private String moreTime;
        private String moreTimePrice;
        private String start_time;
        private String start_time_price;
        private String add_time_price;
        private String milePrice;
        private String start_price;
        private String start_km;
        private String start_kg;
        private String addkm_price;
        private String addkg_price;
        /**
         * Set on its own: changing any of the other prices does not update it, and nothing checks
         * it against them.
         */
        private String totalPrice;

        public String getExtra_price() {
            return extra_price;
        }

        public void setExtra_price(String extra_price) {
            this.extra_price = extra_price;
        }

        public String getMoreTime() {
            return moreTime;
        }

        public void setMoreTime(String moreTime) {
            this.moreTime = moreTime;
        }

        public String getMoreTimePrice() {
            return moreTimePrice;
        }

        public void setMoreTimePrice(String moreTimePrice) {
            this.moreTimePrice = moreTimePrice;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getStart_time_price() {
            return start_time_price;
        }

        public void setStart_time_price(String start_time_price) {
            this.start_time_price = start_time_price;
        }

        public String getAdd_time_price() {
            return add_time_price;
        }

        public void setAdd_time_price(String add_time_price) {
            this.add_time_price = add_time_price;
        }

        public String getMilePrice() {
            return milePrice;
        }

        public void setMilePrice(String milePrice) {
            this.milePrice = milePrice;
        }

        public String getStart_price() {
            return start_price;
        }

        public void setStart_price(String start_price) {
            this.start_price = start_price;
        }

        public String getStart_km() {
            return start_km;
        }

        public void setStart_km(String start_km) {
            this.start_km = start_km;
        }

        public String getStart_kg() {
            return start_kg;
        }

        public void setStart_kg(String start_kg) {
            this.start_kg = start_kg;
        }

        public String getAddkm_price() {
            return addkm_price;
        }

        public void setAddkm_price(String addkm_price) {
            this.addkm_price = addkm_price;
        }

        public String getAddkg_price() {
            return addkg_price;
        }

        public void setAddkg_price(String addkg_price) {
            this.addkg_price = addkg_price;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }
    }
}
