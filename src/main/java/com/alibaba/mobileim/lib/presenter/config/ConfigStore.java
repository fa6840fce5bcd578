/*
 * Repeats the config key names of ConfigRepository with identical string values, next to the same
 * accessor signatures. SharedPrefsConfigStore depends on the matching strings: syncConfig seeds
 * defaults through the ConfigStore names but stores fetched values through the ConfigRepository
 * names. Both land on the same preference keys only while the strings match. Any key added or
 * renamed here must change in ConfigRepository too, or defaults and server values will sit under
 * different keys.
 */
package com.alibaba.mobileim.lib.presenter.config;

import android.content.Context;

public interface ConfigStore {
	/**
	 * 内置配置BroadcastReceiverMaxLimite从后台过来的值
	 */
	public static final String BROADCAST_RECEIVER_MAX_LIMIT = "BroadcastReceiverMaxLimite";
	/**
	 * Seeded as 10 on first run and replaced by the server value when the response carries it.
	 */
	public static final String PUBLIC_FEEDS_PAGE_SIZE = "PublicFeedsRequestPageSize";
	/**
	 * Seeded as 30*60 = 1800 on first run and replaced by the server value when present.
	 */
	public static final String PUBLIC_FEEDS_TIME_INTERVAL = "PublicFeedsRequestTimeInterval";
	/**
	 * 是否支持公众号语音消息
	 */
	public static final String PUBLIC_AUDIO_MSG_ENABLE = "PublicAudioMsgEnable";
	/**
	 * 是否支持公众号地理位置消息
	 */
	public static final String PUBLIC_LOCATION_MSG_ENABLE = "PublicLocationMsgEnable";
	/**
	 * 内置配置qrHost，二维码的地址
	 */
	public static final String QR_HOST = "qrHost";
	/**
	 * 内置配置qrPublicAccountHost，表示查看公众账号的二维码地址
	 */
	public static final String QR_PUBLIC_ACCOUNT_HOST = "qrPublicAccountHost";
	
	/**
	 * 云端快捷短语的timestamp值
	 */
	public static final String SHORTCUT_PHRASE_TIMESTAMP = "ShortcutPhraseTimestamp";
	/**
	 * 更新最近联系人时间间隔,单位秒
	 */
	public static final String AUTO_GET_RECENT_CONTACT_INTERVAL = "AutoGetRecentContactInterval";
	/**
	 * 启动页图片url
	 */
	public static final String ACTIVITY_SPLASH_FOR_ANDROID = "ActivitySplashForAndroid";
	/**
	 * 活动起始时间
	 */
	public static final String ACTIVITY_START_TIME = "ActivityStartTime";
	/**
	 * 活动结束时间
	 */
	public static final String ACTIVITY_END_TIME = "ActivityEndTime";
	
	/**
	 * These three are not seeded. Each sync passes their stored values to AtMessageParser before
	 * any fetch, and a fetch overwrites only those present in the response.
	 */
	public static final String CDN_IMAGE_URL_REGEX = "CdnImageUrlRegex";
	public static final String TRIBE_IMAGE_URL_REGEX = "TribeImageUrlRegex";
	public static final String MOBILE_IM_IMAGE_URL_REGEX = "MobileImImageUrlRegex";
	/**
	 * 可以关闭登录超时之后的自动网络检测
	 */
	public static final String NET_CHECK_WHEN_LOGIN_TIMEOUT = "netCheckWhenLoginTimeOut";
	/**
	 * 是否允许绑定/修改手机
	 */
	public static final String DISABLE_BIND_PHONE = "DisableBindPhone";
	/**
	 * 消息列表状态更新的定时间隔
	 */
	public static final String STATUS_IN_MSG_LIST_INTERVAL = "StatusInMsgListInterval";
	/**
	 * 聊天界面状态更新的定时间隔
	 */
	public static final String STATUS_IN_CHATTING_DLG_INTERVAL = "StatusInChattingDlgInterval";
	/**
	 * 可以分享Dialogue到第三方的签名白名单
	 */
	public static final String SHARE_SIGNATURE_WHITELIST = "ShareSignatureWhitelist";
	/**
	 * 是否显示聊天头的消息图标
	 */
	public static final String ENABLE_CHAT_HEAD_FOR_ANDROID = "EnableChatHeadForAndroid";
	
	/**
	 * 提示激活cn plugin
	 */
	public static final String HINT_CN_PLUGIN_1 = "Hintcnplugin1";
	
	/**
	 * 是否显示重新激活cn plugin提示
	 */
	public static final String IF_HINT_CN_PLUGIN_1 = "IfHintcnplugin1";
	
	public static final String CLOUD_MESSAGE_ALWAYS_GET_FROM_LOCAL = "CloudMessageAlwaysGetFromLocal";

	/**
	 * The methods below match ConfigRepository one for one, but SharedPrefsConfigStore implements
	 * only ConfigRepository, so its behaviour notes apply here only by analogy.
	 */
	void setInt(Context context, final String key, final int value);

	void setLong(Context context, final String key, final long value);
	
	void setString(Context context, final String key, final String value);
	
	void setBoolean(Context context, final String key, final boolean value);

	int getIntOr(Context context, final String key, final int def);

	int getInt(Context context, final String key);

	long getLong(Context context, final String key);
	
	long getLongOr(Context context, final String key, final long def);

	String getStringOr(Context context, final String key, final String def);

	boolean getBooleanOr(Context context, final String key, final boolean def);

	void setRawLong(Context context, final String key, final long value);

	void setRawInt(Context context, final String key, final int value);

	void setRawString(Context context, final String key, final String value);
	
	void setRawBoolean(Context context, final String key, final boolean value);
	
	/**
	 * Takes no default; compare getBooleanOr, which lets the caller choose the value for a missing
	 * key.
	 */
	boolean getBoolean(Context context, final String key);

	int getRawInt(Context context, final String key, final int def);

	String getRawString(Context context, final String key);
	
	/**
	 * Whether the user id is joined onto the key depends on the implementation; the matching
	 * ConfigRepository method in SharedPrefsConfigStore joins it.
	 */
	void remove(Context context, String key);
}
