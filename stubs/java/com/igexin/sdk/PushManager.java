/*
 * Plain stand-in for the Getui push SDK's PushManager (a remote push service; no registry serves
 * the SDK), written from this project's callers. Nothing connects to a push server: the client id
 * stays null (so no push channel is sent at login) and no payload reaches the registered intent
 * service.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
    }

    /** The service that would receive client ids and messages (a GTIntentService). */
    public void registerPushIntentService(Context context, Class<?> intentService) {
    }

    public String getClientid(Context context) {
        return null;
    }
}
