/*
 * Stand-in for RxVolley's HttpParams (no registry serves the library), written from this
 * project's callers. Without files the body is a URL-encoded form (fields sorted by key); with a
 * file it is multipart/form-data, text fields first, then the files.
 */
package com.kymjs.rxvolley.client;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class HttpParams {
    private final Map<String, String> urlParams = new TreeMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    /** A file replaces a text field put under the same key. */
    public void put(String key, File file) {
        urlParams.remove(key);
        fileParams.put(key, file);
    }

    /** The request body; encoding is the charset of the form's text. */
    public RequestBody toBody(String encoding) throws UnsupportedEncodingException {
        if (fileParams.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(e.getValue(), encoding));
            }
            return RequestBody.create(MediaType.parse(
                    "application/x-www-form-urlencoded; charset=" + encoding), form.toString());
        }
        MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        MediaType octet = MediaType.parse("application/octet-stream");
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            File file = e.getValue();
            multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(octet, file));
        }
        return multipart.build();
    }
}
