/*
 * Stand-in for RxVolley's OkHttp stack (no registry serves it), written from this project's
 * callers: sends RxVolley's requests through the given okhttp 2.7.5 client, with the timeout of
 * the request's retry policy.
 */
package com.kymjs.okhttp;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    public Response performRequest(Request request, int timeoutMs) throws IOException {
        OkHttpClient c = client.clone();
        c.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        c.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        c.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        return c.newCall(request).execute();
    }
}
