// Stand-in for Baidu Map SDK's BaiduMapNavigation: hands the route to the Baidu Map app
// (package com.baidu.BaiduMap, a baidumap:// URI) when it is installed.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
    private static final String APP = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption para, Context context) {
        try {
            context.getPackageManager().getPackageInfo(APP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException();
        }
        Uri uri = new Uri.Builder().scheme("baidumap").authority("map").path("direction")
                .appendQueryParameter("origin", point(para.startName, para.startPoint))
                .appendQueryParameter("destination", point(para.endName, para.endPoint))
                .appendQueryParameter("mode", "driving").build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(APP));
    }

    private static String point(String name, LatLng p) {
        return "name:" + name + "|latlng:" + p.latitude + "," + p.longitude;
    }
}
