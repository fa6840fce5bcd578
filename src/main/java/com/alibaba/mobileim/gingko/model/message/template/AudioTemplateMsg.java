package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * An audio template (tmpid 20006): the audio to play and its length.
 */
public class AudioTemplateMsg extends BaseTemplateMsg {

	private String audioUrl;
	private int playTime;

	/** tmp is the template data; only its "from" is read here, the rest is set by TemplateReader. */
	public AudioTemplateMsg(JSONObject tmp) {
		super(tmp);
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	/** Play time in seconds. */
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
}
