// Stand-in for Baidu Map SDK's MyLocationConfiguration: how the my-location layer shows (unused here).
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    public enum LocationMode {
        FOLLOWING
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
    }
}
