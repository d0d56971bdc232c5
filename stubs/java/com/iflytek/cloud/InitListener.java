/*
 * Plain stand-in for the iFlytek speech SDK (a remote speech service; no registry serves it):
 * the init callback its callers implement; the stand-in never calls it.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
