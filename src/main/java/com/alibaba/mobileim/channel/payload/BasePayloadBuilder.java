/*
 * Fills the payload object with the sender, recipient, subtype, direction and message id. The
 * audio and image builders call this first and then add their own keys to the same object.
 */
package com.alibaba.mobileim.channel.payload;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 基本类型消息的Payload基类
 *
 */
class BasePayloadBuilder implements PayloadBuilder {

    /**
     * Kept per builder instance, so keys from an earlier call stay for a later call on the same
     * builder unless they are overwritten.
     */
    protected JSONObject payload = new JSONObject();

    @Override
    public JSONObject buildPayload(Account account, String to, ChatMessage message, boolean isFromCurrent) {
        try {
            payload.put("from_id", WxStringUtil.convertUserId(account.getUserId()));
            payload.put("to_id", to);
            payload.put("type", message.getSubType());

            // 1 when isFromCurrent is true, otherwise 0.
            payload.put("msg_type", isFromCurrent ? 1 : 0);
            payload.put("msg_id", message.getMsgId()); // 唯一消息标识

        } catch (JSONException e) {
            // A JSON error is logged and the partly filled payload is still returned.
            DiagnosticLog.error(BasePayloadBuilder.class.getSimpleName(), e.toString());
        }
        return payload;
    }

}
