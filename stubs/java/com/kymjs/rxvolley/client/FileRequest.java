/*
 * Stand-in for RxVolley's FileRequest (no registry serves the library), written from this
 * project's callers: a GET whose body is written to storePath, reporting download progress.
 * On success the callback gets the stored path (as bytes, then as text).
 */
package com.kymjs.rxvolley.client;

import com.kymjs.rxvolley.http.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRequest extends Request {
    private final String storePath;

    public FileRequest(String storePath, RequestConfig config, HttpCallback callback) {
        super(config, null, callback);
        this.storePath = storePath;
    }

    @Override
    protected byte[] readBody(ResponseBody body) throws IOException {
        long total = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(storePath)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                postProgress(done, total);
            }
        }
        return storePath.getBytes(config.mEncoding);
    }
}
