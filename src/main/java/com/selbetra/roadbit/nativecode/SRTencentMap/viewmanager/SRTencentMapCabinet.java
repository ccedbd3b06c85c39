/*
 * A mutable four-field bean with no validation. When a JSON object omits a field, latitude and
 * longitude stay 0.0 and id and batteryNum stay null.
 */
package com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager;

/**
 * A battery cabinet as JS sends it in JSON; fastjson fills it through the setters.
 */
public class SRTencentMapCabinet {
    private String id;
    private double latitude;
    private double longitude;
    /**
     * Kept as text. The map tests expect the cabinet icon to show exactly this string, for example
     * "3".
     */
    private String batteryNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getBatteryNum() {
        return batteryNum;
    }

    public void setBatteryNum(String batteryNum) {
        this.batteryNum = batteryNum;
    }
}
