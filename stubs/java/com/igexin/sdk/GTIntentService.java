/*
 * Plain stand-in for the Getui push SDK's intent service base (a remote push service; no
 * registry serves the SDK): the callbacks a push receiver overrides. Without a push server
 * nothing starts it; an Intent with a "clientid" string or a "payload" byte[] extra hands one in.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String clientid = intent.getStringExtra("clientid");
        if (clientid != null) {
            onReceiveClientId(this, clientid);
        }
        byte[] payload = intent.getByteArrayExtra("payload");
        if (payload != null) {
            onReceiveMessageData(this, new GTTransmitMessage(payload));
        }
    }

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
