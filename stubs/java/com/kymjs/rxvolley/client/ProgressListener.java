/*
 * Stand-in for RxVolley's ProgressListener (no registry serves the library), written from this
 * project's callers. Called on the main looper while a body is sent or a download is received.
 */
package com.kymjs.rxvolley.client;

public interface ProgressListener {
    void onProgress(long transferredBytes, long totalSize);
}
