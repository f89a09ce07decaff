// Stand-in for Baidu Map SDK's BaiduMapAppNotSupportNaviException: the map app is not installed.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
}
