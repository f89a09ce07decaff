// Stand-in for xUtils 2's BitmapDisplayConfig: how BitmapUtils showed a picture (no options are used).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
