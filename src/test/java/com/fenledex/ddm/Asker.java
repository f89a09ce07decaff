package com.fenledex.ddm;

import com.fenledex.ddm.utils.XUtilsHelper;
import com.lidroid.xutils.HttpUtils;

import java.util.Base64;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.robolectric.RuntimeEnvironment;

/** Questions set up on the backend by a user of their own session (or the app's, see app()). */
public abstract class Asker extends AppTest {
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAE0lEQVR4XmMw3v0OK2LAFBrMEgBQuncB+ixwQwAAAABJRU5ErkJggg==");

	HttpClient as(String mobile) throws Exception {
		register(mobile, "n" + mobile);
		HttpClient c = new HttpUtils().getHttpClient();
		call(c, "User/login", "user", mobile, "password", "secret");
		return c;
	}

	static HttpClient app() {
		return XUtilsHelper.getInstence(RuntimeEnvironment.getApplication()).getHttpClient();
	}

	/** Posts the pairs as multipart; a name photo* sends a picture. */
	static String call(HttpClient c, String path, Object... kv) throws Exception {
		MultipartEntityBuilder b = MultipartEntityBuilder.create();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i].toString().startsWith("photo")) {
				b.addBinaryBody(kv[i].toString(), PNG, ContentType.DEFAULT_BINARY, "p.png");
			} else {
				b.addTextBody(kv[i].toString(), kv[i + 1].toString());
			}
		}
		HttpPost p = new HttpPost("http://api.example/index.php/Home/" + path);
		p.setEntity(b.build());
		return EntityUtils.toString(c.execute(p).getEntity());
	}

	/** Asks at 39.9, 116.4; returns the mid. */
	static int ask(HttpClient c, Object... kv) throws Exception {
		Object[] all = java.util.Arrays.copyOf(kv, kv.length + 4);
		System.arraycopy(new Object[] {"latitude", 39.9, "longitude", 116.4}, 0, all, kv.length, 4);
		return Integer.parseInt(call(c, "Msg/add", all).replaceAll("\\D", "").substring(1));
	}
}
