/*
 * Shows help pages in a ViewPager with an indicator, using the shared adapter FAdapter in one of
 * two modes chosen from the launching Intent.
 */
package com.fenledex.ddm;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenledex.ddm.adapter.FAdapter;
import com.fenledex.ddm.myview.ViewPagerIndicator;

public class ActivityMeHelp extends ContentBaseActivity {

	private boolean city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_help);
		String to_city = getIntent().getStringExtra("city");
		// Any non-empty city extra turns on city mode. Its value is otherwise unused; only the
		// resulting flag reaches FAdapter in initView.
		if(to_city != null && !to_city.equals(""))
		{
			city = true;
			setTitle("本城帮助大厅");
		}
		else
		{
			city = false;
			setTitle("我来帮");
		}
		initView();
	}
	private void initView() {
		FragmentPagerAdapter adapter = new FAdapter(getSupportFragmentManager(),city);
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		ViewPagerIndicator indicator = (ViewPagerIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager, 0);
	}
}
