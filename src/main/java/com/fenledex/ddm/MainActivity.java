/*
 * Drives the main screen: a map that follows the device's position, a navigation drawer, and a
 * second fragment view the user can flip to with a 3D rotation. onCreate injects views, hides the
 * fragment frame, and starts push and location. Each location fix then reaches
 * MyLocationListenner, which on the first fix (or after the center button resets isFirstLoc)
 * clears overlays, places the user's own marker, recentres the map and fetches nearby users to
 * mark them. The position field is shared by the menu code and the flip: 0 while the map shows, -1
 * while the fragment shows. Long-pressing the emergency button posts the last stored fix and, if
 * the server accepts, sends an SMS to each comma-separated address it returns.
 */
package com.fenledex.ddm;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.fenledex.ddm.f.TheFragment;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.utils.DeviceUtils;
import com.fenledex.ddm.utils.ImageFactory;
import com.fenledex.ddm.utils.Rotate3DAnimation;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer callback interface; onNavigationDrawerItemSelected maps drawer row
 * positions to activities.
 */
public class MainActivity extends BaseActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Latest fix stored by the listener; it stays null until the first fix arrives, which the
	 * emergency long-press checks before reading it.
	 */
	private BDLocation location;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;
	@ViewInject(R.id.mContainer)
	private ViewGroup mContainer;
	@ViewInject(R.id.mapContainer)
	private ViewGroup mapContainer;
	/**
	 * Fragment placed in the hidden frame by setHelpFragment; the action-bar tabs call RefData on
	 * it with true or false.
	 */
	private TheFragment thefragment;
	private FrameLayout thefragmentView;

	// 定位相关
	private MapView mMapView;
	private LocationClient mLocClient;
	/**
	 * Receives fixes from mLocClient once initLocation registers it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private BitmapDescriptor mCurrentMarker;
	private BaiduMap mBaiduMap;
	private BitmapUtils bitmapUtils;
	/**
	 * While true, the next fix runs the one-time block in onReceiveLocation; the listener clears
	 * it, and setmapcenter_click sets it again.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	// PowerManager和WakeLock
	PowerManager.WakeLock wakeLock = null;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * 0 while the map is showing, -1 after flipping to the fragment; onCreateOptionsMenu picks the
	 * menu from it, and the action_msg handler toggles it.
	 */
	private int position = 0;
	/**
	 * Name of the private preferences file that holds the first-launch flag.
	 */
	private String SHARE_APP_TAG = "SHARE_APP_TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key defaults to true, so a fresh install takes the first-run branch.
		SharedPreferences setting = getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE);
		Boolean user_first = setting.getBoolean("FIRST", true);
		if (user_first) {// 第一次
			// The flag is written synchronously before the guide activity starts, so the guide
			// shows only once even if the process dies right after.
			setting.edit().putBoolean("FIRST", false).commit();
			Intent intent = new Intent(this, ActivityVectoring.class);
			startActivity(intent);
		}
		// The main layout is still built on first run; the guide activity opens on top of this
		// one.
		setContentView(R.layout.activity_main);
		// Fills the ViewInject fields and binds the OnClick and OnLongClick methods below;
		// injected fields are null before this call.
		ViewUtils.inject(this);
		
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// Must run after setContentView, because it looks up the fragment frame by id.
		setHelpFragment();
		// Keeps drawing caches after animations, which the repeated 3D flips of mContainer rely
		// on.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		initPush();
		bitmapUtils = new BitmapUtils(this);
		initLocation();
	}
	
	private void setHelpFragment(){
		
		thefragmentView = (FrameLayout) findViewById(R.id.thefragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		thefragment = TheFragment.newInstance(true);
		transaction.replace(R.id.thefragment, thefragment);
		transaction.commit();
		// The map is the first screen: the fragment is committed, but its frame starts hidden,
		// matching position 0.
		thefragmentView.setVisibility(View.GONE);
	}

	private void initPush() {
		// The push API key is read from the manifest meta-data entry named api_key.
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				DeviceUtils.getMetaValue(this, "api_key"));
		// Layout and view ids are resolved by name at run time; getIdentifier returns 0 for a name
		// that does not exist.
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		// 自定义的通知样式
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier("notification_custom_builder", "layout",
						pkgName), resource.getIdentifier("notification_icon",
						"id", pkgName), resource.getIdentifier(
						"notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// The notification dismisses itself when tapped and vibrates by default.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));
		cBuilder
				.setNotificationSound(Uri.withAppendedPath(
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6")
						.toString());
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Sets up the map view, the my-location layer in following mode, a location client that
	 * reports repeatedly, and marker taps that open ActivityUserInfo.
	 */
	private void initLocation() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		mMapView.removeViewAt(1);
		mMapView.showZoomControls(false);

		Button g = new Button(this);
		g.setText("hh");

		mMapView.addView(g);
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMyLocationEnabled(true);
		// 指定定位模式
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true,
				mCurrentMarker));

		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan interval is in milliseconds, so 1000 asks for a fix about every second, and
		// onReceiveLocation runs repeatedly rather than once.
		option.setScanSpan(1000);
		// Requests address data, which the listener reads for city and city code, and the
		// emergency message reads for the street address.
		option.setAddrType("all");
		mLocClient.setLocOption(option); // 设置定位参数
		mLocClient.start(); // 调用此方法开始定位

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only markers whose extra bundle holds a non-blank uid open ActivityUserInfo; the
				// user's own marker carries a uid too.
				Bundle bundle = marker.getExtraInfo();
				if (bundle != null) {
					String uid = bundle.getString("uid");
					if (uid != null && !uid.trim().equals("")) {
						Intent intent = new Intent(MainActivity.this,
								ActivityUserInfo.class);
						intent.putExtra("uid", uid);
						startActivity(intent);
					}
				}
				// Returns true in every case, so the map skips its default marker handling.
				return true;
			}
		});
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			// Login state is inferred from the shared cookie store: with no cookies ActivityLogin
			// opens, otherwise ActivityWallet, which position 3 opens unconditionally.
			if (XUtilsHelper.cookieStore.getCookies().size() <= 0) {
				intent.setClass(this, ActivityLogin.class);
				startActivity(intent);
			} else {
				intent.setClass(this, ActivityWallet.class);
				startActivity(intent);
			}
			break;
		case 1:
			intent.setClass(this, ActivityNotice.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(this, ActivityMsg.class);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(this, ActivityWallet.class);
			startActivity(intent);
			break;
		case 4:
			intent.setClass(this, ActivityShare.class);
			startActivity(intent);
			break;
		case 5:
			intent.setClass(this, ActivitySetting.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With the drawer open, the menu is left to the superclass; otherwise it follows position,
		// and invalidateOptionsMenu in the flip handler makes this run again after each toggle.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			if (position == 0) {
			
				getMenuInflater().inflate(R.menu.main, menu);
			} else {
		
				getMenuInflater().inflate(R.menu.map, menu);
			}
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == R.id.action_msg) {
			// From the map (0), flip to the fragment: rotate 0 to 90 degrees, swap views at the
			// midpoint, and put the tab bar in the action bar.
			if (position == 0) {
				applyRotation(0, 0, 90);
				position = -1;
				View actionbarLayout = LayoutInflater.from(this).inflate(
						R.layout.bar_section_layout, null);
				getActionBar().setCustomView(actionbarLayout,

				new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT));

				ActionBar.LayoutParams mP = (ActionBar.LayoutParams) actionbarLayout
						.getLayoutParams();
				// & binds tighter than |, so the horizontal bits are cleared before centre is set;
				// for example LEFT|CENTER_VERTICAL becomes CENTER_HORIZONTAL|CENTER_VERTICAL,
				// leaving vertical gravity untouched.
				mP.gravity = mP.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK
						| Gravity.CENTER_HORIZONTAL;
				getActionBar().setCustomView(actionbarLayout, mP);
				// The two tabs reload the fragment's data, with true for rb0 and false for rb1.
				actionbarLayout.findViewById(R.id.rb0).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						thefragment.RefData(true);
					}
				});
				actionbarLayout.findViewById(R.id.rb1).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						thefragment.RefData(false);
					}
				});
				// Rebuilds the options menu so onCreateOptionsMenu sees the new position.
				invalidateOptionsMenu();
			} else {
				// Back to the map: rotate from 180 to 90 degrees, then SwapViews with -1 shows the
				// map and turns it from 90 back to 0.
				applyRotation(-1, 180, 90);
				position = 0;
				View actionbarLayout = LayoutInflater.from(this).inflate(
						R.layout.actionbar_layout, null);
				getActionBar().setCustomView(actionbarLayout,
				
				new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT));
				ActionBar.LayoutParams mP = (ActionBar.LayoutParams) actionbarLayout
						.getLayoutParams();
				mP.gravity = mP.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK
						| Gravity.CENTER_HORIZONTAL;
				getActionBar().setCustomView(actionbarLayout, mP);
				setTitle("帮帮喵");
				invalidateOptionsMenu();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// The wake lock and the map view are paused before super; onResume takes them again, so
		// the lock is held only while this screen is in front.
		releaseWakeLock();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		acquireWakeLock();
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Creates and acquires a partial wake lock only when none is held, so repeated resumes do not
	 * stack locks; a partial lock keeps the CPU running while the screen may turn off.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) (getSystemService(Context.POWER_SERVICE));
			wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"PostLocationService");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	@SuppressLint("Wakelock")
	private void releaseWakeLock() {
		// The field is set to null after release, so the next acquireWakeLock builds a fresh lock.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the map is torn down; setting mMapView to null also makes
		// any late fix return early in the listener.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * Each fix refreshes the my-location data; the heavier one-time work runs only while
	 * isFirstLoc is true.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Returns early when no fix arrives, or after onDestroy has set the map view to null.
			if (location == null || mMapView == null)
				return;
			MainActivity.this.location = location;
			// The built location data is read again below as the query coordinates for nearby
			// users.
			locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			mBaiduMap.setMyLocationEnabled(false);
			// The flag is cleared at once, so the fixes that follow about every second skip this
			// block until setmapcenter_click sets it again.
			if (isFirstLoc) {
				isFirstLoc = false;
				// 重新定位时先清除旧的标记，避免重复添加
				mBaiduMap.clear();
				// Address fields are present because initLocation requested the "all" address
				// type.
				mNavigationDrawerFragment.setCity(location.getAddress().city);
				cityCode = location.getAddress().cityCode;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				BitmapDescriptor loca = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding);
				MarkerOptions oo = new MarkerOptions().position(ll)
						.icon(loca);
				Bundle mybundle = new Bundle();
				// The own marker carries the user's uid, so tapping it also goes through the
				// marker listener.
				mybundle.putString("uid", userInfo.getUid() + "");
				Marker mymarker = (Marker) mBaiduMap.addOverlay(oo);
				mymarker.setExtraInfo(mybundle);

				MapStatus.Builder builder = new MapStatus.Builder();
				// Zoom level 14 centred on the fix; animateMapStatus moves the camera smoothly
				// instead of jumping.
				builder.target(ll).zoom(14.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

				// 添加周围的用户
				RequestParams params = new RequestParams();
				// Coordinates are sent as decimal strings taken from the fix just stored.
				params.addQueryStringParameter("latitude", locData.latitude + "");
				params.addQueryStringParameter("longitude", locData.longitude
						+ "");
				XUtilsHelper
						.getInstence(getApplicationContext())
						.send(HttpRequest.HttpMethod.GET,
								"http://ddm.example/index.php/Home/User/searchuser", params,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										JSONArray jaonarray;
										try {
											// Expects a JSON array of objects with longitude,
											// latitude, head and uid. A missing field or a
											// malformed body throws JSONException, which stops the
											// loop but keeps the markers already added.
											jaonarray = new JSONArray(
													responseInfo.result);
											for (int i = 0; i < jaonarray
													.length(); i++) {
												JSONObject jsonobject = jaonarray
														.getJSONObject(i);
												double longitude = jsonobject
														.getDouble("longitude");
												double latitude = jsonobject
														.getDouble("latitude");
												String head = jsonobject
														.getString("head");
												String uid = jsonobject
														.getString("uid");
												// Skips the entry whose uid matches the signed-in
												// user, whose own marker was already placed.
												if (!uid.equals(userInfo
														.getUid() + "")) {
													final LatLng latLng = new LatLng(
															latitude, longitude);
													// The ImageView is never attached to the screen; it
													// is only rendered into a marker icon through
													// fromView.
													final ImageView view = new ImageView(
															MainActivity.this);
													view.setLayoutParams(new ActionBar.LayoutParams(
															100, 100));
													final Bundle bundle = new Bundle();
													bundle.putString("uid", uid);
													// An empty or literal "null" head uses the bundled
													// default head, and the marker is added at once with
													// z-index i, so later entries draw above earlier
													// ones.
													if (head == null
															|| head.trim()
																	.equals("")
															|| head.trim()
																	.equals("null")) {
														view.setImageBitmap(ImageFactory
																.getRoundedCornerBitmap(ImageFactory
																		.drawable2Bitmap(getResources()
																				.getDrawable(
																						R.drawable.systemhead))));
														BitmapDescriptor bd = BitmapDescriptorFactory
																.fromView(view);
														MarkerOptions oo = new MarkerOptions()
																.position(
																		latLng)
																.icon(bd)
																.zIndex(i)
																.draggable(true);
														Marker marker = (Marker) mBaiduMap
																.addOverlay(oo);
														marker.setExtraInfo(bundle);
													} else {

														// Otherwise the head image loads asynchronously and
														// the marker is added only in onLoadCompleted, so
														// these markers appear in load order rather than
														// list order and carry no z-index.
														bitmapUtils
																.display(
																		view,
																		head,
																		new BitmapLoadCallBack<View>() {

																			@Override
																			public void onLoadCompleted(
																					View container,
																					String uri,
																					Bitmap bitmap,
																					BitmapDisplayConfig config,
																					BitmapLoadFrom from) {
																				((ImageView) container)
																						.setImageBitmap(ImageFactory
																								.getRoundedCornerBitmap(bitmap));
																				BitmapDescriptor bd = BitmapDescriptorFactory
																						.fromView(container);
																				MarkerOptions oo = new MarkerOptions()
																						.position(
																								latLng)
																						.icon(bd);

																				Marker marker = (Marker) mBaiduMap
																						.addOverlay(oo);
																				marker.setExtraInfo(bundle);
																			}

																			// A failed image load adds no marker for that user.
																			@Override
																			public void onLoadFailed(
																					View container,
																					String uri,
																					Drawable drawable) {

																			}
																		});
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// A failed request shows the library's message text as a
										// long toast.
										Toast.makeText(
												getApplicationContext(), msg,
												Toast.LENGTH_LONG).show();
									}
								});

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@OnClick(R.id.help_me)
	public void help_me_click(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityHelpMe.class);
		startActivity(intent);
	}

	@OnClick(R.id.emergency_help)
	public void emergency_help_click(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityEmergencyHelp.class);
		startActivity(intent);
	}

	@OnClick(R.id.setmapcenter)
	public void setmapcenter_click(View v) {
		// Lets the next fix rerun the first-fix block: clear overlays, re-add markers, recentre
		// and refetch nearby users.
		isFirstLoc = true;
	}

	@OnLongClick(R.id.emergency_help)
	public boolean emergency_help_loclick(View v) {
		// At least one fix is needed, because the message and the coordinates come from it.
		if (location == null) {
			Toast.makeText(this, "正在定位，请稍后再试", Toast.LENGTH_LONG).show();
			return true;
		}
		// msg_type 1 and the description mark a danger alert; the address line comes from the last
		// fix.
		RequestParams params = new RequestParams();
		params.addBodyParameter("msg_type", "1");
		params.addBodyParameter("description", "遇到危险了");
		params.addBodyParameter("message", "我的位置：" + location.getAddress().address+"（我遇到了非常紧急的时候，需要帮助！）");
		params.addBodyParameter("latitude", location.getLatitude() + "");
		params.addBodyParameter("longitude", location.getLongitude() + "");
		XUtilsHelper
				.getInstence(this)
				.send(HttpRequest.HttpMethod.POST,
						"http://ddm.example/index.php/Home/Msg/addPushMsg", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(MainActivity.this.getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Gson gson = new Gson();
								HttpStatus http = gson.fromJson(responseInfo.result,
										HttpStatus.class);
								// Status 1 means the server accepted the alert; info then holds
								// the destination addresses as a comma-separated list.
								if (http.getStatus() == 1) {
									SmsManager manager = SmsManager.getDefault();
									// divideMessage splits the long text into SMS-sized parts, and
									// each part is sent separately.
									List<String> texts = manager
											.divideMessage("我是【"
													+ MainActivity.userInfo.getNickname()
													+ "】（帮帮喵昵称），我通过【帮帮喵】APP向你发送求救信息，我遇到非常危险、紧急的情况,需要你亲自或者拨打110来救我，我的位置："
													+ location.getAddress().address
													+ "（以上位置信息由【帮帮喵】通过用户手机定位获得，可能存在偏差，请尽快确认。）");
									// The PendingIntent is passed as the sent-status intent, so
									// each part that is sent fires it and brings up MainActivity.
									Intent ii = new Intent(MainActivity.this, MainActivity.class);
									PendingIntent pi = PendingIntent.getActivity(
											MainActivity.this, 0, ii, 0);
									// Every part goes to every address: three addresses and two
									// parts make six sendTextMessage calls.
									for (String in : http.getInfo().toString().split(",")) {
										for (String text : texts) {
											manager.sendTextMessage(in, null, text, pi, null);
										}
									}
									Toast.makeText(MainActivity.this.getApplicationContext(),
											"求助信息已发送", Toast.LENGTH_LONG).show();
								} else {
									// Any other status shows info as the error text.
									Toast.makeText(MainActivity.this.getApplicationContext(),
											http.getInfo().toString(), Toast.LENGTH_LONG).show();
								}

							}
						});
		// Consuming the long press stops the normal click handler, which opens
		// ActivityEmergencyHelp, from also firing.
		return true;
	}

	@OnClick(R.id.me_help)
	public void me_help(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityMeHelp.class);
		startActivity(intent);
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param position
	 *            -1 to show the map afterwards, any other value to show the
	 *            fragment
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		// The centre is read at call time, so the container must already be laid out; SwapViews
		// reuses the same depth value for the second half.
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3DAnimation rotation = new Rotate3DAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener starts the second half only after this first half ends, passing position on
		// to SwapViews.
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * -1 selects the map; any other value selects the fragment.
		 */
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {

			// Posting defers the swap to a later pass of the container's message queue instead of
			// changing visibility inside the animation callback.
			mContainer.post(new SwapViews(mPosition));

		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {

			// The centre is recomputed when the second half starts.
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3DAnimation rotation;
			// The map branch turns from 90 back to 0, the fragment branch from 90 to 360, so in
			// both cases the views are swapped while the container is edge-on at 90.
			if (mPosition == -1) {
				thefragmentView.setVisibility(View.GONE);
				mapContainer.setVisibility(View.VISIBLE);
				mapContainer.requestFocus();
				rotation = new Rotate3DAnimation(90, 0, centerX, centerY, 310.0f,
						false);
			} else {
				mapContainer.setVisibility(View.GONE);
				thefragmentView.setVisibility(View.VISIBLE);
				thefragmentView.requestFocus();
				rotation = new Rotate3DAnimation(90, 360, centerX, centerY,
						310.0f, false);
			}

			// Decelerate here, after accelerate in the first half, so the flip slows into its
			// final position.
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	@OnClick(R.id.btn_search)
	public void btn_search(View v) {
		Intent intent = new Intent(this, ActivitySearch.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断用户是否点击了“返回键”
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 与上次点击返回键时刻作差
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				// 大于2000ms则认为是误操作，使用Toast进行提示
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// 并记录下本次点击“返回键”的时刻，以便下次进行判断
				mExitTime = System.currentTimeMillis();
			} else {
				// 小于2000ms则认为是用户确实希望退出程序，调用finish()关闭界面
				finish();
			}
			// Back is always consumed. For example, presses at 10,000 and 11,500 ms differ by
			// 1,500, so the second press finishes the activity; a gap of exactly 2,000 also
			// finishes it, because the check is strictly greater.
			return true;
		}
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
