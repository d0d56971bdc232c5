/*
 * Plain stand-in for the iFlytek speech SDK (a remote speech service; no registry serves it):
 * a recognition result as JSON text. The stand-in produces none.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private String resultString;

    public String getResultString() {
        return resultString;
    }
}
