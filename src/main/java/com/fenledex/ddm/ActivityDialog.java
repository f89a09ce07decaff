/*
 * Shows the text of the "message" extra. On the button press it asks the Baidu Map app to navigate
 * from the position held in BaseActivity.locData to the point given by the "latitude" and
 * "longitude" extras.
 */
package com.fenledex.ddm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 显示一条消息，并可用百度地图从当前位置导航到消息中的目的地。
 * 
 * 点击导航按钮后，本Activity就会被finish。
 * 
 */
public class ActivityDialog extends Activity {
	    @ViewInject(R.id.message)
	    TextView message;
	    @ViewInject(R.id.btn_nav_1)
	    Button btn_nav_1;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_dialog);
                
                // Must follow setContentView, because it fills the @ViewInject fields from the
                // inflated layout.
                ViewUtils.inject(this);
                
                message.setText(getIntent().getStringExtra("message"));
                
                btn_nav_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String latitude  = getIntent().getStringExtra("latitude");
						String longitude = getIntent().getStringExtra("longitude");
						
						// The start point is read when the button is pressed, so it uses the
						// latest position stored in locData.
						LatLng pt1 = new LatLng(BaseActivity.locData.latitude, BaseActivity.locData.longitude);
						// Both coordinates arrive as strings; a missing or non-numeric extra makes
						// parseDouble throw.
						LatLng pt2 = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
						
						NaviParaOption para = new NaviParaOption()
									.startPoint(pt1).endPoint(pt2)
									.startName("我的位置").endName("目的地");
						
						try {
							BaiduMapNavigation.openBaiduMapNavi(para, ActivityDialog.this);
						} catch (BaiduMapAppNotSupportNaviException e) {
							Toast.makeText(getApplicationContext(), "未安装百度地图", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						// Runs whether or not navigation could open, so the dialog always closes
						// after the press.
						finish();
					}
				});
        }

}
