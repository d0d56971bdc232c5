/*
 * Plain stand-in for the iFlytek speech SDK (a remote speech service; no registry serves it):
 * an error with a readable description.
 */
package com.iflytek.cloud;

public class SpeechError {
    private final String description;

    public SpeechError(String description) {
        this.description = description;
    }

    public String getErrorDescription() {
        return description;
    }
}
