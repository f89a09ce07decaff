// Stand-in for Baidu Map SDK's OverlayOptions: what BaiduMap.addOverlay takes (MarkerOptions here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
