package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.Marker;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class StartAppTest extends AppTest {

	@Test
	public void firstStartShowsGuideMapMarkersAndCity() {
		setPosition(39.90, 116.40);
		post("User/searchuser", "latitude", "39.91", "longitude", "116.41");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityVectoring.class.getName(), guide.getComponent().getClassName());
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		address.setPostalCode("131");
		address.setAddressLine(0, "北京市东城区");
		Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mLocClient"), "geocoder");
		shadowOf(geocoder).setFromLocation(Arrays.asList(address));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("131", BaseActivity.cityCode);
		ViewGroup map = (ViewGroup) main.findViewById(R.id.bmapView);
		await(() -> markers(map) >= 1);
		assertNotNull(main.findViewById(R.id.drawer_layout));
	}

	private static int markers(ViewGroup map) {
		int n = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			View v = map.getChildAt(i);
			if (v.getTag() instanceof Marker) {
				n++;
			}
		}
		return n;
	}
}
