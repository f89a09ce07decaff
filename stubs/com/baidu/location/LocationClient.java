// Stand-in for Baidu Location SDK's LocationClient: while started, every scan span (on the main
// looper) it hands listeners the device's last known position from Android's LocationManager
// (gps, else network, else passive), with the address from Android's Geocoder when the option's
// address type is "all". No position, no fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a fix only when the scan runs, once per span from start until stop; a span under 1000 ms,
 * zero included, keeps repeating here, while Baidu's client then locates only once.
 */
public class LocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final LocationManager manager;
    final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver();
            handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(app);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.postDelayed(scan, option.scanSpan);
    }

    public void stop() {
        handler.removeCallbacks(scan);
    }

    private void deliver() {
        Location fix = null;
        for (String provider : PROVIDERS) {
            if (fix == null) {
                fix = manager.getLastKnownLocation(provider);
            }
        }
        if (fix == null) {
            return;
        }
        BDLocation.Address address = new BDLocation.Address(null, null, null);
        if ("all".equals(option.addrType)) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    address = new BDLocation.Address(a.getLocality(), a.getPostalCode(), a.getAddressLine(0));
                }
            } catch (IOException e) {
                // no address this time
            }
        }
        BDLocation location = new BDLocation(fix, address);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
