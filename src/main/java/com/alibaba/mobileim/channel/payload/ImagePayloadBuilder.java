/*
 * Builds the payload for image messages: first the base keys, then size, height and width as
 * numbers rather than strings, and the mime type as suffix.
 */
package com.alibaba.mobileim.channel.payload;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.message.BaseImageMessage;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 图片类型消息的Payload构建器
 *
 */
class ImagePayloadBuilder extends BasePayloadBuilder implements PayloadBuilder {

    @Override
    public JSONObject buildPayload(Account account, String to, ChatMessage message, boolean isFromCurrent) {
        super.buildPayload(account, to, message, isFromCurrent);

        // The cast runs after the base keys are put, so a message of the wrong type throws with
        // those keys already set.
        BaseImageMessage imgMsg = (BaseImageMessage) message;
        try {
            payload.put("size", imgMsg.getFileSize());
            payload.put("height", imgMsg.getHeight());
            payload.put("width", imgMsg.getWidth());
            // An empty mime type throws past the JSON catch, leaving size and dimensions in the
            // payload. The factory pairs this builder with format 1.
            if (TextUtils.isEmpty(imgMsg.getMimeType())) {
                throw new IllegalArgumentException("图片消息上传mimeType不能为空， IImageMsg#getMimeType()");
            }
            payload.put("suffix", imgMsg.getMimeType());
        } catch (JSONException e) {
            DiagnosticLog.error(ImagePayloadBuilder.class.getSimpleName(), e.toString());
        }

        return payload;
    }

}
