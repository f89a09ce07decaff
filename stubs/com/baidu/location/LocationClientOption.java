// Stand-in for Baidu Location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    String addrType;

    // Every provider's last fix is read, in the device's own coordinates.
    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    // "all" asks for the address.
    public void setAddrType(String type) {
        addrType = type;
    }
}
