/*
 * Serves two ProFragment pages to a ViewPager, open requests first and ended ones second, both
 * made for the same city flag. RefData hands a new city flag to both pages.
 */
package com.fenledex.ddm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenledex.ddm.f.ProFragment;

/**
 * Two ProFragment pages: open requests, then ended ones.
 */
public class FAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"求助中", "已结束"};
    private ProFragment[] pages;

    public FAdapter(FragmentManager fm, boolean city) {
        super(fm);
        // Both pages are created once, up front, so getItem always returns these same instances
        // and RefData reaches them.
        pages = new ProFragment[]{ProFragment.newInstance(city, false), ProFragment.newInstance(city, true)};
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    public void RefData(boolean city) {
        for (ProFragment page : pages) {
            // Both pages are refreshed, open then ended, whether or not they are on screen.
            page.RefData(city);
        }
    }
}
