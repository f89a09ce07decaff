// Stand-in for xUtils 2's PreferencesCookieStore: an Apache CookieStore kept in the app's SharedPreferences, so
// every instance of one app sees the same cookies, also after a restart.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PreferencesCookieStore implements CookieStore {
    private final SharedPreferences prefs;

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    /** One entry per cookie: key "name|domain|path", value "value\nexpiry millis (empty when none)". */
    private static String key(Cookie c) {
        return c.getName() + "|" + c.getDomain() + "|" + c.getPath();
    }

    @Override
    public void addCookie(Cookie cookie) {
        if (cookie.isExpired(new Date())) {
            prefs.edit().remove(key(cookie)).commit();
        } else {
            Date expiry = cookie.getExpiryDate();
            prefs.edit().putString(key(cookie), cookie.getValue() + "\n" + (expiry == null ? "" : expiry.getTime())).commit();
        }
    }

    private List<Cookie> all() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String[] key = e.getKey().split("\\|", 3);
            String[] value = String.valueOf(e.getValue()).split("\n", 2);
            BasicClientCookie c = new BasicClientCookie(key[0], value[0]);
            c.setDomain("null".equals(key[1]) ? null : key[1]);
            // lets a cookie set with a Domain (e.g. for all of *.example) match that domain's hosts again
            c.setAttribute(ClientCookie.DOMAIN_ATTR, c.getDomain());
            c.setPath("null".equals(key[2]) ? null : key[2]);
            if (!value[1].isEmpty()) {
                c.setExpiryDate(new Date(Long.parseLong(value[1])));
            }
            cookies.add(c);
        }
        return cookies;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = all();
        cookies.removeIf(c -> c.isExpired(new Date()));
        return cookies;
    }

    @Override
    public boolean clearExpired(Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        boolean removed = false;
        for (Cookie c : all()) {
            if (c.isExpired(date)) {
                editor.remove(key(c));
                removed = true;
            }
        }
        editor.commit();
        return removed;
    }

    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }
}
