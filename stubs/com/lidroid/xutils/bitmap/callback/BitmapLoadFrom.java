// Stand-in for xUtils 2's BitmapLoadFrom: where BitmapUtils got a picture (it always reads it from its URI).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom { URI }
