package com.alibaba.mobileim.channel.cloud.itf;

import org.json.JSONArray;

import java.util.List;

/** Messages submitted to a tribe (cloud command 4111): each entry a list of its fields. */
public class SubmitMessagesRequest extends BaseRequestParams {

	public void setMessages(List<List<Object>> messages) {
		JSONArray array = new JSONArray();
		for (List<Object> message : messages) {
			array.put(new JSONArray(message));
		}
		put("messages", array);
	}
}
