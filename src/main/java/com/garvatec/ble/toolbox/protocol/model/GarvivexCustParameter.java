package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Customer parameters (item 23): gear, light delay, mood light colour (hex) and the light's
 * timing ("HH:MM").
 */
public class GarvivexCustParameter extends CustParameter {
    @RkField(position = 0, length = 1)
    private int gearsType;
    @RkField(position = 1, length = 2)
    private int delayCloseLight;
    @RkField(position = 3, length = 4)
    private String threeColorLampSupport;
    @RkField(position = 7, length = 2, radix = 10, separator = ":")
    private String timingStartTime;
    @RkField(position = 9, length = 2, radix = 10, separator = ":")
    private String timingEndTime;

    public int getGearsType() {
        return gearsType;
    }

    public void setGearsType(int gearsType) {
        this.gearsType = gearsType;
    }

    public int getDelayCloseLight() {
        return delayCloseLight;
    }

    public void setDelayCloseLight(int delayCloseLight) {
        this.delayCloseLight = delayCloseLight;
    }

    public String getThreeColorLampSupport() {
        return threeColorLampSupport;
    }

    public void setThreeColorLampSupport(String threeColorLampSupport) {
        this.threeColorLampSupport = threeColorLampSupport;
    }

    public String getTimingStartTime() {
        return timingStartTime;
    }

    public void setTimingStartTime(String timingStartTime) {
        this.timingStartTime = timingStartTime;
    }

    public String getTimingEndTime() {
        return timingEndTime;
    }

    public void setTimingEndTime(String timingEndTime) {
        this.timingEndTime = timingEndTime;
    }
}
