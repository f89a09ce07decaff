// Stand-in for me.isming.crop.Crop: opens CropActivity for a picked picture; the answer comes back with
// request code 6709.
package me.isming.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Crop {
    public static final int REQUEST_CROP = 6709;
    private final Uri source;
    private int width;

    public Crop(Uri source) { this.source = source; }

    public Crop withWidth(int width) {
        this.width = width;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, CropActivity.class).setData(source).putExtra("width", width);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
