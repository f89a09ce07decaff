// Stand-in for Baidu Map SDK's MapView: a plain surface plus a logo child (callers remove child 1);
// each marker is an ImageView child (tag = its Marker) placed by projecting its position around the
// map status target; tapping it calls the map's OnMarkerClickListener. The my-location point is a dot.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View surface = new View(context);
        surface.setBackgroundColor(0xFFEEEAE2);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("Baidu");
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
        dot.setColor(0xFF3385FF);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The plain surface has no zoom controls, and nothing to pause, resume or free.
    public void showZoomControls(boolean show) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    // A child added without layout params keeps its own size, the surface stays visible around it.
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    void addMarker(final Marker marker, BitmapDescriptor icon) {
        ImageView view = new ImageView(getContext());
        if (icon.bitmap != null) {
            view.setImageBitmap(icon.bitmap);
        } else {
            view.setImageResource(icon.resId);
        }
        view.setTag(marker);
        view.setOnClickListener(v -> {
            if (map.markerListener != null) {
                map.markerListener.onMarkerClick(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    // Pixels per degree at the current zoom (256-pixel world at zoom 0), around the status target.
    private double scale() {
        return 256 * Math.pow(2, map.status.zoom) / 360;
    }

    private float x(double longitude) {
        return getWidth() / 2f + (float) ((longitude - map.status.target.longitude) * scale());
    }

    private float y(double latitude) {
        return getHeight() / 2f - (float) ((latitude - map.status.target.latitude) * scale());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getTag() instanceof Marker) {
                Marker m = (Marker) v.getTag();
                int l = (int) x(m.getPosition().longitude) - v.getMeasuredWidth() / 2;
                int t = (int) y(m.getPosition().latitude) - v.getMeasuredHeight();
                v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        MyLocationData d = map.locationData;
        if (map.locationEnabled && d != null) {
            canvas.drawCircle(x(d.longitude), y(d.latitude), 12, dot);
        }
    }
}
