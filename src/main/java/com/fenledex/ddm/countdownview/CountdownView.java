package com.fenledex.ddm.countdownview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the time left as HH:mm:ss, ticking down once a second from start(millis) until it reaches zero
 * or stop() is called.
 */
public class CountdownView extends TextView {
    private long end;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, end - SystemClock.elapsedRealtime());
            long s = (left + 999) / 1000;
            setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            if (left > 0) postDelayed(this, Math.min(1000, left));
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void start(long millis) {
        stop();
        end = SystemClock.elapsedRealtime() + millis;
        tick.run();
    }

    public void stop() {
        removeCallbacks(tick);
    }
}
