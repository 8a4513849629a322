/*
 * Plain holder for one location reading: its coordinates plus the address text and the time stored
 * with them. The field names are the serialised keys, so renaming a field changes the stored form.
 */
package com.sylatia.TTag.domain;

/**
 * 定位信息，Gson 按字段名读写
 */
public class LocationInfo {

    private double latitude;
    private double longitude;
    // 地址描述
    private String last_location;
    // 定位时间
    private String last_time;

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

    public String getLast_location() {
        return last_location;
    }

    public void setLast_location(String last_location) {
        this.last_location = last_location;
    }


    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }
}
