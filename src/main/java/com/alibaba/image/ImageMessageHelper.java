/*
 * Keeps an image message's resolution choice (big or original) consistent across its URL query
 * flags, its resolution type field and JSON payloads, and builds thumbnail preview URLs and
 * display sizes. Outgoing paths write the flag into request params or JSON. Incoming paths read it
 * back from extData JSON or from the content URL and rewrite the content through buildImageUrl.
 * The YWOriginalImage and YWShowOriginal query flags are the shared state that ImageUrlHelper
 * later reads when choosing a URL to show. Most resolution methods act only on messages that pass
 * isImageSubType.
 */
package com.alibaba.image;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.captcha.CaptchaSizer;
import com.alibaba.mobileim.channel.captcha.MessageSender.ImageMessage;
import com.alibaba.mobileim.channel.message.BaseImageMessage;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageHelper {
	private static String LOG_TAG = "d";

	/**
	 * Writes the flag as a string, "0" for BIG_IMAGE and "1" for ORIGINAL_IMAGE. Any other type
	 * leaves the map untouched, and no subtype check is made here.
	 */
	public static void putResolutionParam(BaseImageMessage imageMessage,
			Map<String, String> params) {
		if (imageMessage.getSendImageResolutionType() == YWEnum.SendImageResolutionType.BIG_IMAGE) {
			params.put("YWOriginalImage", "0");
		} else if (imageMessage.getSendImageResolutionType() == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE) {
			params.put("YWOriginalImage", "1");
		}
	}

	/**
	 * Used both as query keys and as presence markers. appendThumbSize appends nothing when either
	 * name already appears anywhere in the URL.
	 */
	private static final String THUMB_WIDTH_PARAM = "thumb_width";
	private static final String THUMB_HEIGHT_PARAM = "thumb_height";

	/**
	 * 写入原图标志及图片大小
	 */
	public static void putImageJson(ChatMessage message, JSONObject jsonObject)
			throws JSONException {
		// Unlike putResolutionParam, the flag is written as a number. fileSize is written for
		// every image subtype, even when the resolution type is neither value.
		if (message instanceof BaseImageMessage && isImageSubType(message)) {
			BaseImageMessage imageMessage = (BaseImageMessage) message;
			YWEnum.SendImageResolutionType resolutionType = imageMessage
					.getSendImageResolutionType();
			if (resolutionType == YWEnum.SendImageResolutionType.BIG_IMAGE) {
				jsonObject.put("YWOriginalImage", 0);
			} else if (resolutionType == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE) {
				jsonObject.put("YWOriginalImage", 1);
			}
			// 填入图片大小
			jsonObject.put("fileSize", imageMessage.getFileSize());
		}
	}

	/**
	 * 根据url中的原图标志或已有的分辨率类型，设置消息的发送分辨率
	 */
	public static void normalizeResolution(ImageMessage messageSender) {
		// Either a URL flag or an ORIGINAL_IMAGE type already on the message yields
		// ORIGINAL_IMAGE. Every other image message, including one with no type set, is forced to
		// BIG_IMAGE.
		if (isImageSubType(messageSender)) {
			if (isOriginalImage(messageSender.getContent(), messageSender)) {
				messageSender
						.setSendImageResolutionType(YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
			} else {
				messageSender
						.setSendImageResolutionType(YWEnum.SendImageResolutionType.BIG_IMAGE);
			}
		}

	}

	public static String appendThumbSize(String messageContent, int thumbWidth,
										 int thumbHeight) {
		if (TextUtils.isEmpty(messageContent)) {
			return "";
		}
		if (messageContent.indexOf('?') == -1) {
			messageContent = new StringBuilder(messageContent).append("?").toString();
		}
		if (!TextUtils.isEmpty(messageContent)
				&& !messageContent.contains(THUMB_WIDTH_PARAM)
				&& !messageContent.contains(THUMB_HEIGHT_PARAM)) {
			messageContent = new StringBuilder(messageContent).append("&")
					.append(THUMB_WIDTH_PARAM).append("=").append(thumbWidth)
					.append("&").append(THUMB_HEIGHT_PARAM).append("=")
					.append(thumbHeight).toString();
		}
		return messageContent;
	}

	/**
	 * toMessage's content is rewritten only when it has no YWOriginalImage flag yet, so an
	 * existing flag wins over fromMessage's type. Afterwards fromMessage always takes toMessage's
	 * content and preview URL, even when no rewrite happened.
	 */
	public static void syncImageResolution(ImageMessage fromMessage,
			ImageMessage toMessage) {
		if (isImageSubType(toMessage)) {
			if (fromMessage.getSendImageResolutionType() == YWEnum.SendImageResolutionType.BIG_IMAGE) {
				if (!toMessage.getContent().contains("YWOriginalImage")) {
					toMessage
							.setContent(buildImageUrl(toMessage,
									YWEnum.SendImageResolutionType.BIG_IMAGE));
					toMessage
							.setSendImageResolutionType(YWEnum.SendImageResolutionType.BIG_IMAGE);
				}
			} else if (fromMessage.getSendImageResolutionType() == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE) {
				if (!toMessage.getContent().contains("YWOriginalImage")) {
					toMessage
							.setContent(buildImageUrl(toMessage,
									YWEnum.SendImageResolutionType.ORIGINAL_IMAGE));
					toMessage
							.setSendImageResolutionType(YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
				}
			}
			fromMessage.setContent(toMessage.getContent());
			fromMessage.setPreviewUrl(toMessage.getImagePreUrl());

		}
	}

	/**
	 * For taobaocdn content, the flag pair is appended after a '?' without stripping old flags.
	 * For other content, any "&"-prefixed YWOriginalImage/YWShowOriginal flags are removed first,
	 * so repeated calls do not pile up. Example: "u?id=5&YWOriginalImage=0" with ORIGINAL_IMAGE
	 * becomes "u?id=5&YWOriginalImage=1&YWShowOriginal=1". Flags preceded by '?' are not stripped.
	 */
	public static String buildImageUrl(ImageMessage messageHolder,
			YWEnum.SendImageResolutionType resolutionType) {
		if (isImageSubType(messageHolder)) {
			if (resolutionType == YWEnum.SendImageResolutionType.BIG_IMAGE) {
				if (messageHolder.getContent().contains("taobaocdn")) {
					return new StringBuilder(messageHolder.getContent())
							.append("?YWOriginalImage=0&YWShowOriginal=1")
							.toString();
				} else {
					return new StringBuilder(
							messageHolder.getContent()
									.replaceAll("&YWOriginalImage=0", "")
									.replaceAll("&YWOriginalImage=1", "")
									.replaceAll("&YWShowOriginal=1", "")
									.replaceAll("&YWShowOriginal=0", ""))
							.append("&YWOriginalImage=0&YWShowOriginal=1")
							.toString();
				}
			} else if (resolutionType == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE) {
				if (messageHolder.getContent().contains("taobaocdn")) {
					return new StringBuilder(messageHolder.getContent())
							.append("?YWOriginalImage=1&YWShowOriginal=1")
							.toString();
				} else {
					return new StringBuilder(
							messageHolder.getContent()
									.replaceAll("&YWOriginalImage=0", "")
									.replaceAll("&YWOriginalImage=1", "")
									.replaceAll("&YWShowOriginal=1", "")
									.replaceAll("&YWShowOriginal=0", ""))
							.append("&YWOriginalImage=1&YWShowOriginal=1")
							.toString();
				}
			}
		}
		// Non-image subtypes, and any resolution type other than BIG_IMAGE or ORIGINAL_IMAGE, get
		// the content back unchanged.
		return messageHolder.getContent();
	}

	/**
	 * Applies roamed image metadata in order: imgSize w/h to the item's width and height, then the
	 * extData resolution flag (rewriting content through buildImageUrl), then fileSize. A null
	 * item lets parsing run but nothing is applied. Any exception, including one from a null
	 * jsonObject, is logged by the outer catch. Steps already applied stay applied.
	 */
	public static void parseImageExtData(MessageItem item, JSONObject jsonObject) throws JSONException
	{
		if(ChannelConfig.debug)
		{
			if(jsonObject!=null){
				DiagnosticLog.debug(LOG_TAG+"@OriginalPic", "［漫游］ jsonObject： " + jsonObject.toString());
			}
		}
		try {
			if(jsonObject.has("imgSize")){
				JSONObject imgSize = jsonObject.getJSONObject("imgSize");
				int imgWidth = imgSize.getInt("w");
				int imgHeight = imgSize.getInt("h");
				if(ChannelConfig.debug)
				{
					DiagnosticLog.debug(LOG_TAG+"@OriginalPic", "漫游，带下来imgWidth = " + imgWidth + " , imgHeight = " + imgHeight);
				}
				if(null != item){
					item.setWidth(imgWidth);
					item.setHeight(imgHeight);
					if(ChannelConfig.debug)
					{
						DiagnosticLog.debug(LOG_TAG+"@OriginalPic",
								"设置给MessageItem@" + item.hashCode());
					}
				}
			}
			if(!jsonObject.has("extData")){
				return;
			}
			JSONObject extData;
			try {
				// extData may arrive as a nested object or as a string holding JSON. The second
				// form is parsed on failure.
				extData = jsonObject.getJSONObject("extData");
			} catch (JSONException e) {
				// extData也可能是字符串形式的json
				try {
					extData = new JSONObject(jsonObject.getString("extData"));
				} catch (Exception e1) {
					// Unparseable extData ends processing without logging, so both the resolution
					// flag and fileSize are skipped.
					return;
				}
			}

			if (extData.has("YWOriginalImage")) {
				// getInt throws on a non-numeric value. That goes to the outer catch and also
				// skips fileSize.
				int resolutionType = extData.getInt("YWOriginalImage");
                if(null != item){
                    if (resolutionType == 0) {
                        item.setSendImageResolutionType(YWEnum.SendImageResolutionType.BIG_IMAGE);// 大原图
                        if(item.getContent() != null){
                            item.setContent(buildImageUrl(item,
                                    YWEnum.SendImageResolutionType.BIG_IMAGE));
                        }
                    } else if (resolutionType == 1) {
                        item.setSendImageResolutionType(YWEnum.SendImageResolutionType.ORIGINAL_IMAGE); // 原图
                        if(item.getContent() != null){
                            item.setContent(buildImageUrl(item,
                                    YWEnum.SendImageResolutionType.ORIGINAL_IMAGE));
                        }
                    }
                }
			}

			if (extData.has("fileSize")) {
				int fileSize = extData.getInt("fileSize");
                if(null != item){
                    item.updateFileSize(fileSize);
                }
			}

		}
		catch (Exception e)
		{
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
	}

	/**
	 * 读取分辨率标志
	 */
	public static boolean parseResolutionFlag(MessageItem item,
			boolean hasResolutionFlag, JSONObject extDataJsonObject) {
		if (extDataJsonObject.has("YWOriginalImage")) {
			int resolutionType = extDataJsonObject
					.optInt("YWOriginalImage");
			if (resolutionType == 0) {
				item.setSendImageResolutionType(YWEnum.SendImageResolutionType.BIG_IMAGE);// 大原图
			} else if (resolutionType == 1) {
				item.setSendImageResolutionType(YWEnum.SendImageResolutionType.ORIGINAL_IMAGE); // 原图
			}
			hasResolutionFlag = true;
		}
		return hasResolutionFlag;
	}

	public static void detectResolutionFromUrl(MessageItem msg) {
		// "=1" is tested first, so a URL holding both flags becomes ORIGINAL_IMAGE. A URL with
		// neither flag, an empty content or a null msg leaves the type as it was.
		if (msg != null && !TextUtils.isEmpty(msg.getContent())
				&& msg.getContent().contains("YWOriginalImage=1")) {
			msg.setSendImageResolutionType(YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
		} else if (msg != null && !TextUtils.isEmpty(msg.getContent())
				&& msg.getContent().contains("YWOriginalImage=0")) {
			msg.setSendImageResolutionType(YWEnum.SendImageResolutionType.BIG_IMAGE);
		}
	}

	public static void setImageResolutionAndPreview(MessageItem msg, String previewUrl, boolean isJpg) {
		detectResolutionFromUrl(msg);
		generatePreviewUrl(msg, previewUrl,isJpg);
	}

	/**
	 * The width and height query params of previewUrl are scaled by CaptchaSizer into a thumbnail
	 * size, which is stored on msg. The preview starts from msg's own preview URL. For an http
	 * downloadPriFile.do link, it is replaced by the getThumbnail.do form of previewUrl with
	 * resolution flags removed. For JPGs a size suffix is added, which drops any query string, and
	 * then the thumb_width/thumb_height params are appended. previewUrl must be non-null.
	 */
	public static void generatePreviewUrl(MessageItem msg, String previewUrl,boolean isJpg) {
		CaptchaSizer rect = new CaptchaSizer(ChannelConfig.getContext());
		DiagnosticLog.debug(LOG_TAG, "generateImagePreViewUrl " + rect);
		if (rect == null) // 理论上不应进入此case
			return;
		Rect r = parseWidthHeight(previewUrl);
		Rect thumbRect = rect.getThumbRect(r);
		msg.setWidth(thumbRect.width());
		msg.setHeight(thumbRect.height());
		String imagePreUrl = msg.getImagePreUrl();
		String preUrl = SysUtil.fixUrl(imagePreUrl);
		if (previewUrl.startsWith("http") && previewUrl.contains("mobileimweb/fileupload/downloadPriFile.do")) {
			preUrl = previewUrl.replace("downloadPriFile.do", "getThumbnail.do");
			preUrl = preUrl.replace("&YWOriginalImage=0", "").replace("&YWOriginalImage=1", "").replace("&YWShowOriginal=1", "")
					.replace("&YWShowOriginal=0", "");
		}

		if (isJpg && !TextUtils.isEmpty(preUrl)) {
			preUrl = appendSizeSuffix(preUrl, thumbRect.width(), thumbRect.height());
		}
		preUrl = appendThumbSize(preUrl, thumbRect.width(), thumbRect.height());
		msg.setPreviewUrl(preUrl);
	}

	public static String appendDefaultThumbSize(String previewUrl) {
		CaptchaSizer rect = new CaptchaSizer(ChannelConfig.getContext());
		return appendSizeSuffix(previewUrl, rect.getDefaultWidth(), rect.getDefaultHeight());
	}

	public static String appendScreenThumbSize(String previewUrl) {
		CaptchaSizer rect = new CaptchaSizer(ChannelConfig.getContext());
		// Passes the sizer's thumb quality and quality-for-height values as the width and height
		// of the suffix.
		return appendSizeSuffix(previewUrl, rect.getThumbQuality(), rect.getQualityForHeight());
	}

	public static String appendSizeSuffix(String previewUrl, int width, int height) {
		if (!TextUtils.isEmpty(previewUrl)) {
			int qm = previewUrl.lastIndexOf("?");
			if (qm > 0) {
				previewUrl = previewUrl.substring(0, qm);
			}
			int lastIndex = previewUrl.lastIndexOf("_");
			if (lastIndex > 0) {
				String suffix = previewUrl.substring(lastIndex);
				if (!suffix.contains("x") || !suffix.contains("jpg")) {
					previewUrl = new StringBuilder(previewUrl).append("_").append(width).append("x").append(height).append("g")
							.append(".jpg").toString();
				}
			} else {
				previewUrl = new StringBuilder(previewUrl).append("_").append(width).append("x").append(height).append("g")
						.append(".jpg").toString();
			}
			return previewUrl;
		}

		return null;
	}

	/**
	 * 从imageUrl中获取图片的宽和高
	 */
	public static Rect parseWidthHeight(String imageUrl) {
		// A -1 right or bottom marks that side as unknown. Each side is filled independently.
		int width = -1, height = -1;
		Rect r = new Rect(0, 0, width, height);
		if (TextUtils.isEmpty(imageUrl)) {
			return r;
		}
		if(imageUrl!=null){
			String[] params = imageUrl.split("\\?");
			if (params != null && params.length == 2) { // [0] url,
														// [1]宽高信息: ?width=23&height=38
				String widthHeightStr = params[1];
				if (widthHeightStr != null) {
					String splitParams[] = widthHeightStr.split("&"); // [0]
																		// "?width=23",
																		// [1]"height=38"
					if (splitParams != null && splitParams.length > 0) {
						for (String splitParam : splitParams) {
							if (splitParam != null) {
								String[] widthHeightParams = splitParam
										.split("="); // [0] width, [1] 23
								// "width=" splits to one part, because split drops trailing empty
								// strings, so this length check also keeps empty values out of
								// parseInt.
								if (widthHeightParams != null
										&& widthHeightParams.length == 2) {
									if (widthHeightParams[0].equals("width")
											&& TextUtils
													.isDigitsOnly(widthHeightParams[1])) {
										width = Integer
												.parseInt(widthHeightParams[1]);
										r.right = width;
									} else if (widthHeightParams[0]
											.equals("height")
											&& TextUtils
													.isDigitsOnly(widthHeightParams[1])) {
										height = Integer
												.parseInt(widthHeightParams[1]);
										r.bottom = height;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return r;
	}


	/**
	 * Subtypes 1, 6 and 7 count as images. The resolution helpers above use this as their gate.
	 */
	public static boolean isImageSubType(ChatMessage message) {
		return message.getSubType() == 1
				|| message.getSubType() == 6
				|| message.getSubType() == 7;
	}

	/**
	 * A null url and a null message both fall through to false. The URL flag counts only on
	 * http(s) URLs.
	 */
	public static boolean isOriginalImage(String url,
			BaseImageMessage imageMessage) {
		if (url != null && url.startsWith("http")
				&& url.contains("YWOriginalImage=1")) {
			return true;
		}
		if (imageMessage != null
				&& imageMessage.getSendImageResolutionType() == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE) {
			return true;
		} else {
			return false;
		}
	}
}
