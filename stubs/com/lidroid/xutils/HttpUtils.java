// Stand-in for xUtils 2's HttpUtils: sends requests through Apache HttpClient 4.5 (SystemDefaultHttpClient, which
// honours the JVM's http.proxyHost/http.proxyPort; http only) on a background thread and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    /** Background threads for requests and picture loads (BitmapUtils uses it too). */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-stand-in");
        t.setDaemon(true);
        return t;
    });

    private final DefaultHttpClient client = newClient();

    /**
     * A SystemDefaultHttpClient (proxies from the JVM's settings) that speaks plain http only: its default https
     * setup needs Apache's SSLSocketFactory, which Robolectric's android-all replaces with Android's older copy.
     */
    static DefaultHttpClient newClient() {
        return new SystemDefaultHttpClient() {
            @Override
            protected ClientConnectionManager createClientConnectionManager() {
                SchemeRegistry schemes = new SchemeRegistry();
                schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
                return new PoolingClientConnectionManager(schemes);
            }
        };
    }

    public HttpClient getHttpClient() {
        return client;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        client.setCookieStore(cookieStore);
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        // Each call takes a thread from the cached pool, so any number of requests can run at
        // once, while xUtils runs its requests on a small fixed-size pool.
        EXECUTOR.execute(() -> {
            Runnable answer;
            try {
                String query = params == null ? "" : URLEncodedUtils.format(params.getQueryStringParams(), StandardCharsets.UTF_8);
                HttpRequest request = new HttpRequest(method, query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
                if (params != null) {
                    request.setEntity(params.getEntity());
                }
                // Every request reaches the server; this stub keeps no response cache, unlike
                // xUtils' HttpUtils, which can answer a repeated GET from its cache.
                HttpResponse response = client.execute(request);
                StatusLine status = response.getStatusLine();
                String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                if (status.getStatusCode() / 100 == 2) {
                    answer = () -> callBack.onSuccess(new ResponseInfo<>((T) body));
                } else {
                    String msg = status.getStatusCode() + " " + status.getReasonPhrase();
                    answer = () -> callBack.onFailure(new HttpException(msg, null), msg);
                }
            } catch (Exception e) {
                answer = () -> callBack.onFailure(new HttpException(e.toString(), e), e.toString());
            }
            new Handler(Looper.getMainLooper()).post(answer);
        });
    }
}
