/*
 * Handles an action call by parsing a JSON string from the "params" entry into message text plus a
 * person's appkey and personId, then sending the text as a text message to that person's
 * conversation. If the JSON is malformed, the result is marked not finished. Otherwise it is
 * marked finished whether or not a message was sent. Delivery outcome never reaches the caller,
 * because the send listener's callbacks are empty.
 */
package com.alibaba.mobileim.extra.actions;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.contact.ContactFactory;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.MessageBuilder;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.plugin.action.ActionMethod;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 示例：发送消息给指定的人。
 * 消息内容由text字段决定
 * {
 *   "text": "hello"
 *   "person": {
 *      "appkey":"<appkey>",
 *      "personId":"<personId>"
 *    }
 * }
 *
 */
public class SendMessageAction {

    /**
     * Expects params to hold the key "params" whose value is JSON shaped like the example above;
     * other map entries are ignored.
     */
    @ActionMethod
    public ActionResult send(Context context, Map<String, String> params) {

        AccountManager ywIMCore = AccountManager.getInstance();
        ActionResult result = new ActionResult();
        String text = null;
        String personId = null;
        String appkey = null;
        try {
            // A missing or empty "params" entry skips parsing and leaves all three values null, so
            // nothing is sent but the result still reports finished.
            String value = params.get("params");
            if (!TextUtils.isEmpty(value)) {
                // Only this constructor can throw JSONException here, since the opt* calls return
                // empty strings or null for absent keys instead of throwing.
                JSONObject jsonParams = new JSONObject(value);
                // A missing key yields an empty string, not null, which the emptiness check below
                // treats the same as null.
                text = jsonParams.optString("text");
                JSONObject jsonPerson = jsonParams.optJSONObject("person");
                if (jsonPerson != null) {
                    appkey = jsonPerson.optString("appkey");
                    personId = jsonPerson.optString("personId");
                }
            }
        } catch (JSONException e) {
            //解析error则视为异常Case,不继续执行
            result.setFinished(false);
            return result;
        }
        // All three values must be non-empty; for example {"text":"hello","person":{"appkey":"a"}}
        // has an empty personId, so no message is sent.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(personId) && !TextUtils.isEmpty(appkey)) {
            //根据appkey和personId获得person 对应的contact对象
            ContactInfo contactInfo = ContactFactory.create(personId, appkey);
            //根据contact对象获得会话
            Conversation conversation = ywIMCore.getConversationManager().getConversationByAppUser(contactInfo.getUserId(), appkey);
            if (conversation == null) {
                //未获取到会话时，根据personId获取会话
                conversation = ywIMCore.getConversationManager().getConversationByUserId(personId);
            }
            YWMessage message = MessageBuilder.createTextMessage(text);
            //发送消息
            CallbackListener listener = new CallbackListener() {

                @Override
                public void onSuccess(Object... results) {

                }

                @Override
                public void onError(int code, String info) {

                }

                @Override
                public void onProgress(int progress) {

                }
            };

            // The outcome is reported only through the listener above, so the returned result does
            // not reflect whether delivery succeeded.
            conversation.getMessageSender().sendMessage(message,120L,listener);

        }
        //不管发没发成功，不继续调用插件
        result.setFinished(true);
        return result;
    }
}
