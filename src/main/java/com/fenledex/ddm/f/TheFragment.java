/*
 * Hosts a view pager of child fragments supplied by FAdapter, with an indicator above it; it
 * passes its city flag to the adapter when the view is built and forwards RefData calls to that
 * adapter.
 */
package com.fenledex.ddm.f;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenledex.ddm.R;
import com.fenledex.ddm.adapter.FAdapter;
import com.fenledex.ddm.myview.ViewPagerIndicator;

public class TheFragment extends Fragment {
    private FAdapter adapter;
    /**
     * Handed to FAdapter when the view is built; only newInstance sets it.
     */
    private boolean city;

    public static TheFragment newInstance(boolean city) {
        TheFragment fragment = new TheFragment();
        fragment.city = city;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.activity_me_help, null);
        initView(viewGroup);
        return viewGroup;
    }

    private void initView(ViewGroup viewGroup) {
        // The child fragment manager keeps the pager's fragments nested in this fragment.
        adapter = new FAdapter(getChildFragmentManager(), this.city);
        ViewPager pager = (ViewPager) viewGroup.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) viewGroup.findViewById(R.id.indicator);
        // The indicator follows the pager and starts on page 0.
        viewPagerIndicator.setViewPager(pager, 0);
    }

    /**
     * Forwards to the adapter, which exists only after onCreateView has run.
     */
    public void RefData(boolean b) {
        adapter.RefData(b);
    }
}
