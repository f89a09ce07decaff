/*
 * Hosts two pages, one for asking online and one for meeting help, in a ViewPager driven by an
 * indicator, and keeps image attachments separately for each page. A fragment calls setImage to
 * name an image path and the container that should show it. When an image result arrives,
 * onActivityResult inserts a thumbnail at the front of that container and records the path under
 * the selected page. Fragments read back that page's count and paths through getImgCount and
 * getImgpath, both keyed by selectedIndex, which the indicator's listener keeps current.
 */
package com.fenledex.ddm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenledex.ddm.f.FragmentCallBack;
import com.fenledex.ddm.f.MeetFragment;
import com.fenledex.ddm.f.OnFragment;
import com.fenledex.ddm.myview.ViewPagerIndicator;
import com.fenledex.ddm.utils.DeviceUtils;
import com.fenledex.ddm.utils.ImageFactory;

public class ActivityHelpMe extends ContentBaseActivity implements FragmentCallBack{

	private static final String[] CONTENT = new String[] { "线上提问", "见面帮助" };
	
	private String path;
	private ViewGroup vg;
	/**
	 * One row per page with three slots each; imgCount says how many slots of each row are filled,
	 * so a page can record three paths.
	 */
	String[][] paths = new String[2][3];
	private int[] imgCount = new int[2];
	/**
	 * Changed only by the indicator's page listener. It starts at 0 to match the page passed to
	 * setViewPager.
	 */
	private int selectedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_me);
		initView();
		setTitle("请帮我");
	}
	
	private void initView() {
		FragmentPagerAdapter adapter = new FAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		ViewPagerIndicator indicator = (ViewPagerIndicator)findViewById(R.id.indicator);
		indicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				selectedIndex = index;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		indicator.setViewPager(pager, 0);
	}
	
	class FAdapter extends FragmentPagerAdapter {
		public FAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gets OnFragment and any other position gets MeetFragment; both receive
			// this activity as their FragmentCallBack, together with their page index.
			return (position == 0) ? OnFragment.newInstance(ActivityHelpMe.this, position):
				MeetFragment.newInstance(ActivityHelpMe.this, position);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 100 uses the path and container stored by setImage rather than the returned
		// Intent. Both are cleared after a successful insert, so a later result cannot reuse them.
		case 100:
			ImageFactory imageFactory = new ImageFactory();
			Bitmap bm = imageFactory.ratio(path, 200, 200);
			// A null bitmap from ratio skips the insert and leaves path, vg and the counters as
			// they were.
			if(bm != null){
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageBitmap(bm);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(180,180);
				lParams.gravity = Gravity.CENTER;
				lParams.leftMargin = 10;
				lParams.rightMargin = 10;
				// Index 0 puts the newest thumbnail first. The view is 180 by 180 with 10-pixel
				// side margins.
				vg.addView(iv, 0, lParams);
				// The path fills the next free slot before the count advances. For example, after
				// two images on page 1, imgCount[1] is 2 and paths[1][0] and paths[1][1] are
				// filled.
				paths[selectedIndex][imgCount[selectedIndex]] = path;
				path = "";
				vg = null;
				imgCount[selectedIndex]++;
			}
			break;
		case 200:
			if(data == null){
				Toast.makeText(this, "没有选择", Toast.LENGTH_LONG).show();
			}else{
				Uri uri = data.getData();
				if (resultCode == RESULT_OK) {
					// The picked Uri is turned into a file path by DeviceUtils.getPath before
					// scaling. Unlike request 100, vg is left set after the insert.
					String imgpath = DeviceUtils.getPath(getBaseContext(), uri);
					ImageFactory imageFactory_ = new ImageFactory();
					Bitmap bm_ = imageFactory_.ratio(imgpath, 200, 200);
					ImageView iV = new ImageView(this);
					iV.setScaleType(ImageView.ScaleType.FIT_XY);
					iV.setImageBitmap(bm_);
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(180,180);
					lParams.gravity = Gravity.CENTER;
					lParams.leftMargin = 10;
					lParams.rightMargin = 10;
					vg.addView(iV, 0, lParams);
					paths[selectedIndex][imgCount[selectedIndex]] = imgpath;
					imgCount[selectedIndex]++;
				}
			}
			break;
		}
	}

	public void click(View view){
		switch (view.getId()) {
		default:
			return;
		}
	}
	
	@Override
	public void setImage(String path, ViewGroup viewGroup) {
		this.path = path;
		this.vg = viewGroup;
	}

	@Override
	public int getImgCount() {
		return imgCount[selectedIndex];
	}
	
	@Override
	public String[] getImgpath() {
		return paths[selectedIndex];
	}
}
