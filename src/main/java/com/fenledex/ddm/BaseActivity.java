package com.fenledex.ddm;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.baidu.mapapi.map.MyLocationData;
import com.fenledex.ddm.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** Every screen of the app: the shared user, location and city, and the list of open screens. */
public class BaseActivity extends FragmentActivity {
	public static UserInfo userInfo = new UserInfo();
	public static MyLocationData locData = new MyLocationData.Builder().build();
	public static String cityCode = "";
	private static List<BaseActivity> activities = new ArrayList<BaseActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/** Opens the system's location settings. */
	public void openGPSSetting() {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/** Closes every open screen of the app. */
	public void exit() {
		for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
			activity.finish();
		}
	}
}
