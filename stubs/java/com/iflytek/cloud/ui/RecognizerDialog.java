/*
 * Plain stand-in for the iFlytek speech SDK's dictation dialog (a remote speech service; no
 * registry serves it), written from this project's callers. There is no speech service here:
 * show() reports through onError that speech input is not available.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onError(new SpeechError("语音输入不可用"));
    }
}
