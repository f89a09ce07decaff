/*
 * Shows a map screen while waiting for a helper for request mid. It is taken from the launch
 * intent and is 0 if absent. On create the map is locked against scroll and zoom and covered by an
 * overlay running a two-hour countdown. Location updates start and the activity registers as a
 * push listener. A type 100 push carrying "longitude,latitude" puts a marker there, unlocks the
 * map, hides the overlay and reveals the finish button. That button opens QRActivity with mid and
 * the sender's uid. Cancel asks the server to cancel, and onDestroy stops location and unregisters
 * the listener.
 */
package com.fenledex.ddm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.countdownview.CountdownView;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.model.Message;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;
import com.fenledex.ddm.utils.XUtilsHelper;

public class ActivityBullet extends ContentBaseActivity implements
		MyPushMessageReceiver.onNewMessageListener {
	
	private int mid;
	/**
	 * Request code for the QRActivity launch; no result handler uses it here.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private CountdownView cv_countdownView;
	@ViewInject(R.id.bmapView)
	private MapView bmapView;
	@ViewInject(R.id.bullet_layout)
	private FrameLayout bullet_layout;
	@ViewInject(R.id.btn_finish)
	private Button btn_finish;
	/**
	 * Overlay holding the countdown, shown over the map until a helper's location arrives.
	 */
	private View avloadingindicatorview;
	private ProgressDialog dialog;
	/**
	 * Set only by a type 100 message and parsed to an int when finish is pressed; the finish
	 * button is shown only after that message, so it is set by then.
	 */
	private String uid;

	private double longitude;
	private double latitude;
	// 定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix centres the map; later fixes just move the location dot.
	 */
	boolean isFirstLoc = true;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor mCurrentMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bullet);
		ViewUtils.inject(this);
		mid=getIntent().getIntExtra("mid", 0);
		initView();
		// The listener list is static, so this must be paired with the remove in onDestroy or the
		// receiver keeps calling a destroyed activity.
		MyPushMessageReceiver.msgListeners.add(this);

	}

	private void initView() {
		setTitle("线下帮助");

		bmapView.removeViewAt(1);
		bmapView.showZoomControls(false);
		mBaiduMap = bmapView.getMap();
		// Gestures stay off until onNewMessage turns them on.
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
		mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// Inflated with a null parent, so layout params are set by hand below before it is added
		// to the frame.
		avloadingindicatorview = LayoutInflater.from(this).inflate(
				R.layout.avloadingindicatorview, null);
		cv_countdownView = (CountdownView) avloadingindicatorview
				.findViewById(R.id.cv_countdownView);
		// 注意：
		// 请务必用 FrameLayout.LayoutParams 来实例化 LayoutParams
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layout.gravity = Gravity.CENTER;
		avloadingindicatorview.setLayoutParams(layout);
		bullet_layout.addView(avloadingindicatorview);
		// 定位初始化
		mLocClient = new LocationClient(this);

		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new location fix every 1000 ms.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 2 * 60 * 60 * 1000 = 7,200,000 ms, a two-hour countdown.
		long countdownTime = 2 * 60 * 60 * 1000;
		cv_countdownView.start(countdownTime);

	}

	/**
	 * 取消按钮点击监听
	 */
	@OnClick(R.id.btn_cancel)
	public void btn_cancel(View v) {
		// The countdown is stopped before the reply, so if the server refuses with a non-zero
		// status the screen stays open with the timer stopped.
		cv_countdownView.stop();// 停止倒计时
		dialog = ProgressDialog.show(this, null, "请稍等...");
		XUtilsHelper.getInstence(getApplicationContext()).send(HttpRequest.HttpMethod.GET,"http://api.example/index.php/Home/Msg/cancelgrabMsg", 
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						try {
							Gson gs=new Gson();
							// An empty body makes Gson return null and a bad one makes it throw;
							// both end in the catch below and show the parse error toast.
							HttpStatus s=gs.fromJson(responseInfo.result, HttpStatus.class);
							// Here status 0 means the cancel succeeded and the screen closes; any
							// other status shows the server's info.
							if(s.getStatus()==0){
								ActivityBullet.this.finish();
							}else
								Toast.makeText(getApplicationContext(), s.getInfo().toString(), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "解析数据错误", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						
					}
				});

	}

	@Override
	protected void onPause() {
		// The map view must receive the host's lifecycle calls to pause and resume its rendering.
		bmapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		bmapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// Location is stopped first, then the map is destroyed and bmapView set to null, which
		// makes any late location callback return early.
		mBaiduMap.setMyLocationEnabled(false);
		bmapView.onDestroy();
		bmapView = null;
		MyPushMessageReceiver.msgListeners.remove(this);
		super.onDestroy();

	}

	@Override
	public void onNewMessage(Message message) {
		// Only type 100 messages carry a helper's position; other types are ignored.
		if (message.getMtype() == 100) {
			// 消息内容为 "经度,纬度"
			String[] ms = message.getMessage().split(",");
			// Anything that does not split into exactly two parts is ignored.
			if (ms.length == 2) {
				uid = message.getUserId();
				longitude = Double.parseDouble(ms[0]);
				latitude = Double.parseDouble(ms[1]);
				// LatLng takes latitude first, the reverse of the message order, e.g.
				// "116.40,39.91" gives latitude 39.91, longitude 116.40.
				LatLng ll=new LatLng(latitude, longitude);
			    BitmapDescriptor icon=BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			    MarkerOptions option=new MarkerOptions()
			    .position(ll)
			    .icon(icon);
			    mBaiduMap.addOverlay(option);
			    btn_finish.setVisibility(View.VISIBLE);
				mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
				mBaiduMap.getUiSettings().setZoomGesturesEnabled(true);
				cv_countdownView.stop();
				avloadingindicatorview.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 完成订单按钮点击监听
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_finish)
	public void btn_finish(View v) {
		Intent intent = new Intent(this, QRActivity.class);
		intent.putExtra("mid", mid);
		intent.putExtra("uid", Integer.parseInt(uid));
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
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
			// Accuracy comes from the fix's radius; the direction is a fixed value, not a measured
			// heading.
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
				// Centres on the first fix at zoom 14.
				builder.target(ll).zoom(14.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

}
