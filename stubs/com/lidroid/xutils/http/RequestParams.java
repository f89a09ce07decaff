// Stand-in for xUtils 2's RequestParams: query parameters for the URL, and a body sent as a UTF-8 form,
// or as multipart when a file is among its parameters.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<NameValuePair> query = new ArrayList<>();
    private final List<NameValuePair> body = new ArrayList<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        body.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public List<NameValuePair> getQueryStringParams() {
        return query;
    }

    /** The body to send, or null when there is none. */
    public HttpEntity getEntity() {
        if (files.isEmpty()) {
            return body.isEmpty() ? null : new UrlEncodedFormEntity(body, StandardCharsets.UTF_8);
        }
        MultipartEntityBuilder b = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (NameValuePair p : body) {
            b.addTextBody(p.getName(), p.getValue(), text);
        }
        for (Map.Entry<String, File> f : files.entrySet()) {
            b.addBinaryBody(f.getKey(), f.getValue());
        }
        return b.build();
    }
}
