// Stand-in for Baidu Location SDK's BDLocation: one fix from the device, with its geocoded address.
package com.baidu.location;

public class BDLocation {
    // Fields are null when the geocoder gave no address.
    public static class Address {
        public final String city;
        public final String cityCode;
        public final String address;

        Address(String city, String cityCode, String address) {
            this.city = city;
            this.cityCode = cityCode;
            this.address = address;
        }
    }

    private final android.location.Location fix;
    private final Address address;

    BDLocation(android.location.Location fix, Address address) {
        this.fix = fix;
        this.address = address;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public float getRadius() {
        return fix.getAccuracy();
    }

    public Address getAddress() {
        return address;
    }
}
