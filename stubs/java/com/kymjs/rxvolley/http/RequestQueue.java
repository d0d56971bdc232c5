/*
 * Stand-in for RxVolley's RequestQueue (no registry serves the library), written from this
 * project's callers: runs requests on a small pool of worker threads through the given stack.
 * Nothing is cached on disk, so the cache folder is not used.
 */
package com.kymjs.rxvolley.http;

import com.kymjs.okhttp.OkHttpStack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final OkHttpStack stack;
    private final ExecutorService workers = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "RxVolley");
        t.setDaemon(true);
        return t;
    });

    private RequestQueue(OkHttpStack stack) {
        this.stack = stack;
    }

    public static RequestQueue newRequestQueue(File cacheFolder, OkHttpStack stack) {
        return new RequestQueue(stack);
    }

    public void add(final Request request) {
        workers.execute(() -> request.run(stack));
    }
}
