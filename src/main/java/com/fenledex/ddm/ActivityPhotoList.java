/*
 * Shows a swipeable, zoomable set of photos for the id passed as "mid", opening on the page given
 * by "index". onCreate shows a loading indicator and starts a request. The callback hides the
 * indicator, splits the response into image URLs and only then attaches the pager adapter. The
 * adapter relies on data_list and bitmapUtils being set by that callback.
 */
package com.fenledex.ddm;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenledex.ddm.myview.HackyViewPager;
import com.fenledex.ddm.utils.XUtilsHelper;
import com.wang.avi.AVLoadingIndicatorView;

import uk.co.senab.photoview.PhotoView;

public class ActivityPhotoList extends ContentBaseActivity {
	private ViewPager mViewPager;
	private BitmapUtils bitmapUtils;
	private String[] data_list;
	private int mid = 0;
	private int index = 0;
	
	AVLoadingIndicatorView avloadingIndicatorView_BallPulse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		avloadingIndicatorView_BallPulse = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView_BallPulse);
		avloadingIndicatorView_BallPulse.show();
		
		mid = getIntent().getIntExtra("mid", 0);
		// 0 is the default returned when the extra is absent, so it is handled as a missing id and
		// the activity closes without making a request.
		if (mid == 0) {
			Toast.makeText(this, "参数不合法", Toast.LENGTH_LONG).show();
			finish();
		}else {
			index = getIntent().getIntExtra("index", 0);
			initData();
		}
	}
	
	private void initData(){
		XUtilsHelper.getInstence(this).send(HttpRequest.HttpMethod.GET, "http://content.example/index.php/Home/Msg/getimgs/id/"+mid, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException err, String msg) {
				avloadingIndicatorView_BallPulse.hide();
				Toast.makeText(ActivityPhotoList.this, msg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				avloadingIndicatorView_BallPulse.hide();
				// An empty response leaves the pager with no adapter, so nothing is shown once the
				// indicator hides.
				if (!responseInfo.result.equals("")) {
					bitmapUtils = new BitmapUtils(ActivityPhotoList.this);
					// Each comma-separated item becomes one page; for example, a result of
					// "a.jpg,b.jpg" gives two pages.
					data_list = responseInfo.result.split(",");
					mViewPager.setAdapter(new Adapter());
					// The index can only take effect once the adapter is set; ViewPager clamps a
					// value outside the page range.
					mViewPager.setCurrentItem(index);
				}
			}
		});
	}
	
	class Adapter extends PagerAdapter{

		@Override
		public int getCount() {
			return data_list.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new PhotoView is built for each page and returned as that page's key. destroyItem
			// removes it again, and isViewFromObject matches by identity.
			PhotoView photoView = new PhotoView(container.getContext());
			bitmapUtils.display(photoView, data_list[position]);

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}

}
