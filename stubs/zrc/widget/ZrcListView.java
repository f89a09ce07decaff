// Stand-in for zrc.widget.ZrcListView: a ListView with refresh and load-more. The header and footer are
// not list rows (their state is drawn as text), so click positions index the adapter directly.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ZrcListView extends ListView {
    public interface OnStartListener {
        void onStart();
    }

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    private SimpleHeader header = new SimpleHeader(null);
    private SimpleFooter footer = new SimpleFooter(null);
    private OnStartListener onRefresh, onLoadMore;
    private boolean refreshing, moreEnabled, loadingMore;
    private String note; // refresh state or result, drawn at the top
    private float downY = -1; // where a drag began with the first row at the top, else -1
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable clearNote = () -> showNote(null);

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setHeadable(SimpleHeader header) { this.header = header; }

    public void setFootable(SimpleFooter footer) { this.footer = footer; }

    /**
     * This stub ignores the animation resource, so rows scrolling in from the top are not
     * animated, unlike the library's ZrcListView, which plays that animation on them.
     */
    public void setItemAnimForTopIn(int anim) {}

    /**
     * The resource is ignored here as well, so rows entering from the bottom are not animated
     * either, unlike the library's ZrcListView.
     */
    public void setItemAnimForBottomIn(int anim) {}

    public void setOnRefreshStartListener(OnStartListener l) { onRefresh = l; }

    public void setOnLoadMoreStartListener(OnStartListener l) { onLoadMore = l; }

    public void setOnItemClickListener(OnItemClickListener l) {
        super.setOnItemClickListener((parent, view, position, id) -> l.onItemClick(this, view, position, id));
    }

    public void refresh() {
        refreshing = true;
        showNote("正在刷新...");
        onRefresh.onStart();
    }

    public void setRefreshSuccess() { setRefreshSuccess("加载成功"); }

    public void setRefreshSuccess(String msg) { endRefresh(msg); }

    public void setRefreshFail() { setRefreshFail("加载失败"); }

    public void setRefreshFail(String msg) { endRefresh(msg); }

    private void endRefresh(String msg) {
        refreshing = false;
        showNote(msg);
        postDelayed(clearNote, 1500);
        requestLayout();
    }

    private void showNote(String text) {
        removeCallbacks(clearNote);
        note = text;
        invalidate();
    }

    // A downward drag that starts while the first row is at the top refreshes, as refresh() does.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean top = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
            downY = top ? e.getY() : -1;
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && downY >= 0 && !refreshing
                && e.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            refresh();
        }
        return super.onTouchEvent(e);
    }

    public void startLoadMore() {
        moreEnabled = true;
        requestLayout();
    }

    public void setLoadMoreSuccess() {
        loadingMore = false;
        requestLayout();
    }

    public void stopLoadMore() {
        moreEnabled = loadingMore = false;
        invalidate();
    }

    // Called by AbsListView after each layout and scroll step.
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int n = getCount();
        if (moreEnabled && !loadingMore && !refreshing && n > 0 && getLastVisiblePosition() == n - 1) {
            loadingMore = true;
            invalidate();
            post(() -> onLoadMore.onStart());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = getWidth() / 2f, size = paint.getTextSize();
        if (note != null) {
            paint.setColor(header.textColor);
            canvas.drawText(note, x, size * 1.5f, paint);
        }
        if (loadingMore) {
            paint.setColor(footer.circleColor);
            canvas.drawText("加载中...", x, getHeight() - size, paint);
        }
    }
}
