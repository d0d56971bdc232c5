/*
 * Stand-in for RxVolley's Request (no registry serves the library), written from this project's
 * callers: one HTTP call with its retries, run on a RequestQueue worker thread; results, failures
 * and progress are posted to the main looper.
 */
package com.kymjs.rxvolley.http;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.okhttp.OkHttpStack;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.client.ProgressListener;
import com.kymjs.rxvolley.client.RequestConfig;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class Request {
    protected final RequestConfig config;
    private final HttpParams params;
    protected final HttpCallback callback;
    protected ProgressListener progressListener;
    private Object tag;

    public Request(RequestConfig config, HttpParams params, HttpCallback callback) {
        this.config = config;
        this.params = params;
        this.callback = callback;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /** Reads a successful response's body; the result goes to onSuccessInAsync and onSuccess. */
    protected byte[] readBody(ResponseBody body) throws IOException {
        return body.bytes();
    }

    /** Posts progress to the main looper, if anyone listens. */
    protected void postProgress(final long transferred, final long total) {
        if (progressListener != null) {
            final ProgressListener listener = progressListener;
            post(() -> listener.onProgress(transferred, total));
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    void run(OkHttpStack stack) {
        DefaultRetryPolicy policy = config.mRetryPolicy;
        int timeoutMs = policy.timeoutMs;
        int retriesLeft = policy.maxRetries;
        while (true) {
            try {
                com.squareup.okhttp.Request.Builder builder =
                        new com.squareup.okhttp.Request.Builder().url(config.mUrl);
                if (config.mMethod == 1) {
                    RequestBody body = params != null ? params.toBody(config.mEncoding)
                            : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
                    builder.post(progressListener != null ? counting(body) : body);
                }
                Response response = stack.performRequest(builder.build(), timeoutMs);
                if (!response.isSuccessful()) {
                    final int code = response.code();
                    final String message = response.body().string();
                    post(() -> callback.onFailure(code, message));
                    return;
                }
                byte[] data = readBody(response.body());
                callback.onSuccessInAsync(data);
                final String text = new String(data, config.mEncoding);
                post(() -> callback.onSuccess(text));
                return;
            } catch (IOException | IllegalArgumentException e) {
                if (retriesLeft-- > 0 && e instanceof IOException) {
                    timeoutMs += (int) (timeoutMs * policy.backoffMultiplier);
                    continue;
                }
                final String message = String.valueOf(e);
                post(() -> callback.onFailure(-1, message));
                return;
            }
        }
    }

    /** Wraps an upload body so that every chunk written reports progress. */
    private RequestBody counting(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink out = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        postProgress(written, total);
                    }
                });
                body.writeTo(out);
                out.flush();
            }
        };
    }
}
