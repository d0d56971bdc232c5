/*
 * Stand-in for RxVolley's RequestConfig (no registry serves the library), written from this
 * project's callers: the settings of one request.
 */
package com.kymjs.rxvolley.client;

import com.kymjs.rxvolley.http.DefaultRetryPolicy;

public class RequestConfig {
    public String mUrl;
    /** 0 = GET, 1 = POST. */
    public int mMethod = 0;
    public String mEncoding = "UTF-8";
    public DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(15000, 0, 1f);
}
