// Stand-in for Baidu Map SDK's BaiduMap: the state of one MapView (status, my location, markers).
package com.baidu.mapapi.map;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    // The stand-in map has no gestures, so there is nothing to switch.
    public static class UiSettings {
        public void setScrollGesturesEnabled(boolean enabled) {
        }

        public void setZoomGesturesEnabled(boolean enabled) {
        }
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    MapStatus status = new MapStatus.Builder().build();
    boolean locationEnabled;
    MyLocationData locationData;
    OnMarkerClickListener markerListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        view.invalidate();
    }

    // The map stays where animateMapStatus puts it; the dot shows the location data.
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        MarkerOptions o = (MarkerOptions) options;
        Marker marker = new Marker(o.position);
        view.addMarker(marker, o.icon);
        return marker;
    }

    // Removes every marker; the location dot is the map's own and stays.
    public void clear() {
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            if (view.getChildAt(i).getTag() instanceof Marker) {
                view.removeViewAt(i);
            }
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.requestLayout();
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
