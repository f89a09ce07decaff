/*
 * Builds one equal-width tab per page of a ViewPager, titled with the adapter's page titles. It
 * installs itself as the pager's page-change listener to keep the highlighted tab in step and
 * passes each event on to an optional PageChangeListener. Tapping a tab selects its page.
 * setViewPager must be called again if the adapter's page count changes, since the tabs are built
 * only there.
 */
package com.fenledex.ddm.myview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. The current tab is
 * highlighted, a tapped tab selects its page, and page changes are passed on to a PageChangeListener.
 */
public class ViewPagerIndicator extends LinearLayout {
    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Optional; it may be null, and events are then handled only here.
     */
    private PageChangeListener listener;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(final ViewPager pager, int position) {
        // Clears old tabs, so calling this again with a pager rebuilds the row instead of adding
        // tabs.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Vertical padding only, in pixels; width comes from the layout weight below.
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row, for example a third
            // each for three pages.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // This replaces any page-change listener the pager had, so others receive page events only
        // through setOnPageChangeListener here.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int p, float offset, int offsetPixels) {
                if (listener != null) listener.onPageScrolled(p, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int p) {
                // Highlights before notifying, so the listener sees the new tab already marked.
                mark(p);
                if (listener != null) listener.onPageSelected(p);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
        pager.setCurrentItem(position);
        // Marked directly so the highlight is set even when no page-selected callback comes, for
        // example when position is already the current page.
        mark(position);
    }

    /**
     * Colours each tab: the selected one blue and the rest grey; a position outside the tabs
     * leaves every tab grey.
     */
    private void mark(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? 0xff33bbee : 0xff666666);
        }
    }
}
