/*
 * Declares message callbacks for readiness, a type byte, content with its content type, an unread
 * count, range values, and completion, failure or cancellation; every method returns nothing.
 */
package com.alibaba.mobileim.channel.callback;

public interface MessageCallback {
    public void onReady();

    /**
     * 消息类型
     */
    public void onType(byte type);

    public void onMessage(byte messageType, String contentType, String message);

    /**
     * 未读消息数
     */
    public void onCount(int unread);

    public void onRange(int backward, int forward, int response);

    public void onText(String message);

    public void onPair(String id, String error);

    public void onComplete();

    public void onFailure(String appKey, String receive);

    public void onCancel();
}
