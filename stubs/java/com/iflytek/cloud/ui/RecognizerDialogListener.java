/*
 * Plain stand-in for the iFlytek speech SDK (a remote speech service; no registry serves it):
 * the dictation dialog's callbacks its callers implement.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
