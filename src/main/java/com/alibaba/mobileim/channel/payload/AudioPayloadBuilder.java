/*
 * Builds the payload for audio messages: first the base keys, then the size and play time as
 * decimal strings, and the mime type as suffix.
 */
package com.alibaba.mobileim.channel.payload;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.message.AudioMessage;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 语音类型消息的Payload构建器
 *
 */
class AudioPayloadBuilder extends BasePayloadBuilder implements PayloadBuilder {

    @Override
    public JSONObject buildPayload(Account account, String to, ChatMessage message, boolean isFromCurrent) {
        super.buildPayload(account, to, message, isFromCurrent);

        try {
            // The cast throws if the message is not an AudioMessage, and it runs after the base
            // keys are already set. The factory pairs this builder with format 2.
            AudioMessage audioMsg = (AudioMessage) message;
            payload.put("size", String.valueOf(audioMsg.getFileSize()));
            payload.put("duration", String.valueOf(audioMsg.getPlayTime()));
            // This exception is not a JSONException, so it reaches the caller with size and
            // duration already in the payload.
            if (TextUtils.isEmpty(audioMsg.getMimeType())) {
                throw new IllegalArgumentException("语音消息上传mimeType不能为空， IAudioMsg#getMimeType()");
            }
            payload.put("suffix", audioMsg.getMimeType());
        } catch (JSONException e) {
            DiagnosticLog.error(AudioPayloadBuilder.class.getSimpleName(), e.toString());
        }

        return payload;
    }

}
