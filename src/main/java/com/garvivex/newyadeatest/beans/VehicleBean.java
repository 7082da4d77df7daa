/*
 * Describes one vehicle's identity and its battery and trip figures as public mutable fields with
 * defaults: id stays null until set, strings start empty rather than null, and batteryRest starts
 * at -1.
 */
package com.garvivex.newyadeatest.beans;

public class VehicleBean {

    public Long id = null;
    public String vin = "";
    public String vinpwd = "";
    public String controllerAddr = "";
    public String controllerKey = "";
    public int cpy = 1;
    public long accountId = 0;
    public boolean activated = false;
    public long timestamp = 0;

    public int batteryRest = -1;
    public int batteryLife = 0;
    public int batteryExchangeCount = 0;
    /**
     * The long literal 0l widens to the float 0.0.
     */
    public float batteryDistanceRest = 0l;
    public long todayDistance = 0;
    public long todayTime = 0;
    public int todayCost = 0;

    public long totalMileage = 0;
    public long totalTime = 0;

    // 车身状况良好
    public boolean vehicleGood = true;
    public int todayVehicleStatus = 0;
    public double lat;
    public double lng;
}
