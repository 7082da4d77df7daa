/*
 * Holds a device status reply: battery, GPS, signal, mileage and position values in private fields
 * with getters and setters. Field names are snake_case with no annotations, so a JSON mapper that
 * reads fields takes them as the keys unchanged. toString lists every field for logging.
 */
package com.garvivex.newyadeatest.beans;

public class SignalPowerBackBean {

    private double battery_power;
    private int gps_power;
    private double battery_healthy;
    private double lng;
    private String gpsid;
    private String ip;
    /**
     * Typed Object so it accepts whatever JSON shape arrives, whether a number, a string or a
     * nested object; readers must check the runtime type before use.
     */
    private Object gsm_signal;
    private int battery_cnt;
    private double total_mileage;
    /**
     * Whole units only, unlike total_mileage, which keeps fractions as a double.
     */
    private int left_distance;
    private int gps_power_status;
    /**
     * The position time is kept as a string, while ip_time below is a long, so the two timestamps
     * are not in the same form.
     */
    private String latlngtime;
    private String sn;
    private long ip_time;
    private int gpssignal;
    private double lat;

    /**
     * String fields are wrapped in single quotes and others are not. A null string prints as null
     * inside the quotes, so a null gpsid shows as gpsid='null', the same as the text null.
     */
    @Override
    public String toString() {
        return "SignalPowerBackBean{" +
                "battery_power=" + battery_power +
                ", gps_power=" + gps_power +
                ", battery_healthy=" + battery_healthy +
                ", lng=" + lng +
                ", gpsid='" + gpsid + '\'' +
                ", ip='" + ip + '\'' +
                ", gsm_signal=" + gsm_signal +
                ", battery_cnt=" + battery_cnt +
                ", total_mileage=" + total_mileage +
                ", left_distance=" + left_distance +
                ", gps_power_status=" + gps_power_status +
                ", latlngtime='" + latlngtime + '\'' +
                ", sn='" + sn + '\'' +
                ", ip_time=" + ip_time +
                ", gpssignal=" + gpssignal +
                ", lat=" + lat +
                '}';
    }

    /**
     * Accessor names keep the underscore of their field, for example getBattery_power, so each
     * pairs with its field by exact name.
     */
    public double getBattery_power() {
        return battery_power;
    }

    public void setBattery_power(double battery_power) {
        this.battery_power = battery_power;
    }

    public int getGps_power() {
        return gps_power;
    }

    public void setGps_power(int gps_power) {
        this.gps_power = gps_power;
    }

    public double getBattery_healthy() {
        return battery_healthy;
    }

    public void setBattery_healthy(double battery_healthy) {
        this.battery_healthy = battery_healthy;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getGpsid() {
        return gpsid;
    }

    public void setGpsid(String gpsid) {
        this.gpsid = gpsid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns the raw object as parsed; no conversion happens here.
     */
    public Object getGsm_signal() {
        return gsm_signal;
    }

    public void setGsm_signal(Object gsm_signal) {
        this.gsm_signal = gsm_signal;
    }

    public int getBattery_cnt() {
        return battery_cnt;
    }

    public void setBattery_cnt(int battery_cnt) {
        this.battery_cnt = battery_cnt;
    }

    public double getTotal_mileage() {
        return total_mileage;

    }

    public void setTotal_mileage(double total_mileage) {
        this.total_mileage = total_mileage;
    }

    public int getLeft_distance() {
        return left_distance;
    }

    public void setLeft_distance(int left_distance) {
        this.left_distance = left_distance;
    }

    public int getGps_power_status() {
        return gps_power_status;
    }

    public void setGps_power_status(int gps_power_status) {
        this.gps_power_status = gps_power_status;
    }

    public String getLatlngtime() {
        return latlngtime;
    }

    public void setLatlngtime(String latlngtime) {
        this.latlngtime = latlngtime;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getIp_time() {
        return ip_time;
    }

    public void setIp_time(long ip_time) {
        this.ip_time = ip_time;
    }

    public int getGpssignal() {
        return gpssignal;
    }

    public void setGpssignal(int gpssignal) {
        this.gpssignal = gpssignal;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
