/*
 * Routes outgoing, forwarded and collected chat messages by subtype, so that media which still
 * points at a local file is uploaded before the message goes out. Plain messages go straight to
 * ChannelDispatcher. Image, voice and share messages that need an upload go to ChannelClient
 * first, and only its onSuccess callback copies the original's fields onto the returned
 * MessageItem and sends it on. The public entry points differ in how the message leaves: send or
 * push to a string target, or dispatch by a numeric tid. They also differ in whether a FileStore
 * is handed to the upload. After an upload, applyImageUrls, renameVoiceFile and updateShareImage
 * rename local files after the new content and point the original message at it. fillImageItem and
 * buildDownloadUrl build fetch URLs from the upload result's hash, server address and session.
 */
package com.alibaba.mobileim.channel.captcha;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.image.ImageMessageHelper;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.AudioMessage;
import com.alibaba.mobileim.channel.message.BaseImageMessage;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.share.ShareImageMessage;
import com.alibaba.mobileim.channel.message.share.ShareMessageInfo;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.store.FileStore;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.channel.util.StatisticsWrapper;
import com.alibaba.wxlib.util.FileUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

/**
 * Holds only static routing and upload helpers. A caller picks an entry point by target form
 * (string tId or numeric tid), by whether a FileStore is supplied, and by whether the message is
 * sent, pushed or dispatched. Every ChannelClient callback here passes progress codes and errors
 * on to the caller's listener when that listener is non-null.
 */
public class MessageSender {

    private static final String TAG = "e";

    /**
     * No instances are needed: every method is static and the nested interfaces hold no state.
     */
    private MessageSender() {

    }

    /**
     * Send path for a string target. Subtype 1 goes through sendImage, subtype 2 through
     * sendVoice, and every other subtype goes to ChannelDispatcher.send unchanged. The casts are
     * unchecked. A subtype 1 message that is not a BaseImageMessage, or a subtype 2 message that
     * is not an AudioMessage, throws ClassCastException before any network call, and a null
     * message throws on getSubType.
     */
    public static void sendMessage(final Account account, final CallbackListener listener,
            ChatMessage message, final String tId, final int conversationType) {
        if (message.getSubType() == 1) {
            sendImage(account, listener, (BaseImageMessage) message, tId,
                    conversationType);
        } else if (message.getSubType() == 2) {
            sendVoice(account, listener, (AudioMessage) message, tId,
                    conversationType);
        } else {
            deliverMessage(account, listener, message, tId, conversationType);
        }
    }

    /**
     * Like sendMessage, but hands a FileStore to each upload. Subtypes 1 and 4 both go to
     * forwardImage, which uploads only when the content is not already an http URL. Subtype 2 goes
     * to sendVoiceWithAccount, subtype 55 to forwardShareMessage, and the rest are sent as they
     * are. The same cast rule holds: subtypes 1 and 4 must be BaseImageMessage instances and
     * subtype 2 an AudioMessage.
     */
    public static void sendMessageWithAccount(final Account account,
            final FileStore fStore, final CallbackListener listener,
            ChatMessage message, final String tId, final int conversationType) {
        if (message.getSubType() == 1
                || message.getSubType() == 4) {
            forwardImage(account, fStore, listener, (BaseImageMessage) (message),
                    tId, conversationType);
        } else if (message.getSubType() == 2) {
            sendVoiceWithAccount(account, fStore, listener,
                    (AudioMessage) message, tId, conversationType);
        } else if (message.getSubType() == 55) {
            forwardShareMessage(account, fStore, listener, message, tId,
                    conversationType);
        } else {
            deliverMessage(account, listener, message, tId, conversationType);
        }
    }

    /**
     * Mirror of sendMessage that ends in ChannelDispatcher.push instead of send. Its image and
     * voice helpers pass true as the fourth ChannelClient.send argument where the send helpers
     * pass false. An image is uploaded whatever its content holds, because forwardImageMessage has
     * no http shortcut.
     */
    public static void forwardMessage(final Account account, final CallbackListener listener,
            ChatMessage message, final String tId, final int conversationType) {
        if (message.getSubType() == 1) {
            forwardImageMessage(account, listener, (BaseImageMessage) message,
                    tId, conversationType);
        } else if (message.getSubType() == 2) {
            forwardVoice(account, listener, (AudioMessage) message, tId,
                    conversationType);
        } else {
            pushMessage(account, listener, message, tId, conversationType);
        }
    }

    /**
     * Push counterpart of sendMessageWithAccount, with the FileStore passed to each upload. Only
     * subtypes 1 and 2 get special handling here, so a subtype 4 or 55 message is pushed as it
     * stands.
     */
    public static void forwardMessageWithAccount(final Account account,
            final FileStore fStore, final CallbackListener listener,
            ChatMessage message, final String tId, final int conversationType) {
        if (message.getSubType() == 1) {
            forwardImageMessageWithAccount(account, fStore, listener,
                    (BaseImageMessage) message, tId, conversationType);
        } else if (message.getSubType() == 2) {
            forwardVoiceWithAccount(account, fStore, listener,
                    (AudioMessage) message, tId, conversationType);
        } else {
            pushMessage(account, listener, message, tId, conversationType);
        }
    }

    /**
     * Numeric-tid path without a FileStore. Subtype 1 is sent with ChannelClient.sendByTid and
     * rebuilt by fillImageItem. Subtype 4 is resolved with ChannelClient.resolve and filled by
     * fillItemFields without any URL change. The rest are dispatched unchanged. All three branches
     * end in ChannelDispatcher.dispatch keyed by the long tid.
     */
    public static void sendMessageByTid(final Account account, final CallbackListener listener,
            ChatMessage message, long tid, final int conversationType) {
        if (message.getSubType() == 1) {
            sendImageByTid(account, listener, (BaseImageMessage) message, tid,
                    conversationType);
        } else if (message.getSubType() == 4) {
            resolveImageByTid(account, listener, (BaseImageMessage) message,
                    tid, conversationType);
        } else {
            forwardMessageByTid(account, listener, message, tid, conversationType);
        }
    }

    public static void sendMessageByTidWithAccount(final Account account,
            final FileStore fStore, final CallbackListener listener,
            ChatMessage message, long tid, final int conversationType) {
        // A null message ends the call here, and the listener receives no callback at all.
        if (message == null)
            return;
        // A non-zero at-flag wins over every subtype test below. Even an image or voice message
        // carrying an at-flag therefore goes straight to MessageDispatcher, with no upload step.
        // The user-id list is preferred, and the member map list is used only when the user list
        // is null.
        if (message.getAtFlag() != 0) {
            if (message.getAtUserList()!= null){
				MessageDispatcher.sendStringList(account,fStore,listener,message,tid,message.getAtFlag(),message.getAtUserList(),conversationType);
			}else if (message.getAtMemberList()!=null) {
				MessageDispatcher.sendMapList(account,fStore,listener,message,tid,message.getAtFlag(),message.getAtMemberList(),conversationType);
			}else {
				MessageDispatcher.sendStringList(account,fStore,listener,message,tid,message.getAtFlag(),message.getAtUserList(),conversationType);
			}
        } else if (message.getSubType() == 1
                || message.getSubType() == 4) {
            // Subtypes 1 and 4 share sendImageByTidWithAccount. That method forwards http content
            // without an upload and uploads anything else with the FileStore.
            sendImageByTidWithAccount(account, fStore, listener,
                    (BaseImageMessage) message, tid, conversationType);
        } else if (message.getSubType() == 4) {
            resolveImageByTid(account, listener, (BaseImageMessage) message,
                    tid, conversationType);
        } else if (message.getSubType() == 55) {// 转发分享消息
            // Subtype 55 is cast to BaseImageMessage, so the message must implement it.
            // forwardImageByTidWithAccount then uploads only a share whose image is a local path.
            forwardImageByTidWithAccount(account, fStore, listener,
                    (BaseImageMessage) message, tid, conversationType);
        } else if (message.getSubType() == 2) {
            // Voice is uploaded with the FileStore, with the numeric tid turned into a string
            // target, and the result is dispatched by tid.
            sendVoiceByTidWithAccount(account, fStore, listener,
                    (AudioMessage) message, tid, conversationType);
        } else {
            forwardMessageByTid(account, listener, message, tid, conversationType);
        }
    }

    /**
     * Writable view of an image message. When the message passed in implements it, the helpers
     * here replace its content and preview with rebuilt URLs and rename its local files. A
     * BaseImageMessage that does not implement it is still sent, but keeps its original content,
     * preview and file names.
     */
    public interface ImageMessage extends BaseImageMessage {

        void setContent(String con);

        void setPreviewUrl(String url);

        void setWidth(int width);

        void setHeight(int height);

        void setSendImageResolutionType(YWEnum.SendImageResolutionType sendImageResolutionType);
    }

    /**
     * Writable view of a voice message. After an upload, renameVoiceFile renames the local audio
     * file and stores the returned content through setContent. Audio messages without this
     * interface keep their old content.
     */
    public interface VoiceMessage extends AudioMessage {

        void setContent(String con);
    }

    /**
     * Sends a message to the conversations of every id in friendIds as one collection dispatch,
     * passing WXType.MsgCollectionType.Biz_WX_OTHER and 10 on every path. Subtypes 0, 20, 52, 13
     * and 55 go out unchanged. For any other subtype, http content is rewritten in place by
     * buildImageUrl; anything else is first uploaded to the account's own user id and then
     * dispatched as the returned MessageItem. An empty friendIds set still dispatches, with an
     * empty id list.
     */
    public static void collectMessage(Account account, final ImageMessage message,
            Set<String> friendIds, FileStore fileStore, final CallbackListener listener) {
        ArrayList<String> convIds = new ArrayList<String>();
        // One conversation id per friend id, converted with ImUtils.toConversationId, in the set's
        // iteration order.
        for (String id : friendIds) {
            convIds.add(ImUtils.toConversationId(id));
        }
        if (message.getSubType() == 0 || message.getSubType() == 20
                || message.getSubType() == 52
                || message.getSubType() == 13
                || message.getSubType() == 55) {
            ChannelDispatcher.getInstance().dispatch(account, listener, message, convIds,
                    WXType.MsgCollectionType.Biz_WX_OTHER, 10);
        } else {
            // Null content fails this test and takes the upload branch below.
            if (message.getContent() != null && message.getContent().startsWith("http")) {
                String content = buildImageUrl(message.getContent(), message.getWidth(),
                        message.getHeight());
                message.setContent(content);
                // The old preview loses everything from its last &thumb_width onward before it is
                // rebuilt. For example, ...&format=jpg&thumb_width=120&thumb_height=90 becomes
                // ...&format=jpg, and buildImageUrl then adds only the parameters still missing.
                String previewUr = buildImageUrl(stripThumbWidth(message.getImagePreUrl()),
                        message.getWidth(), message.getHeight());
                message.setPreviewUrl(previewUr);
                ChannelDispatcher.getInstance().dispatch(account, listener, message, convIds,
                        WXType.MsgCollectionType.Biz_WX_OTHER, 10);
            } else {
                // The upload is addressed to the account's own user id. The friends receive the
                // message only through the dispatch in onSuccess, so a failed upload dispatches
                // nothing.
                ChannelClient.getInstance().send(account, account.getUserId(), message, false,
                        fileStore, new CallbackListener() {
                            @Override
                            public void onSuccess(Object... result) {
                                // Anything other than a single MessageItem reports error 11 and
                                // stops before the dispatch. On this path the listener must be
                                // non-null.
                                if (result == null || result.length != 1
                                        || !(result[0] instanceof MessageItem)) {
                                    listener.onError(11, "");
                                    return;
                                }
                                MessageItem messageItem = (MessageItem) result[0];
                                // The returned item keeps its own content and preview. Id, size,
                                // subtype, dimensions, MIME type, author and time are taken from
                                // the original, so the dispatched item carries the sender's
                                // values.
                                messageItem.setMsgId(message.getMsgId());
                                messageItem.setFileSize(message.getFileSize());
                                messageItem.setSubType(message.getSubType());
                                messageItem.setWidth(message.getWidth());
                                messageItem.setHeight(message.getHeight());
                                messageItem.setMimeType(message.getMimeType());
                                messageItem.setAuthorName(message.getAuthorName());
                                messageItem.setTime(message.getTime());
                                // applyImageUrls runs before the dispatch. The item therefore
                                // already carries the thumbnail-sized preview URL, and the local
                                // files are already renamed, when it goes out.
                                applyImageUrls(message, messageItem);
                                ChannelDispatcher.getInstance().dispatch(account, listener,
                                        messageItem, convIds,
                                        WXType.MsgCollectionType.Biz_WX_OTHER, 10);
                            }

                            @Override
                            public void onProgress(int code) {
                                if (listener != null) {
                                    listener.onProgress(code);
                                }
                            }

                            @Override
                            public void onError(int code, String info) {
                                if (listener != null) {
                                    listener.onError(code, info);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Cuts the URL at its last &thumb_width. Null input, empty input and URLs without that marker
     * come back unchanged. Example: a?x=1&thumb_width=100&thumb_height=80 becomes a?x=1.
     */
    private static String stripThumbWidth(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("&thumb_width");
            if (index != -1) {
                url = url.substring(0, index);
            }
        }
        return url;
    }

    public static String buildImageUrl(String url, int sourceW, int sourceH) {
        if (TextUtils.isEmpty(url))
            return "";
        StringBuilder newUrl = new StringBuilder(url);
        int qmPos = url.indexOf('?');
        // Without a query string a '?' is added first. The parameters below are always appended
        // with a leading '&', which gives ?&fileId=... in that case.
        if (qmPos == -1) {
            newUrl.append('?');
        }
        String fileId = "fileId";
        if (url.indexOf("&" + fileId + "=") == -1) {
            newUrl.append("&" + fileId + "=");
            // The file id is derived from the URL exactly as it was passed in, before any of the
            // appends here.
            newUrl.append(ChannelUtil.getFileId(url));
        }

        // These key tests are plain substring searches anywhere in the URL. A longer key that
        // merely contains type= also counts as present, and no type=1 is then added.
        if (url.indexOf("type=") == -1) {
            newUrl.append("&type=1");
        }

        if (url.indexOf("suffix=") == -1) {
            // The suffix follows a format=jpg or format=gif already present in the URL and
            // otherwise falls back to jpg. format=jpg is tested first, so it wins when both
            // strings occur.
            if (url.indexOf("format=jpg") != -1) {
                newUrl.append("&suffix=jpg");
            } else if (url.indexOf("format=gif") != -1) {
                newUrl.append("&suffix=gif");
            } else {
                newUrl.append("&suffix=jpg");
            }
        }

        // 如果web链接中带有taobaocdn的域名，但没有带width width和height，则提供默认的宽和高,默认为原图的宽和高
        if (url.contains("taobaocdn") && !url.contains("width") && !url.contains("height")
                && sourceW != 0 && sourceH != 0) {
            // The host test above is a plain substring match, so any parameter whose name contains
            // width or height, such as thumb_width, also suppresses these. With sizes 640 and 480
            // the tail reads &width=640&height=480.
            newUrl.append("&width=");
            newUrl.append(sourceW);
            newUrl.append("&height=");
            newUrl.append(sourceH);
        }

        return newUrl.toString();
    }

    /**
     * 直接发送，不做处理
     */
    private static void deliverMessage(final Account account, final CallbackListener listener,
            ChatMessage message, final String tId, final int conversationType) {
        // Ends every non-media path of sendMessage and sendMessageWithAccount. tId is passed on
        // unchanged, with no conversion to a conversation id.
        ChannelDispatcher.getInstance().send(account, listener, message, tId, conversationType);
    }

    /**
     * 发送图片、表情等
     */
    private static void sendImage(final Account account, final CallbackListener listener,
            final BaseImageMessage message, final String tId, final int conversationType) {
        // Content must be non-null here, since startsWith is called on it directly. http content
        // needs no upload and is sent as it is to the string target.
        if (message.getContent().startsWith("http")) { // 图片url-->直接发送
            ChannelDispatcher.getInstance().send(account, listener, message, tId,
                    conversationType);
        } else { // 先上传图片得到url，然后发送
            // Any other content is uploaded without a FileStore, with false as the fourth
            // argument. The send happens only in onSuccess, so a failed upload sends nothing.
            ChannelClient.getInstance().send(account, tId, message, false,
                    new CallbackListener() {
                        @Override
                        public void onSuccess(Object... result) {
                            // A result that is not exactly one MessageItem reports error 11, and
                            // nothing is sent.
                            if (result == null || result.length != 1
                                    || !(result[0] instanceof MessageItem)) {
                                listener.onError(11, "");
                                return;
                            }
                            MessageItem messageItem = (MessageItem) result[0];
                            messageItem.setMsgId(message.getMsgId());
                            messageItem.setFileSize(message.getFileSize());
                            messageItem.setSubType(message.getSubType());
                            messageItem.setWidth(message.getWidth());
                            messageItem.setHeight(message.getHeight());
                            messageItem.setMimeType(message.getMimeType());
                            messageItem.setTime(message.getTime());
                            messageItem.setAuthorName(message.getAuthorName());
                            // The MsgExInfo value of the original is carried over here as well,
                            // beside the fields that collectMessage copies.
                            messageItem.setMsgExInfo(message.getMsgExInfo());
                            // Only an ImageMessage gets its URLs applied and its local files
                            // renamed. Other BaseImageMessage implementations are sent as the
                            // returned item, and their local files keep their old names.
                            if (message instanceof ImageMessage) {
                                applyImageUrls((ImageMessage) message, messageItem);
                            }
                            ChannelDispatcher.getInstance().send(account, listener,
                                    messageItem, tId, conversationType);
                        }

                        @Override
                        public void onProgress(int code) {
                            if (listener != null) {
                                listener.onProgress(code);
                            }
                        }

                        @Override
                        public void onError(int code, String info) {
                            if (listener != null) {
                                listener.onError(code, info);
                            }
                        }

                    });
        }
    }

    /**
     * Debug-only trace of the upload size class. BIG_IMAGE and ORIGINAL_IMAGE each log one line;
     * any other value, or null, logs nothing.
     */
    private static void logUploadResolution(YWEnum.SendImageResolutionType sendImageResolutionType) {
		if (sendImageResolutionType == YWEnum.SendImageResolutionType.BIG_IMAGE) {
			if (ChannelConfig.debug) {
				DiagnosticLog.debug(TAG + "@OriginalPic", "正在上传大图");
            }
		} else if (sendImageResolutionType == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE) {
			if (ChannelConfig.debug) {
				DiagnosticLog.debug(TAG + "@OriginalPic", "正在上传原图");
            }
        }
    }

    /**
     * Forward counterpart of logUploadResolution, with the same two matched values.
     * sendImageByTidWithAccount calls it for both the original and the returned item inside its
     * success callback.
     */
    private static void logForwardResolution(YWEnum.SendImageResolutionType sendImageResolutionType) {
		if (sendImageResolutionType == YWEnum.SendImageResolutionType.BIG_IMAGE) {
			if (ChannelConfig.debug) {
				DiagnosticLog.debug(TAG + "@OriginalPic", "正在转发大图消息");
            }
		} else if (sendImageResolutionType == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE) {
			if (ChannelConfig.debug) {
				DiagnosticLog.debug(TAG + "@OriginalPic", "正在转发原图消息");
            }

        }
    }

    /**
     * 转发图片、表情
     */

    private static void forwardImage(final Account account, final FileStore fileStore,
            final CallbackListener listener, final BaseImageMessage messageItem,
            final String tId, final int conversationType) {
        // 图片已是url，直接发送
        if (!TextUtils.isEmpty(messageItem.getContent())
                && messageItem.getContent().startsWith("http")) {
            // forwardImage: http content is forwarded without an upload, to the conversation id
            // derived from tId. A non-ImageMessage skips the URL rebuild and is sent unchanged.
            // The upload branch below sends to the raw tId instead.
            String conId = ImUtils.toConversationId(tId);
            if (messageItem instanceof ImageMessage) {
				// 重置原始图片url
				String content = buildImageUrl(messageItem.getContent(),
						messageItem.getWidth(), messageItem.getHeight());
				// The preview is rebuilt as it stands, without stripThumbWidth. An existing
				// thumb_width therefore keeps buildImageUrl from adding width and height.
				String previewUr = buildImageUrl(
						messageItem.getImagePreUrl(), messageItem.getWidth(),
						messageItem.getHeight());

				// 重置原始图片url
				((ImageMessage) messageItem).setContent(content);
				((ImageMessage) messageItem).setPreviewUrl(previewUr);
                // Runs after both URLs have been replaced, so ImageMessageHelper sees the rebuilt
                // values.
                ImageMessageHelper.normalizeResolution((ImageMessage) messageItem);
				if (messageItem.getContent() != null) {
					logForwardResolution(messageItem
							.getSendImageResolutionType());
					if (ChannelConfig.debug) {
						DiagnosticLog.debug(TAG + "@OriginalPic", "转发图片消息,URL : "
								+ messageItem.getContent());
                    }
					if (ChannelConfig.debug) {
						DiagnosticLog.debug(TAG + "@OriginalPic",
								"转发图片消息,[缩略图]URL : "
										+ messageItem.getImagePreUrl());
                    }
					if (ChannelConfig.debug) {
						DiagnosticLog.debug(TAG + "@OriginalPic", "转发文件大小: "
								+ FileUtils.formatSize(messageItem.getFileSize())
								+ "(" + messageItem.getFileSize() + ")");
                    }
				}
            }
            ChannelDispatcher.getInstance().send(account, listener, messageItem, conId,
                    conversationType);
        } else { // 上传图片得到url后再转发
            // start is taken before the upload, so both statistics hits report the elapsed upload
            // time in milliseconds. elapsedRealtime is unaffected by changes to the wall clock.
            final long start = SystemClock.elapsedRealtime();
			if (messageItem.getContent() != null) {
				logUploadResolution(messageItem.getSendImageResolutionType());
				if (ChannelConfig.debug) {
					DiagnosticLog.debug(TAG + "@OriginalPic", "上传文件,URL : "
							+ messageItem.getContent());
                }
				if (ChannelConfig.debug) {
					DiagnosticLog.debug(TAG + "@OriginalPic", "文件大小: "
							+ FileUtils.formatSize(messageItem.getFileSize())
							+ "(" + messageItem.getFileSize() + ")");
                }
			}
            ChannelClient.getInstance().send(account, tId, messageItem, false, fileStore,
                    new CallbackListener() {
                        @Override
                        public void onProgress(int code) {
                            if (listener != null) {
                                listener.onProgress(code);
                            }
                        }

                        @Override
                        public void onError(int code, String info) {
                            if (listener != null) {
                                listener.onError(code, info);
                            }

                            // Error hit: the boolean argument is true and the fifth argument "0".
                            // The success hit below passes false and "1" with the same page and
                            // id.
                            StatisticsWrapper.sendCustomHit("Page_P2PChat", 65108, true, "1", "0",
                                    String.valueOf(SystemClock.elapsedRealtime() - start),
                                    null);

                        }

                        @Override
                        public void onSuccess(Object... result) {
                            // A result that is not a single MessageItem reports error 0 here,
                            // where sendImage uses 11, and records no statistics hit.
                            if (result == null || result.length != 1
                                    || !(result[0] instanceof MessageItem)) {
                                listener.onError(0, "");
                                return;
                            }
                            MessageItem messageItem1 = (MessageItem) result[0];
                            messageItem1.setMsgId(messageItem.getMsgId());
                            messageItem1.setFileSize(messageItem.getFileSize());
                            messageItem1.setSubType(messageItem.getSubType());
                            messageItem1.setWidth(messageItem.getWidth());
                            messageItem1.setHeight(messageItem.getHeight());
                            messageItem1.setMimeType(messageItem.getMimeType());
                            messageItem1.setTime(messageItem.getTime());
                            // From and MsgExInfo are copied too, so the forwarded item keeps the
                            // original's sender field and extra info.
                            messageItem1.setFrom(messageItem.getFrom());
                            messageItem1.setAuthorName(messageItem.getAuthorName());
                            messageItem1.setMsgExInfo(messageItem.getMsgExInfo());
                            if (messageItem instanceof ImageMessage) {
                                applyImageUrls((ImageMessage) messageItem, messageItem1);
                            }
							if (messageItem.getContent() != null) {
								if (ChannelConfig.debug) {
									DiagnosticLog.debug(TAG + "@OriginalPic",
											"上传文件,URL : "
													+ messageItem.getContent());
                                }
								if (ChannelConfig.debug) {
									DiagnosticLog
											.debug(TAG + "@OriginalPic", "文件大小: "
													+ FileUtils
															.formatSize(messageItem
																	.getFileSize())
													+ "("
													+ messageItem.getFileSize()
													+ ")");
                                }
							}
                            // The success hit is recorded after the send call returns. Its time
                            // therefore covers the upload plus whatever ChannelDispatcher.send
                            // does before returning.
                            ChannelDispatcher.getInstance().send(account, listener, messageItem1,
                                    tId, conversationType);

                            StatisticsWrapper.sendCustomHit("Page_P2PChat", 65108, false, "1", "1",
                                    String.valueOf(SystemClock.elapsedRealtime() - start),
                                    null);
                        }
                    });
        }
    }

    private static void forwardShareMessage(final Account account, final FileStore fileStore,
            final CallbackListener listener, ChatMessage message, final String tId,
            final int conversationType) {
        // conId is used only when the message goes out without an upload. The upload path below
        // sends to the raw tId.
        final String conId = ImUtils.toConversationId(tId);
        // Only a message that is both a ShareMessageInfo and a ShareImageMessage, with share
        // subtype 9 or 10 and a non-empty image that is not an http URL, takes the upload path.
        // Every other case falls through to the plain send at the end.
        if (message instanceof ShareMessageInfo && message instanceof ShareImageMessage) {
            final ShareMessageInfo messageItem = ((ShareMessageInfo) message);
            int shareType = messageItem.getShareMsgSubtype();
            if (shareType == 9
                    || shareType == 10) {
                final String imagePath = messageItem.getImage();// 分享消息中包含图片url
                if (!TextUtils.isEmpty(imagePath) && !imagePath.startsWith("http")) {
                    // 分享消息中包含需要上传的图片
                    final MessageItem imgMessage = new MessageItem();
                    // The upload gets a new MessageItem holding the local path, subtype 1, MIME
                    // type jpg, and the share's msg id and image size. The share message itself is
                    // not uploaded.
                    imgMessage.setMsgId(messageItem.getMsgId());
                    imgMessage.setContent(imagePath);
                    imgMessage.setSubType(1);
                    imgMessage.setMimeType("jpg");
                    imgMessage.setWidth(messageItem.getImgWidth());
                    imgMessage.setHeight(messageItem.getImgHeight());
                    ChannelClient.getInstance().send(account, tId, imgMessage, false, fileStore,
                            new CallbackListener() {

                                @Override
                                public void onSuccess(Object... result) {
                                    // Anything other than one MessageItem reports error 0, and the
                                    // share is not sent.
                                    if (result == null || result.length != 1
                                            || !(result[0] instanceof MessageItem)) {
                                        listener.onError(0, "");
                                        return;
                                    }
                                    MessageItem messageItem1 = (MessageItem) result[0];
                                    // 上传图片后，转发分享消息
                                    ShareMsg shareMsg = new ShareMsg(message.getMsgId());
                                    shareMsg.setMsgId(message.getMsgId());
                                    shareMsg.setSubType(message.getSubType());
                                    shareMsg.setTime(message.getTime());
                                    shareMsg.setFrom(message.getFrom());
                                    shareMsg.setContent(message.getContent());
                                    shareMsg.setFeedId(messageItem.getFeedId());
                                    shareMsg.setTitle(messageItem.getTitle());
                                    shareMsg.setText(messageItem.getText());
                                    shareMsg.setLink(messageItem.getLink());
                                    shareMsg.setAuthorName(messageItem.getAuthorName());
                                    shareMsg.setShareMsgItems(messageItem.getShareMsgItems());
                                    shareMsg.setShareMsgSubtype(messageItem.getShareMsgSubtype());
                                    shareMsg.setSnsId(messageItem.getSnsId());
                                    shareMsg.setFeedId(messageItem.getFeedId());
                                    shareMsg.setImgWidth(messageItem.getImgWidth());
                                    shareMsg.setImgHeight(messageItem.getImgHeight());
                                    // The new ShareMsg takes its share fields from the original
                                    // and uses the uploaded item's content as its image.
                                    shareMsg.setImage(messageItem1.getContent());
                                    // Before the send, the local image file is renamed after the
                                    // uploaded content and the original's image is pointed at it.
                                    updateShareImage((ShareImageMessage) message, imagePath,
                                            messageItem1.getContent());
                                    ChannelDispatcher.getInstance().send(account, listener,
                                            shareMsg, tId, conversationType);
                                }

                                @Override
                                public void onProgress(int code) {
                                    if (listener != null) {
                                        listener.onProgress(code);
                                    }
                                }

                                @Override
                                public void onError(int code, String info) {
                                    if (listener != null) {
                                        listener.onError(code, info);
                                    }
                                }

                            });
                    // Returning here keeps the plain send below from also sending the original
                    // before its image is uploaded.
                    return;
                }
            }
        }

        // Fall-through send of the message, unchanged, to the conversation id.
        ChannelDispatcher.getInstance().send(account, listener, message, conId, conversationType);
    }

    /**
     * Applies an upload result to the original ImageMessage and its local files. The origin's
     * content and preview are read first, because setPreviewUrl below overwrites the origin's
     * preview. The returned preview gets a thumbnail size from CaptchaSizer.getThumbRect for the
     * origin's width and height and is stored on both messages. The local original is then renamed
     * to the sanitized returned content, and the local preview to the file id of the new preview
     * URL, each in its old directory.
     */
    private static void applyImageUrls(final ImageMessage originMessage,
            final MessageItem messageItem) {
        String original = originMessage.getContent();
        String originalPreview = originMessage.getImagePreUrl();
        // Called before the item's content and preview are read, so those reads see the values
        // after ImageMessageHelper has synced the two messages.
        ImageMessageHelper.syncImageResolution(originMessage, messageItem);
        String content = messageItem.getContent();
        String previewUrl = messageItem.getImagePreUrl();
        // The rectangle spans from 0,0 to the origin's width and height. For an 800 by 600 origin,
        // the width and height of the thumb rect are what appendThumbSize adds to the preview.
        Rect imageRect = new Rect();
        imageRect.set(0, 0, originMessage.getWidth(),
                originMessage.getHeight());
        Rect parentRect = new CaptchaSizer(
                ChannelConfig.getContext()).getThumbRect(imageRect);
        previewUrl = ImageMessageHelper.appendThumbSize(previewUrl,
                parentRect.width(), parentRect.height());
        messageItem.setPreviewUrl(previewUrl);
        originMessage.setPreviewUrl(previewUrl);

        // Content that names no existing file, such as an http URL, skips the rename. The boolean
        // result of renameTo is not checked.
        if (!TextUtils.isEmpty(original)) {
            File fileo = new File(original);
            if (fileo.exists()) {
                String dir = fileo.getParent();
                File newf = new File(dir + File.separator
                        + ChannelUtil.sanitizeFileName(content));
                fileo.renameTo(newf);
            }
        }
        // The preview file stays in its directory but takes ChannelUtil.getFileId of the new
        // preview URL as its name.
        if (!TextUtils.isEmpty(originalPreview)) {
            File file = new File(originalPreview);
            if (file.exists()) {
                String parent = file.getParent();
                String fname = ChannelUtil.getFileId(previewUrl);
                File parentDir = new File(parent);
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                File dst = new File(parent, fname);
                file.renameTo(dst);
            }

        }
    }

    /**
     * Renames the local share image to the sanitized final URL, in the same directory, when that
     * file exists. The final URL is set as the message image in every case, even when originUrl is
     * empty or the rename fails.
     */
    private static void updateShareImage(ShareImageMessage originMessage, String originUrl,
            String finalUrl) {
        if (!TextUtils.isEmpty(originUrl)) {
            File fileo = new File(originUrl);
            if (fileo.exists()) {
                String dir = fileo.getParent();
                File newf = new File(dir + File.separator
                        + ChannelUtil.sanitizeFileName(finalUrl));
                fileo.renameTo(newf);
            }
        }
        originMessage.setImage(finalUrl);
    }

    /**
     * Same rename for voice: the audio file at the old content path gets the sanitized new name.
     * The message content becomes newname whether or not a file was renamed.
     */
    private static void renameVoiceFile(VoiceMessage originMessage, String newname) {
        String original = originMessage.getContent();
        if (!TextUtils.isEmpty(original)) {
            File fileo = new File(original);
            if (fileo.exists()) {
                String dir = fileo.getParent();
                File newf = new File(dir + File.separator + ChannelUtil.sanitizeFileName(newname));
                fileo.renameTo(newf);
            }
        }
        originMessage.setContent(newname);
    }

    /**
     * 发送语音消息
     */
    private static void sendVoice(final Account account, final CallbackListener listener,
            final AudioMessage voiceMessage, final String tId, final int conversationType) {
        // Voice is always uploaded: there is no http shortcut, no FileStore, and false is the
        // fourth argument. The send happens only in onSuccess.
        ChannelClient.getInstance().send(account, tId, voiceMessage, false,
                new CallbackListener() {

                    @Override
                    public void onProgress(int code) {
                        if (listener != null) {
                            listener.onProgress(code);
                        }

                    }

                    @Override
                    public void onError(int code, String info) {
                        if (listener != null) {
                            listener.onError(code, info);
                        }

                    }

                    @Override
                    public void onSuccess(Object... result) {
                        // A result that is not exactly one MessageItem reports error 11, and
                        // nothing is sent.
                        if (result == null || result.length != 1
                                || !(result[0] instanceof MessageItem)) {
                            listener.onError(11, "");
                            return;
                        }
                        MessageItem messageItem1 = (MessageItem) result[0];
                        messageItem1.setMsgId(voiceMessage.getMsgId());
                        messageItem1.setFileSize(voiceMessage.getFileSize());
                        // Play time is copied besides the common fields. The local audio is
                        // renamed after the returned content before the send.
                        messageItem1.setPlayTime(voiceMessage.getPlayTime());
                        messageItem1.setSubType(voiceMessage.getSubType());
                        messageItem1.setTime(voiceMessage.getTime());
                        messageItem1.setAuthorName(voiceMessage.getAuthorName());
                        if (voiceMessage instanceof VoiceMessage) {
                            renameVoiceFile((VoiceMessage) voiceMessage,
                                    messageItem1.getContent());
                        }
                        ChannelDispatcher.getInstance().send(account, listener, messageItem1,
                                tId, conversationType);

                    }
                });

    }

    /**
     * 转发语音，需要上传
     */
    private static void sendVoiceWithAccount(final Account account, final FileStore fileStore,
            final CallbackListener listener, final AudioMessage voiceMessage, final String tId,
            final int conversationType) {
        // Timed like forwardImage's upload. The error and success hits carry the elapsed
        // milliseconds, with "2" where the image hits pass "1".
        final long start = SystemClock.elapsedRealtime();
        ChannelClient.getInstance().send(account, tId, voiceMessage, false, fileStore,
                new CallbackListener() {

                    @Override
                    public void onProgress(int code) {
                        if (listener != null) {
                            listener.onProgress(code);
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        if (listener != null) {
                            listener.onError(code, info);
                        }

                        StatisticsWrapper.sendCustomHit("Page_P2PChat", 65108, true, "2", "0",
                                String.valueOf(SystemClock.elapsedRealtime() - start), null);
                    }

                    @Override
                    public void onSuccess(Object... result) {
                        if (result == null || result.length != 1
                                || !(result[0] instanceof MessageItem)) {
                            // A malformed result reports error 0 and records no statistics hit.
                            listener.onError(0, "");
                            return;
                        }
                        MessageItem messageItem1 = (MessageItem) result[0];
                        messageItem1.setMsgId(voiceMessage.getMsgId());
                        messageItem1.setFileSize(voiceMessage.getFileSize());
                        messageItem1.setPlayTime(voiceMessage.getPlayTime());
                        messageItem1.setSubType(voiceMessage.getSubType());
                        messageItem1.setTime(voiceMessage.getTime());
                        messageItem1.setFrom(voiceMessage.getFrom());
                        messageItem1.setAuthorName(voiceMessage.getAuthorName());
                        messageItem1.setMsgExInfo(voiceMessage.getMsgExInfo());
                        if (voiceMessage instanceof VoiceMessage) {
                            renameVoiceFile((VoiceMessage) voiceMessage,
                                    messageItem1.getContent());
                        }
                        ChannelDispatcher.getInstance().send(account, listener, messageItem1,
                                tId, conversationType);

                        // The success hit follows the send call, so its time includes that call.
                        StatisticsWrapper.sendCustomHit("Page_P2PChat", 65108, false, "2", "1",
                                String.valueOf(SystemClock.elapsedRealtime() - start), null);
                    }

                });
    }

    /**
     * 转发消息(非语音\图片)
     */
    private static void forwardMessageByTid(final Account account, final CallbackListener listener,
            ChatMessage messageItem, long tId, final int conversationType) {
        // Dispatch by numeric tid. Its arguments run listener, then tid, then message, unlike
        // ChannelDispatcher.send, where the message comes before the target.
        ChannelDispatcher.getInstance().dispatch(account, listener, tId, messageItem,
                conversationType);
    }

    /**
     * 发送原始图片消息
     */
    private static void sendImageByTid(final Account account, final CallbackListener listener,
            final BaseImageMessage messageItem, final long tId, final int conversationType) {
        // Uploads through sendByTid. fillImageItem then rewrites the returned item's content and
        // preview as fetch URLs for this tid and the account's uid before the dispatch. Success
        // needs exactly one ChatMessage. fillImageItem returns null when that message is not a
        // MessageItem, which also ends in error 11.
        ChannelClient.getInstance().sendByTid(account, messageItem, tId, new CallbackListener() {

            @Override
            public void onProgress(int code) {
                if (listener != null) {
                    listener.onProgress(code);
                }

            }

            @Override
            public void onError(int code, String info) {
                if (listener != null) {
                    listener.onError(code, info);
                }

            }

            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length != 1
                        || !(result[0] instanceof ChatMessage)) {
                    listener.onError(11, "");
                    return;
                }

                ChatMessage chatMessage = fillImageItem(messageItem,
                        (ChatMessage) result[0], tId,
                        WxStringUtil.toUid(account.getUserId()));
                if (chatMessage != null) {
                    ChannelDispatcher.getInstance().dispatch(account, listener, tId, chatMessage,
                            conversationType);
                } else {
                    listener.onError(11, "");
                }
            }
        });
    }

    /**
     * 转发图片消息接口
     */
    private static void sendImageByTidWithAccount(final Account account,
            final FileStore fileStore, final CallbackListener listener,
            final BaseImageMessage messageItem, final long tId, final int conversationType) {

        // Empty or null content reports error 0 before any network call.
        if (TextUtils.isEmpty(messageItem.getContent())) {
            listener.onError(0, "");
            return;
        }

        // http url直接转发
        if (messageItem.getContent().startsWith("http")) {
            // http content is forwarded without an upload. ImageMessage instances are normalized
            // first. ChannelClient.send is called without the tid, which is applied afterwards by
            // fillImageItem and the dispatch.
            if (messageItem instanceof ImageMessage) {
				ImageMessageHelper.normalizeResolution((ImageMessage) (messageItem));
            }
            if (messageItem.getContent() != null) {
				logForwardResolution(messageItem.getSendImageResolutionType());
				if (ChannelConfig.debug) {
					DiagnosticLog.debug(TAG + "@OriginalPic", "转发图片消息,URL : "
							+ messageItem.getContent());
                }
				if (ChannelConfig.debug) {
					DiagnosticLog.debug(TAG + "@OriginalPic", "[缩略图]URL : "
							+ messageItem.getImagePreUrl());
                }
				if (ChannelConfig.debug) {
					DiagnosticLog.debug(TAG + "@OriginalPic", "转发图片大小: "
							+ FileUtils.formatSize(messageItem.getFileSize())
							+ "(" + messageItem.getFileSize() + ")");
                }
            }
            ChannelClient.getInstance().send(account, messageItem, new CallbackListener() {

                @Override
                public void onProgress(int code) {
                    if (listener != null) {
                        listener.onProgress(code);
                    }
                }

                @Override
                public void onError(int code, String info) {
                    if (listener != null) {
                        listener.onError(code, info);
                    }
                }

                @Override
                public void onSuccess(Object... result) {
                    // Success needs exactly one ChatMessage. The MessageItem checks that follow
                    // only gate debug logging.
                    if (result == null || result.length != 1
                            || !(result[0] instanceof ChatMessage)) {
                        listener.onError(0, "");
                        return;
                    }
                    if (result[0] instanceof MessageItem) {
						MessageItem item = (MessageItem) result[0];
						if (item.getContent() != null) {
							logForwardResolution(item
									.getSendImageResolutionType());
							if (ChannelConfig.debug) {
								DiagnosticLog
										.debug(TAG + "@OriginalPic",
												"服务器返回的最初群消息的FileHash : "
														+ ((MessageItem) result[0])
																.getFileHash());
                            }
							if (ChannelConfig.debug) {
								DiagnosticLog
										.debug(TAG + "@OriginalPic",
												"服务器返回的最初群消息的文件大小: "
														+ FileUtils.formatSize(((MessageItem) result[0])
																.getFileSize())
														+ "("
														+ messageItem.getFileSize()
														+ ")");
                            }
						}
                    }

                    // fillImageItem rebuilds content and preview as fetch URLs for this tid and
                    // the account's uid. The debug lines after it log both messages as they stand
                    // after that rewrite.
                    ChatMessage chatMessage = fillImageItem(messageItem,
                            (ChatMessage) result[0], tId,
                            WxStringUtil.toUid(account.getUserId()));
					if (messageItem.getContent() != null) {
						logForwardResolution(messageItem
								.getSendImageResolutionType());
						if (ChannelConfig.debug) {
							DiagnosticLog
									.debug(TAG + "@OriginalPic", "加工后原群消息后,URL : "
											+ messageItem.getContent());
                        }
						if (ChannelConfig.debug) {
							DiagnosticLog.debug(TAG + "@OriginalPic",
									"原群消息[缩略图]URL : "
											+ messageItem.getImagePreUrl());
                        }
						if (ChannelConfig.debug) {
							DiagnosticLog.debug(TAG + "@OriginalPic",
									"原群消息文件大小: "
											+ FileUtils.formatSize(messageItem
													.getFileSize())
											+ "(" + messageItem.getFileSize()
											+ ")");
                        }
					}
					if (result[0] instanceof MessageItem) {
						MessageItem item = (MessageItem) result[0];
						if (item.getContent() != null) {
							logForwardResolution(item
									.getSendImageResolutionType());
							if (ChannelConfig.debug) {
								DiagnosticLog.debug(TAG + "@OriginalPic",
										"加工后，用于转发的URL : "
												+ ((MessageItem) result[0])
														.getContent());
                            }
							if (ChannelConfig.debug) {
								DiagnosticLog.debug(TAG + "@OriginalPic",
										"加工后，用于转发[缩略图]的URL : "
												+ ((MessageItem) result[0])
														.getImagePreUrl());
                            }
							if (ChannelConfig.debug) {
								DiagnosticLog.debug(TAG + "@OriginalPic",
										"加工后，用于转发的文件大小: "
												+ FileUtils.formatSize(((MessageItem) result[0])
														.getFileSize())
												+ "(" + messageItem.getFileSize()
												+ ")");
                            }
						}
                    }
                    // A null from fillImageItem, meaning the result was not a MessageItem, reports
                    // error 0 instead of a dispatch.
                    if (chatMessage != null) {
                        ChannelDispatcher.getInstance().dispatch(account, listener, tId,
                                chatMessage, conversationType);
                    } else {
                        listener.onError(0, "");
                    }
                }

            });
        } else { // 需要上传
            // Upload branch with a FileStore. Every outcome records a hit with the elapsed time
            // since start: true and "0" for an error or malformed result, false and "0" when
            // fillImageItem returns null, and false and "1" after a dispatch.
            final long start = SystemClock.elapsedRealtime();
            if (messageItem.getContent() != null) {
                if (ChannelConfig.debug) {
                    logUploadResolution(messageItem.getSendImageResolutionType());
                }
                if (ChannelConfig.debug) {
                    DiagnosticLog.debug(TAG + "@OriginalPic",
                            "上传文件,URL : " + messageItem.getContent());
                }
                if (ChannelConfig.debug) {
                    DiagnosticLog.debug(TAG + "@OriginalPic",
                            "文件大小: " + FileUtils.formatSize(messageItem.getFileSize()) + "("
                                    + messageItem.getFileSize() + ")");
                }
            }
            // This ChannelClient.send overload takes the message before the tid and has no boolean
            // flag, unlike the string-target uploads.
            ChannelClient.getInstance().send(account, messageItem, tId, fileStore,
                    new CallbackListener() {

                        public void onProgress(int code) {
                            if (listener != null) {
                                listener.onProgress(code);
                            }
                        }

                        public void onError(int code, String info) {
                            if (listener != null) {
                                listener.onError(code, info);
                            }

                            StatisticsWrapper.sendCustomHit("Page_TribeChat", 65109, true, "1", "0",
                                    String.valueOf(SystemClock.elapsedRealtime() - start),
                                    null);
                        }

                        public void onSuccess(Object... result) {
                            if (result == null || result.length != 1
                                    || !(result[0] instanceof ChatMessage)) {
                                listener.onError(0, "");

                                StatisticsWrapper.sendCustomHit("Page_TribeChat", 65109, true, "1",
                                        "0",
                                        String.valueOf(SystemClock.elapsedRealtime() - start),
                                        null);

                                return;
                            }
                            ChatMessage chatMessage = fillImageItem(messageItem,
                                    (ChatMessage) result[0], tId,
                                    WxStringUtil.toUid(account.getUserId()));
                            // The logging casts chatMessage to MessageItem and reads it. Any
                            // exception there, including one from a null chatMessage, is caught,
                            // so the dispatch decision below still runs.
                            try {
                                if (chatMessage.getContent() != null) {
                                    if (ChannelConfig.debug) {
                                        DiagnosticLog.debug(TAG + "@OriginalPic",
                                                "上传文件,URL : "
                                                        + chatMessage.getContent());
                                    }
                                    if (ChannelConfig.debug) {
                                        DiagnosticLog.debug(
                                                TAG + "@OriginalPic",
                                                "文件大小: "
                                                        + FileUtils
                                                        .formatSize(((MessageItem) chatMessage)
                                                                .getFileSize())
                                                        + "("
                                                        + ((MessageItem) (chatMessage))
                                                        .getFileSize()
                                                        + ")");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            if (chatMessage != null) {
                                ChannelDispatcher.getInstance().dispatch(account, listener, tId,
                                        chatMessage, conversationType);

                                StatisticsWrapper.sendCustomHit("Page_TribeChat", 65109, false, "1",
                                        "1",
                                        String.valueOf(SystemClock.elapsedRealtime() - start),
                                        null);
                            } else {
                                listener.onError(0, "");

                                StatisticsWrapper.sendCustomHit("Page_TribeChat", 65109, false, "1",
                                        "0",
                                        String.valueOf(SystemClock.elapsedRealtime() - start),
                                        null);
                            }
                        }
                    });
        }

    }

    /**
     * 转发分享消息，其中的本地图片先上传
     */
    private static void forwardImageByTidWithAccount(final Account account,
            final FileStore fileStore, final CallbackListener listener,
            final BaseImageMessage messageItem, final long tId, final int conversationType) {
        // Share-forward counterpart for a numeric tid. The upload happens under the same
        // conditions as in forwardShareMessage, but the uploaded image URL is built by
        // buildDownloadUrl from the result, and both paths end in ChannelDispatcher.dispatch.
        // Non-share messages, and shares without a local image, are dispatched unchanged.
        if (messageItem instanceof ShareMessageInfo && messageItem instanceof ShareImageMessage) {
            final ShareMessageInfo shareMessageInfo = (ShareMessageInfo) messageItem;
            int shareType = shareMessageInfo.getShareMsgSubtype();
            if (shareType == 9
                    || shareType == 10) {
                final String imagePath = shareMessageInfo.getImage();// 分享消息中包含图片url
                if (!TextUtils.isEmpty(imagePath) && !imagePath.startsWith("http")) {
                    // 分享消息中包含需要上传的图片
                    final MessageItem imgMessage = new MessageItem();
                    imgMessage.setMsgId(shareMessageInfo.getMsgId());
                    imgMessage.setContent(imagePath);
                    imgMessage.setSubType(1);
                    imgMessage.setMimeType("jpg");
                    imgMessage.setWidth(shareMessageInfo.getImgWidth());
                    imgMessage.setHeight(shareMessageInfo.getImgHeight());
                    // Uploads the wrapper item with the FileStore to the tid. The share itself is
                    // dispatched only in onSuccess.
                    ChannelClient.getInstance().send(account, imgMessage, tId, fileStore,
                            new CallbackListener() {

                                @Override
                                public void onProgress(int code) {
                                    if (listener != null) {
                                        listener.onProgress(code);
                                    }
                                }

                                @Override
                                public void onError(int code, String info) {

                                    if (listener != null) {
                                        listener.onError(code, info);
                                    }
                                }

                                @Override
                                public void onSuccess(Object... result) {
                                    // Success needs one ChatMessage, which buildDownloadUrl then
                                    // reads as a MessageItem.
                                    if (result == null || result.length != 1
                                            || !(result[0] instanceof ChatMessage)) {
                                        listener.onError(0, "");
                                        return;
                                    }
                                    // 上传图片后，转发分享消息
                                    ShareMsg shareMsg = new ShareMsg(messageItem.getMsgId());
                                    shareMsg.setMsgId(messageItem.getMsgId());
                                    shareMsg.setAuthorName(messageItem.getAuthorName());
                                    shareMsg.setSubType(messageItem.getSubType());
                                    shareMsg.setTime(messageItem.getTime());
                                    shareMsg.setFrom(messageItem.getFrom());
                                    shareMsg.setContent(messageItem.getContent());
                                    shareMsg.setFeedId(shareMessageInfo.getFeedId());
                                    shareMsg.setTitle(shareMessageInfo.getTitle());
                                    shareMsg.setText(shareMessageInfo.getText());
                                    shareMsg.setLink(shareMessageInfo.getLink());
                                    shareMsg.setShareMsgItems(shareMessageInfo.getShareMsgItems());
                                    shareMsg.setShareMsgSubtype(shareMessageInfo
                                            .getShareMsgSubtype());
                                    shareMsg.setSnsId(shareMessageInfo.getSnsId());
                                    shareMsg.setFeedId(shareMessageInfo.getFeedId());
                                    shareMsg.setImgWidth(shareMessageInfo.getImgWidth());
                                    shareMsg.setImgHeight(shareMessageInfo.getImgHeight());
                                    // The share's image URL is built from the upload result's
                                    // hash, server address, port, session and size for this tid.
                                    // The local image file is renamed after that URL before the
                                    // dispatch.
                                    String downloadUrl = buildDownloadUrl(
                                            (MessageItem) (result[0]), tId, account);
                                    shareMsg.setImage(downloadUrl);
                                    updateShareImage((ShareImageMessage) (messageItem), imagePath,
                                            downloadUrl);
                                    ChannelDispatcher.getInstance().dispatch(account, listener,
                                            tId, shareMsg, conversationType);
                                }

                            });
                    // Returning here keeps the unchanged dispatch below from also running.
                    return;
                }
            }
        }
        // Fall-through: dispatch the original by tid, without changes.
        ChannelDispatcher.getInstance().dispatch(account, listener, tId, messageItem,
                conversationType);
    }

    /**
     * 转发语音消息
     */
    private static void sendVoiceByTidWithAccount(final Account account,
            final FileStore fileStore, final CallbackListener listener,
            final AudioMessage voiceMessage, final long tId, final int conversationType) {
        // The numeric tid is passed as a string to the same upload used by string-target voice
        // sends, with true as the fourth argument. The result is dispatched by the numeric tid,
        // and each outcome is timed from start into a statistics hit.
        final long start = SystemClock.elapsedRealtime();
        ChannelClient.getInstance().send(account, String.valueOf(tId), voiceMessage, true,
                fileStore, new CallbackListener() {

                    @Override
                    public void onProgress(int code) {
                        if (listener != null) {
                            listener.onProgress(code);
                        }
                    }

                    @Override
                    public void onError(int code, String info) {

                        if (listener != null) {
                            listener.onError(code, info);
                        }

                        StatisticsWrapper.sendCustomHit("Page_TribeChat", 65109, true, "2", "0",
                                String.valueOf(SystemClock.elapsedRealtime() - start), null);
                    }

                    @Override
                    public void onSuccess(Object... result) {
                        if (result == null || result.length != 1
                                || !(result[0] instanceof MessageItem)) {
                            listener.onError(0, "");
                            return;
                        }
                        MessageItem messageItem1 = (MessageItem) result[0];
                        messageItem1.setMsgId(voiceMessage.getMsgId());
                        messageItem1.setFileSize(voiceMessage.getFileSize());
                        messageItem1.setPlayTime(voiceMessage.getPlayTime());
                        messageItem1.setSubType(voiceMessage.getSubType());
                        messageItem1.setTime(voiceMessage.getTime());
                        messageItem1.setFrom(voiceMessage.getFrom());
                        messageItem1.setAuthorName(voiceMessage.getAuthorName());
                        messageItem1.setMsgExInfo(voiceMessage.getMsgExInfo());
                        if (voiceMessage instanceof VoiceMessage) {
                            renameVoiceFile((VoiceMessage) voiceMessage,
                                    messageItem1.getContent());
                        }
                        ChannelDispatcher.getInstance().dispatch(account, listener, tId,
                                messageItem1, conversationType);

                        StatisticsWrapper.sendCustomHit("Page_TribeChat", 65109, false, "2", "1",
                                String.valueOf(SystemClock.elapsedRealtime() - start), null);
                    }
                });
    }

    // 拼装上传后图片的缩略图下载url
    private static String buildDownloadUrl(MessageItem messageItem, long tid, Account account) {

        // Builds a thumbnail fetch URL for an uploaded item. The item's width and height form a
        // rectangle that CaptchaSizer.getFitRect resizes, and that rect's size fills width,
        // height, thumb_width and thumb_height. The file name is the item's hash plus its MIME
        // type, or plus the sizer's image type when the MIME type is empty. The URL starts with
        // ChannelClient.getFetchBaseUrl() followed by fetch?.
        CaptchaSizer ip = new CaptchaSizer(ChannelConfig.getContext());

        String ext = messageItem.getMimeType();
        Rect orgRect = new Rect();
        orgRect.left = 0;
        orgRect.right = messageItem.getWidth();
        orgRect.top = 0;
        orgRect.bottom = messageItem.getHeight();
        Rect oRect = ip.getFitRect(orgRect);
        String suffix = ip.getImageType();
        String format;
        if (!TextUtils.isEmpty(ext)) {
            // The mime type is dotless, as elsewhere in this file. For a gif, format stays the
            // sizer's default format while suffix becomes "gif". For any other type, format and
            // suffix both become the type. fileName reads "<hash>.gif" when ext is "gif".
            if ("gif".equals(ext)) {
                format = suffix;
                suffix = ext;
            } else {
                suffix = ext;
                format = suffix;
            }
        } else {
            // With no MIME type, both format and the file extension take the sizer's image type.
            format = suffix;
        }
        String fileExt = !TextUtils.isEmpty(ext) ? ext : suffix;
        String fileHash = messageItem.getFileHash();
        // With hash ab12 and MIME type jpg the name is ab12.jpg. thumbnail=2 is fixed in the URL
        // below.
        String fileName = fileHash + "." + fileExt;
        int fileSize = messageItem.getFileSize();
        String ftsIp = messageItem.getFtsIp();
        int ftsPort = messageItem.getFtsPort();
        String ssession = messageItem.getSsession();
        String downloadUrl = ChannelClient.getFetchBaseUrl() + "fetch?";

        return downloadUrl + "uid=" + WxStringUtil.toUid(account.getUserId()) + "&tid=" + tid
                + "&ftsip=" + ftsIp + "&ftsport=" + ftsPort + "&ssession=" + ssession
                + "&filesize=" + fileSize + "&filename=" + fileName + "&thumbnail=2" + "&width="
                + oRect.width() + "&height=" + oRect.height() + "&format=" + format
                + "&thumb_width=" + oRect.width() + "&thumb_height=" + oRect.height();
    }

    /**
     * 填充图片消息字段后按tid发送
     */
    private static void resolveImageByTid(final Account account, final CallbackListener listener,
            final BaseImageMessage messageItem, final long tId, final int conversationType) {
        // Resolve path without an upload. ChannelClient.resolve fills the item, fillItemFields
        // copies the original's fields and dimensions without building URLs, and the result is
        // dispatched by tid. A result that is not a ChatMessage, or is not a MessageItem, ends in
        // error 11.
        ChannelClient.getInstance().resolve(account, messageItem, tId, new CallbackListener() {

            @Override
            public void onProgress(int code) {
                if (listener != null) {
                    listener.onProgress(code);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (listener != null) {
                    listener.onError(code, info);
                }
            }

            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length != 1
                        || !(result[0] instanceof ChatMessage)) {
                    listener.onError(11, "");
                    return;
                }
                ChatMessage chatMessage;
                chatMessage = fillItemFields(messageItem, (ChatMessage) result[0]);
                if (chatMessage != null) {
                    ChannelDispatcher.getInstance().dispatch(account, listener, tId, chatMessage,
                            conversationType);
                } else {
                    listener.onError(11, "");
                }

            }
        });
    }

    /**
     * Turns an upload or send result into the message to dispatch. Fields are copied from the
     * original. Width and height fall back to the sizer defaults when the original's are 0 or
     * negative. File size comes from the original only when the result has none. Content becomes a
     * full-size fetch URL (thumbnail=0, real width and height) and the preview a thumbnail URL
     * (thumbnail=2, sized by the sizer's thumb rect). Returns null when the result is not a
     * MessageItem or the original is null.
     */
    private static ChatMessage fillImageItem(BaseImageMessage originImage,
            ChatMessage message, long tId, String uid) {
        if (!(message instanceof MessageItem) || originImage == null) {
            return null;
        }
        MessageItem messageItem = (MessageItem) message;
        messageItem.setMsgId(originImage.getMsgId());
        messageItem.setSubType(originImage.getSubType());
        messageItem.setTime(originImage.getTime());
        messageItem.setMimeType(originImage.getMimeType());
        messageItem.setFrom(originImage.getFrom());
        messageItem.setAuthorName(originImage.getAuthorName());
        messageItem.setMsgExInfo(originImage.getMsgExInfo());

        CaptchaSizer sizer = new CaptchaSizer(ChannelConfig.getContext());
        int width = sizer.getDefaultWidth();
        if (originImage.getWidth() > 0) {
            width = originImage.getWidth();
        }
        messageItem.setWidth(width);

        int height = sizer.getDefaultHeight();
        if (originImage.getHeight() > 0) {
            height = originImage.getHeight();
        }
        messageItem.setHeight(height);

        // The result's own size is kept when positive; a size of 0 or less is replaced by the
        // original's.
        if (messageItem.getFileSize() <= 0) {
            messageItem.setFileSize(originImage.getFileSize());
        }

        // 拼装url
        String format = "";
        String suffix = "";
        String mimeType = messageItem.getMimeType();
        // A missing MIME type is inferred from the subtype: subtype 1 gives jpg and subtype 4
        // gives gif.
        if (TextUtils.isEmpty(mimeType)) {
            if (messageItem.getSubType() == 1)
                mimeType = "jpg";
            else if (messageItem.getSubType() == 4) {
                mimeType = "gif";
            }
        }
        // Example: hash ab12 with MIME type gif gives fileName ab12.gif and format gif, while the
        // preview format keeps the sizer's image type. With MIME type jpg, both formats become
        // jpg.
        suffix = "." + mimeType;
        String fileHash = messageItem.getFileHash();
        String fileName = fileHash + suffix;
        int fileSize = messageItem.getFileSize();
        String ftsIp = messageItem.getFtsIp();
        int ftsPort = messageItem.getFtsPort();
        String ssession = messageItem.getSsession();
        String downloadUrl = ChannelClient.getFetchBaseUrl() + "fetch?";

        CaptchaSizer ip = new CaptchaSizer(ChannelConfig.getContext());
        String suffix2 = ip.getImageType();
        // The default rect's edges are overwritten with the chosen width and height before
        // getThumbRect sizes the preview.
        Rect orgRect = ip.getDefaultRect();
        orgRect.left = 0;
        orgRect.right = width;
        orgRect.top = 0;
        orgRect.bottom = height;
        Rect oRect = ip.getThumbRect(orgRect);
        if (!TextUtils.isEmpty(suffix)) {
            if (".gif".equals(suffix)) {
                format = suffix.substring(1, suffix.length());
            } else {
                format = suffix.substring(1, suffix.length());
                suffix2 = format;
            }
        } else {
            format = suffix2;
        }

        try {
            StringBuilder sbImageUrl = new StringBuilder(128);
            sbImageUrl.append(downloadUrl);
            sbImageUrl.append("uid=");
            // Only the uid is URL-encoded; every other value is appended as it is.
            sbImageUrl.append(URLEncoder.encode(uid, "UTF-8"));
            sbImageUrl.append("&tid=");
            sbImageUrl.append(tId);
            sbImageUrl.append("&ftsip=");
            sbImageUrl.append(ftsIp);
            sbImageUrl.append("&ftsport=");
            sbImageUrl.append(ftsPort);
            sbImageUrl.append("&ssession=");
            sbImageUrl.append(ssession);
            sbImageUrl.append("&filesize=");
            sbImageUrl.append(fileSize);
            sbImageUrl.append("&filename=");
            sbImageUrl.append(fileName);
            sbImageUrl.append("&thumbnail=0&width=");
            sbImageUrl.append(width);
            sbImageUrl.append("&height=");
            sbImageUrl.append(height);
            sbImageUrl.append("&format=");
            sbImageUrl.append(format);

            StringBuilder sbImagePreUrl = new StringBuilder();
            sbImagePreUrl.append(downloadUrl);
            sbImagePreUrl.append("uid=");
            sbImagePreUrl.append(URLEncoder.encode(uid, "UTF-8"));
            sbImagePreUrl.append("&tid=");
            sbImagePreUrl.append(tId);
            sbImagePreUrl.append("&ftsip=");
            sbImagePreUrl.append(ftsIp);
            sbImagePreUrl.append("&ftsport=");
            sbImagePreUrl.append(ftsPort);
            sbImagePreUrl.append("&ssession=");
            sbImagePreUrl.append(ssession);
            sbImagePreUrl.append("&filesize=");
            sbImagePreUrl.append(fileSize);
            sbImagePreUrl.append("&filename=");
            sbImagePreUrl.append(fileName);
            sbImagePreUrl.append("&thumbnail=2");
            sbImagePreUrl.append("&width=");
            sbImagePreUrl.append(oRect.width());
            sbImagePreUrl.append("&height=");
            sbImagePreUrl.append(oRect.height());
            sbImagePreUrl.append("&format=");
            sbImagePreUrl.append(suffix2);
            sbImagePreUrl.append("&thumb_width=");
            sbImagePreUrl.append(oRect.width());
            sbImagePreUrl.append("&thumb_height=");
            sbImagePreUrl.append(oRect.height());

            if (!TextUtils.isEmpty(sbImageUrl) && !TextUtils.isEmpty(sbImagePreUrl)) {
                messageItem.setContent(sbImageUrl.toString());
                messageItem.setPreviewUrl(sbImagePreUrl.toString());
                // Originals with subtype 4, and originals that are not ImageMessage instances,
                // keep their local files and their preview untouched.
                if (originImage.getSubType() != 4
                        && originImage instanceof ImageMessage) {
                    applyImageUrls((ImageMessage) originImage, messageItem);
                }

            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this handler is not expected
            // to run. If it did, the item would be returned with its fields copied but its content
            // and preview unchanged.
            e.printStackTrace();
        }
        return messageItem;
    }

    /**
     * The copy step of fillImageItem without any URL building. Used on the resolve path, so the
     * item's content and preview stay as ChannelClient.resolve left them.
     */
    private static ChatMessage fillItemFields(BaseImageMessage originMessage,
            ChatMessage message) {
        if (!(message instanceof MessageItem) || originMessage == null) {
            return null;
        }
        MessageItem messageItem = (MessageItem) message;
        messageItem.setMsgId(originMessage.getMsgId());
        messageItem.setSubType(originMessage.getSubType());
        messageItem.setTime(originMessage.getTime());
        messageItem.setMimeType(originMessage.getMimeType());
        messageItem.setFrom(originMessage.getFrom());
        messageItem.setAuthorName(originMessage.getAuthorName());
        messageItem.setMsgExInfo(originMessage.getMsgExInfo());

        CaptchaSizer sizer = new CaptchaSizer(ChannelConfig.getContext());
        int width = sizer.getDefaultWidth();
        if (originMessage.getWidth() > 0) {
            width = originMessage.getWidth();
        }
        messageItem.setWidth(width);

        int height = sizer.getDefaultHeight();
        if (originMessage.getHeight() > 0) {
            height = originMessage.getHeight();
        }
        messageItem.setHeight(height);

        if (messageItem.getFileSize() <= 0) {
            messageItem.setFileSize(originMessage.getFileSize());
        }

        return messageItem;
    }

    /**
     * Push counterpart of deliverMessage. It ends every non-media path of forwardMessage and
     * forwardMessageWithAccount.
     */
    private static void pushMessage(final Account account, final CallbackListener listener,
            ChatMessage message, final String tId, final int conversationType) {
        ChannelDispatcher.getInstance().push(account, listener, message, tId, conversationType);
    }

    private static void forwardImageMessage(final Account account,
            final CallbackListener listener, final BaseImageMessage messageItem, final String tId,
            final int conversationType) {
        // Always uploads, with true as the fourth argument and no FileStore, then pushes the
        // returned item. A malformed result reports error 11.
        ChannelClient.getInstance().send(account, tId, messageItem, true, new CallbackListener() {

            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length != 1
                        || !(result[0] instanceof MessageItem)) {
                    listener.onError(11, "");
                    return;
                }
                MessageItem messageItem1 = (MessageItem) result[0];
                messageItem1.setMsgId(messageItem.getMsgId());
                messageItem1.setFileSize(messageItem.getFileSize());
                messageItem1.setSubType(messageItem.getSubType());
                messageItem1.setWidth(messageItem.getWidth());
                messageItem1.setHeight(messageItem.getHeight());
                messageItem1.setMimeType(messageItem.getMimeType());
                messageItem1.setTime(messageItem.getTime());
                messageItem1.setAuthorName(messageItem.getAuthorName());
                if (messageItem instanceof ImageMessage) {
                    applyImageUrls((ImageMessage) messageItem, messageItem1);
                }
                ChannelDispatcher.getInstance().push(account, listener, messageItem1, tId,
                        conversationType);
            }

            @Override
            public void onProgress(int code) {
                if (listener != null) {
                    listener.onProgress(code);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (listener != null) {
                    listener.onError(code, info);
                }
            }
        });
    }

    private static void forwardImageMessageWithAccount(final Account account,
            final FileStore fStore, final CallbackListener listener,
            final BaseImageMessage imageMessage, final String tId, final int conversationType) {
        // Uploads with the FileStore. Any single result passes the first check; a result that is
        // not a MessageItem then reports error 0 without a push.
        ChannelClient.getInstance().send(account, tId, imageMessage, true, fStore,
                new CallbackListener() {
                    @Override
                    public void onProgress(int code) {
                        if (listener != null) {
                            listener.onProgress(code);
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        if (listener != null) {
                            listener.onError(code, info);
                        }
                    }

                    @Override
                    public void onSuccess(Object... result) {
                        if (result == null || result.length != 1) {
                            listener.onError(0, "");
                            return;
                        }

                        if (result[0] instanceof MessageItem) {
                            MessageItem messageItem = (MessageItem) result[0];
                            messageItem.setMsgId(imageMessage.getMsgId());
                            messageItem.setFileSize(imageMessage.getFileSize());
                            messageItem.setSubType(imageMessage.getSubType());
                            messageItem.setWidth(imageMessage.getWidth());
                            messageItem.setHeight(imageMessage.getHeight());
                            messageItem.setMimeType(imageMessage.getMimeType());
                            messageItem.setTime(imageMessage.getTime());
                            messageItem.setAuthorName(imageMessage.getAuthorName());
                            if (imageMessage instanceof ImageMessage) {
                                applyImageUrls((ImageMessage) imageMessage, messageItem);
                            }
                            ChannelDispatcher.getInstance().push(account, listener, messageItem,
                                    tId, conversationType);
                        } else {
                            listener.onError(0, "");
                        }
                    }
                });
    }

    private static void forwardVoice(final Account account, final CallbackListener listener,
            final AudioMessage messageItem, final String tId, final int conversationType) {
        // Voice forward: upload, copy play time and the common fields, rename the local audio
        // after the returned content, then push. A malformed result reports error 11.
        ChannelClient.getInstance().send(account, tId, messageItem, true, new CallbackListener() {

            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length != 1
                        || !(result[0] instanceof MessageItem)) {
                    listener.onError(11, "");
                    return;
                }
                MessageItem messageItem1 = (MessageItem) result[0];
                messageItem1.setMsgId(messageItem.getMsgId());
                messageItem1.setSubType(messageItem.getSubType());
                messageItem1.setFileSize(messageItem.getFileSize());
                messageItem1.setPlayTime(messageItem.getPlayTime());
                messageItem1.setTime(messageItem.getTime());
                messageItem1.setAuthorName(messageItem.getAuthorName());
                if (messageItem instanceof VoiceMessage) {
                    renameVoiceFile((VoiceMessage) messageItem, messageItem1.getContent());
                }
                ChannelDispatcher.getInstance().push(account, listener, messageItem1, tId,
                        conversationType);
            }

            @Override
            public void onProgress(int code) {
                if (listener != null) {
                    listener.onProgress(code);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (listener != null) {
                    listener.onError(code, info);
                }
            }

        });
    }

    private static void forwardVoiceWithAccount(final Account account, final FileStore fStore,
            final CallbackListener listener, final AudioMessage messageItem, final String tId,
            final int conversationType) {

        // Uploads voice with the FileStore. As in forwardImageMessageWithAccount, a single result
        // that is not a MessageItem reports error 0, and nothing is pushed.
        ChannelClient.getInstance().send(account, tId, messageItem, true, fStore,
                new CallbackListener() {

                    @Override
                    public void onSuccess(Object... result) {
                        if (result == null || result.length != 1) {
                            listener.onError(0, "");
                            return;
                        }
                        if (result[0] instanceof MessageItem) {
                            MessageItem messageItem1 = (MessageItem) result[0];
                            messageItem1.setMsgId(messageItem.getMsgId());
                            messageItem1.setSubType(messageItem.getSubType());
                            messageItem1.setFileSize(messageItem.getFileSize());
                            messageItem1.setPlayTime(messageItem.getPlayTime());
                            messageItem1.setTime(messageItem.getTime());
                            messageItem1.setAuthorName(messageItem.getAuthorName());
                            if (messageItem instanceof VoiceMessage) {
                                renameVoiceFile((VoiceMessage) messageItem,
                                        messageItem1.getContent());
                            }
                            ChannelDispatcher.getInstance().push(account, listener, messageItem1,
                                    tId, conversationType);
                        } else {
                            listener.onError(0, "");
                        }
                    }

                    @Override
                    public void onProgress(int code) {
                        if (listener != null) {
                            listener.onProgress(code);
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        if (listener != null) {
                            listener.onError(code, info);
                        }
                    }

                });
    }
}
