// Stand-in for Baidu Map SDK's Overlay: what BaiduMap.addOverlay returns (a Marker here).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
