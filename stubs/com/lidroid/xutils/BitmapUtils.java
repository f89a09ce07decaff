// Stand-in for xUtils 2's BitmapUtils: loads a picture from an http URL (Apache HttpClient, honouring the JVM's
// proxy settings) or a local path, decodes it off the main thread and shows it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
    private static final HttpClient CLIENT = HttpUtils.newClient();
    /** The latest display call per view, so a recycled list view shows only its newest picture. */
    private static final Map<View, Object> LATEST = new WeakHashMap<>();

    public BitmapUtils(Context context) {
    }

    public void display(View container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        Object call = new Object();
        LATEST.put(container, call);
        HttpUtils.EXECUTOR.execute(() -> {
            Bitmap loaded;
            try {
                // Each call fetches and decodes the picture anew: this stub keeps no memory or
                // disk cache, unlike xUtils' BitmapUtils, which reuses pictures it has already
                // loaded.
                loaded = load(uri);
            } catch (Exception e) {
                loaded = null;
            }
            Bitmap bitmap = loaded;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (LATEST.get(container) != call) {
                    return;
                }
                LATEST.remove(container);
                if (bitmap == null) {
                    if (callBack != null) {
                        callBack.onLoadFailed(container, uri, null);
                    }
                } else if (callBack != null) {
                    callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                } else if (container instanceof ImageView) {
                    ((ImageView) container).setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap load(String uri) throws IOException {
        if (uri.startsWith("http://")) {
            HttpResponse response = CLIENT.execute(new HttpGet(uri));
            byte[] data = EntityUtils.toByteArray(response.getEntity());
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                throw new IOException(response.getStatusLine().toString());
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
    }
}
