package com.garvivex.newyadeatest.beans;

/**
 * Reply to RestClient's vehicleLocation. Field names must match the JSON keys.
 */
public class BikeLocationInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Latitude and longitude in degrees, as doubles.
         */
        private double lat;
        private double lon;
        private long createTime;
        private String imei;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getImei() {
            return imei;
        }
    }
}
