/*
 * Shows a destination marker on a Baidu map and tracks the device location every second, centering
 * on the first fix. One button opens turn-by-turn navigation in the Baidu Map app, offering to
 * install it when that fails. The other opens a code scanner; a scanned URL that starts with the
 * API base is fetched with GET and the server's status is shown as toasts. The activity listens
 * for push messages from `onCreate` to `onDestroy` and hides the scan button when one of type 100
 * arrives.
 */
package com.fenledex.ddm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.model.Message;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;
import com.fenledex.ddm.utils.XUtilsHelper;

public class ActivityNav extends ContentBaseActivity implements
		MyPushMessageReceiver.onNewMessageListener {

	@ViewInject(R.id.bmapView)
	private MapView bmapView;

	private BaiduMap mBaiduMap;
	/**
	 * Cleared by the first location fix, so the camera zooms to the user only once.
	 */
	boolean isFirstLoc = true;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Order id taken from the launch intent, 0 when absent.
	 */
	private int mid;

	private double latitude;

	private double longitude;

	@ViewInject(R.id.btn_nav)
	private Button btn_nav;
	@ViewInject(R.id.btn_finish)
	private Button btn_finish;

	/**
	 * Also read from the intent with default 0.
	 */
	private int guid;

	private ProgressDialog dialog;

	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bullet);

		// Fills the `@ViewInject` fields and binds the `@OnClick` methods; it must run after
		// `setContentView` and before `initView` uses the buttons.
		ViewUtils.inject(this);

		initView();

		initData();
		// Must be undone in `onDestroy`; otherwise the static listener list keeps this activity
		// alive after it closes.
		MyPushMessageReceiver.msgListeners.add(this);
	}

	private void initView() {

		setTitle("导航");

		// Removes the map view's second child view.
		bmapView.removeViewAt(1);

		mBaiduMap = bmapView.getMap();

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a location update every 1000 ms until `mLocClient.stop()` in `onDestroy`.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		btn_nav.setVisibility(View.VISIBLE);
		btn_finish.setVisibility(View.VISIBLE);

	}

	private void initData() {

		mid = getIntent().getIntExtra("mid", 0);
		
		guid = getIntent().getIntExtra("guid", 0);

		// Missing extras default to 0, so the marker would land at latitude 0, longitude 0.
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);

		/*
		 * 加载地图覆盖物
		 */

		LatLng ll = new LatLng(latitude, longitude);
		BitmapDescriptor loca = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);

		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions oo = new MarkerOptions().position(ll).icon(loca);
		mBaiduMap.addOverlay(oo);

	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		bmapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		bmapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Location updates stop before the map is destroyed, and nulling `bmapView` makes any late
		// callback return early.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
	
		bmapView.onDestroy();
		bmapView = null;
		MyPushMessageReceiver.msgListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onNewMessage(Message message) {

		// Only type 100 has an effect; it hides the finish button so no further scan can be
		// started.
		if (message.getMtype() == 100) {

			btn_finish.setVisibility(View.GONE);
		}

	}


	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || bmapView == null)
				return;
			// The heading is fixed at 100 degrees rather than read from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				// Zoom 14 is applied only on the first fix; later fixes move the location dot but
				// not the camera.
				builder.target(ll).zoom(14.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
	
	/**
	 * The end point is the destination from the intent; if the Baidu Map app cannot navigate, the
	 * exception is logged and the install prompt is shown.
	 */
	@OnClick(R.id.btn_nav)
	public void btn_nav(View v) {

		LatLng pt1 = new LatLng(locData.latitude, locData.longitude);
		LatLng pt2 = new LatLng(latitude, longitude);
		// 构建 导航参数
		NaviParaOption para = new NaviParaOption().startPoint(pt1)
				.endPoint(pt2).startName("我的位置").endName("目的地");

		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			showDialog();
		}
	}

	/**
	 * Confirm sends the user to get the latest Baidu Map app; cancel only closes the dialog.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OpenClientUtil.getLatestBaiduMapApp(ActivityNav.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	@OnClick(R.id.btn_finish)
	public void btn_finish(View v) {

		// 打开扫描界面扫描条形码或二维码
		Intent intent = new Intent();

		intent.setClass(this, MipcaActivityCapture.class);
		// Clears any activities above an existing scanner instance so only one scanner is on the
		// stack; the result comes back under request code 1.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Cancelled scans, and results that do not start with the API base, are ignored
			// without any message.
			if (resultCode == RESULT_OK) {
				final String result = data.getExtras().getString("result");

				if (result != null && result.startsWith("http://api.example/")) {

					dialog = ProgressDialog.show(this, null, "请稍等...");

					XUtilsHelper.getInstence(getApplicationContext()).send(
							HttpRequest.HttpMethod.GET,
							result,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {

									// The dialog is dismissed before parsing, so it closes even if
									// parsing throws. A parse error shows an error toast.
									dialog.dismiss();
									try {
										Gson gson = new Gson();

										HttpStatus httpstatus = gson
												.fromJson(responseInfo.result,
														HttpStatus.class);

										// The server's info text is always shown; a status other
										// than 1 adds a second error toast.
										Toast.makeText(
												getApplicationContext(),
												httpstatus.getInfo().toString(),
												Toast.LENGTH_LONG).show();

										if (httpstatus.getStatus() != 1) {
											Toast.makeText(
													getApplicationContext(),
													"执行出错", Toast.LENGTH_LONG).show();

										}
									} catch (Exception e) {
										Toast.makeText(getApplicationContext(),
												"解析数据错误", Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// On network failure the scanned URL itself is shown as the
									// toast text.
									dialog.dismiss();
									Toast.makeText(getApplicationContext(),
											result, Toast.LENGTH_LONG).show();

								}
							});
				}

			}
			break;
		default:
			break;

		}

	}

}
