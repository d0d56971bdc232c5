/*
 * Plain stand-in for the Getui push SDK's pass-through message (a remote push service; no
 * registry serves the SDK): the payload bytes a push carried.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
