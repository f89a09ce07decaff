package com.fenledex.ddm.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * A column of items, three rows high, with the chosen item in the middle row. It snaps to the nearest
 * item when a scroll ends; tapping an item chooses it too. The list is padded with one blank row at each
 * end, so onSelected reports the item's index plus one, and the item.
 */
public class WheelView extends ScrollView {
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout column;
    private final int itemHeight;
    private List<String> items;
    private int selection;
    private boolean scrollPending;
    private int lastY;
    private OnWheelViewListener listener;

    // Checks every 50 ms whether a drag or fling has come to rest, then snaps to the nearest item.
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastY) {
                lastY = getScrollY();
                postDelayed(this, 50);
            } else {
                choose(Math.round(getScrollY() / (float) itemHeight));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        setVerticalScrollBarEnabled(false);
    }

    public void setItems(List<String> items) {
        this.items = items;
        column.removeAllViews();
        for (int i = -1; i <= items.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setTextSize(18);
            if (i >= 0 && i < items.size()) {
                row.setText(items.get(i));
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(index);
                    }
                });
            }
            column.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        }
        mark();
    }

    public void setSeletion(int index) {
        selection = index;
        scrollPending = true;
        requestLayout();
        mark();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void choose(int index) {
        selection = index;
        smoothScrollTo(0, index * itemHeight);
        mark();
        if (listener != null) listener.onSelected(index + 1, items.get(index));
    }

    private void mark() {
        for (int i = 1; i < column.getChildCount() - 1; i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i - 1 == selection ? 0xff0288ce : 0xffbbbbbb);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(3 * itemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, selection * itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastY = -1;
            postDelayed(settle, 50);
        }
        return super.onTouchEvent(ev);
    }
}
