/*
 * Stand-in for RxVolley's DefaultRetryPolicy (no registry serves the library), written from this
 * project's callers: timeout of one try (connect, read and write each), how many more tries after a
 * failed connection or timeout, and by what share of itself the timeout grows per retry.
 */
package com.kymjs.rxvolley.http;

public class DefaultRetryPolicy {
    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
