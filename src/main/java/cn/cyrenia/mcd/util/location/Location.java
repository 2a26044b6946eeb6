/*
 * Immutable value holding a latitude, a longitude and a display name. NativeDialog reads it for
 * the start point and the destination.
 */
package cn.cyrenia.mcd.util.location;

/**
 * 地图上的一个地点
 */
public class Location {
    private final double lat;
    private final double lng;
    private final String name;

    public Location(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }
}
