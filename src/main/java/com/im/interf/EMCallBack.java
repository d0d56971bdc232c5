package com.im.interf;

/**
 * 消息回调
 */
public interface EMCallBack {
    /**
     * 消息发送成功或者下载成功回调
     */
    void onSuccess();

    /**
     * 消息发送错误或者下载错误回调
     * @param code
     * @param error
     */
    void onError(int code, String error);

    /**
     * 消息发送或者下载进度回调
     * @param progress
     * @param status
     */
    void onProgress(int progress, String status);
}
