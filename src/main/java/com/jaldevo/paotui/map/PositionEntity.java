/*
 * Mutable latitude and longitude pair in degrees; RouteTask.search reads both fields of its start
 * and end points.
 */
package com.jaldevo.paotui.map;

/**
 * 一个位置（纬度、经度）
 */
public class PositionEntity {

    public double latitude;
    public double longitude;

    public PositionEntity(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
