/*
 * Builds and binds chat-list rows for audio template messages, and plays their audio when a row is
 * tapped. createItemView inflates a row and caches its views in a ViewHolder. bindTemplateMessage,
 * called directly or through getItemView, places the row on the left, right or center and shows a
 * progress, fail or play icon based on the message's download state. Rows still waiting for audio
 * are queued in pendingAudio until downloadPendingAudio starts their download tasks. onClick reads
 * the row position back from a view tag and calls playAudio, which drives one shared AudioPlayer
 * and a flipper animation. playAudio, onCompletion and stopPlayback share playingFlipper,
 * playingIcon, currentPosition and finished to keep the animation in step with playback.
 */
package com.alibaba.mobileim.kit.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.message.template.AudioTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.kit.chat.goodscard.AudioDownloadTask;
import com.alibaba.mobileim.kit.common.AudioPlayer;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables;
import com.alibaba.mobileim.lib.model.message.DownloadableMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.MediaPaths;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * 语音消息管理类
 *
 */
public class AudioViewManager extends BaseMessageAdapter implements MediaPlayer.OnCompletionListener, View.OnClickListener {

	/**
	 * Tag passed to DiagnosticLog when a download task is rejected.
	 */
	public static final String TAG = "AudioViewManager";
	/**
	 * Created on the first tap on a downloaded row in playAudio, with this manager as its
	 * completion listener. Until then it is null, which isPlaying and pauseAudio treat as nothing
	 * playing.
	 */
	private AudioPlayer audioPlayer;

	/**
	 * Flipper and idle icon of the row now animating. playAudio swaps them, and stopPlayback and
	 * onCompletion restore them to the idle look.
	 */
	private ViewFlipper playingFlipper;
	private ImageView playingIcon;
	/**
	 * Set to false when a playback starts and back to true at the end of onCompletion.
	 * onCompletion plays the completion sound only while it is false. Read and written only
	 * through the synchronized accessors.
	 */
	private boolean finished = true;
	/**
	 * Plays the completion sound; created once, on first need, and then reused.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Login user captured at construction. In bindTemplateMessage and playAudio, a message whose
	 * author matches it is laid out on the right.
	 */
	private String currentUserId;
	/**
	 * Screen density used in layoutAudioItem to turn dp sizes into pixels.
	 */
	private float density;
	/**
	 * List position of the audio being played. It is 0 before any playback and -1 after a stop or
	 * completion. bindTemplateMessage compares it with each row's position to keep the play icon
	 * hidden on the playing row.
	 */
	private int currentPosition;
	/**
	 * Messages seen in download state init during binding. The set keeps insertion order and holds
	 * an equal message only once. downloadPendingAudio drains it.
	 */
	private Set<DownloadableMessage> pendingAudio;
	/**
	 * Handed to each AudioDownloadTask started from downloadPendingAudio.
	 */
	private BaseAdapter adapter;
	/**
	 * Optional listeners. The long-click one goes on each row's content, the click one on both
	 * head views, and the send-state one on the resend view. The short constructor leaves the last
	 * two null.
	 */
	private View.OnLongClickListener longClickListener;
	private View.OnClickListener clickListener;
	private View.OnClickListener sendStateClickListener;

	/**
	 *
	 * @param messages 消息list
	 */
	public AudioViewManager(Context context, List<YWMessage> messages
			, BaseAdapter adapter
			,View.OnLongClickListener longClickListener
			,View.OnClickListener clickListener
			,View.OnClickListener sendStateClickListener) {
		super(context, messages);
		currentUserId = AccountManager.getInstance().getLoginUserId();
		density = context.getResources().getDisplayMetrics().density;
		pendingAudio = new LinkedHashSet<>();
		this.adapter = adapter;
		this.longClickListener = longClickListener;
		this.clickListener = clickListener;
		this.sendStateClickListener = sendStateClickListener;
	}

	public AudioViewManager(Context context, List<YWMessage> messages
			, BaseAdapter adapter
			,View.OnLongClickListener longClickListener) {
		// Form without head or send-state click handling.
		this(context, messages, adapter, longClickListener, null, null);
	}

	/**
	 * Inflates one row and looks up all three layout variants (left, right, center) once, so
	 * binding only has to toggle visibility. Views are resolved by resource name through
	 * AppContext.getResourceId. The holder is stored as the view's tag, and getItemView checks
	 * that tag before reusing a view.
	 */
	public View createItemView() {
		View convertView = View.inflate(context, AppContext.getResourceId("layout", "aliwx_template_audio_item"), null);
		ViewHolder holder = new ViewHolder();
		holder.rightTime = (TextView) convertView.findViewById(AppContext.getResourceId("id", "audio_right_time"));
		holder.rightProgress = (ProgressBar) convertView.findViewById(AppContext.getResourceId("id", "download_right_audio_progress"));
		holder.rightFailIcon = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "download_right_audio_fail"));
		holder.rightPlayIcon = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "right_audio_notplaying"));
		holder.rightFlipper = (ViewFlipper) convertView.findViewById(AppContext.getResourceId("id", "right_audio"));
		holder.rightLayout = convertView.findViewById(AppContext.getResourceId("id", "right_audio_layout"));
		holder.leftTime = (TextView) convertView.findViewById(AppContext.getResourceId("id", "audio_left_time"));
		holder.leftProgress = (ProgressBar) convertView.findViewById(AppContext.getResourceId("id", "download_audio_progress"));
		holder.leftFailIcon = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "download_audio_fail"));
		holder.leftPlayIcon = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "left_audio_notplaying"));
		holder.leftFlipper = (ViewFlipper) convertView.findViewById(AppContext.getResourceId("id", "left_audio"));
		holder.leftLayout = convertView.findViewById(AppContext.getResourceId("id", "left_audio_layout"));
		holder.centerTime = (TextView) convertView.findViewById(AppContext.getResourceId("id", "audio_center_time"));
		holder.centerProgress = (ProgressBar) convertView.findViewById(AppContext.getResourceId("id", "center_audio_progress"));
		holder.centerFailIcon = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "center_audio_fail"));
		holder.centerPlayIcon = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "center_audio_notplaying"));
		holder.centerFlipper = (ViewFlipper) convertView.findViewById(AppContext.getResourceId("id", "center_audio"));
		holder.centerLayout = convertView.findViewById(AppContext.getResourceId("id", "center_audio_layout"));

		holder.sendStateView = convertView.findViewById(AppContext.getResourceId("id", "send_state"));
		holder.sendStateProgress = convertView.findViewById(AppContext.getResourceId("id", "send_state_progress"));
		holder.leftHead = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "left_head"));
		holder.rightHead = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "right_head"));
		// Head clicks are wired only when a click listener was given; rows built through the short
		// constructor get none.
		if(clickListener != null){
			holder.leftHead.setOnClickListener(clickListener);
			holder.rightHead.setOnClickListener(clickListener);
		}
		holder.showTime = (TextView) convertView.findViewById(AppContext.getResourceId("id", "show_time"));
		holder.line = (ImageView) convertView.findViewById(AppContext.getResourceId("id", "line"));
		holder.contentLayout = convertView.findViewById(AppContext.getResourceId("id", "content_layout"));
		holder.fromText = (TextView)convertView.findViewById(AppContext.getResourceId("id", "left_from"));
		holder.leftName = (TextView) convertView.findViewById(AppContext.getResourceId("id", "left_name"));
		if(sendStateClickListener != null){
			holder.sendStateView.setOnClickListener(sendStateClickListener);
		}
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Returns false only for a null list or an out-of-range position. A message whose template id
	 * is not 20006 is left unbound but still returns true. The content view gets the position
	 * under a keyed tag for onClick. It also gets the position as its plain tag when a long-click
	 * listener exists.
	 */
	public boolean bindTemplateMessage(final View convertView, int position,
			AvatarLoader avatarLoader) {
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(messages == null || position < 0 || position >= messages.size()){
			return false;
		}
		YWMessage message = messages.get(position);
		String layout = null;
		BaseTemplateMsg msgObj = null;
		boolean isTemplateMsg = message instanceof TemplateMessage;
		int tmpId = 0;
		if (isTemplateMsg) {
			TemplateMessage tmpMsg = (TemplateMessage) message;
			tmpId = tmpMsg.getTmpid();
			msgObj = tmpMsg.getTemplateMsg();
		}
		// Keyed tag that onClick reads back to find the tapped message.
		holder.contentLayout.setTag(AppContext.getResourceId("id", "pubplat_list_position"), position);
		holder.contentLayout.setOnClickListener(this);
		if(longClickListener != null){
			holder.contentLayout.setOnLongClickListener(longClickListener);
			holder.contentLayout.setTag(position);
		}
		//语音模板
        if (tmpId == 20006) {
            // Without an avatar loader, as when called from getItemView, layoutAudioItem is
            // skipped and the row is treated as center.
            if (isTemplateMsg && avatarLoader != null) {
				layout = ((TemplateMessage) message).getLayout();
                layoutAudioItem(avatarLoader, holder, (AudioTemplateMsg) msgObj, AccountManager.getInstance().getLoginUserId(),
						layout, message.getAuthorUserId(), message);
				bindMessageTime(position, holder.showTime, holder.line);
            } else {
				layout = "center";
			}
			
            // Any layout other than center, including side or null, is resolved by author: the
            // user's own messages go right and others go left. For example, a side message from
            // currentUserId becomes right.
            if (!"center".equals(layout)) {
				if (TextUtils.equals(currentUserId, message.getAuthorUserId())) {
					layout = "right";
				} else {
					layout = "left";
				}
			}
			
			// Rows are recycled, so all nine state icons are hidden before one is shown.
			holder.leftProgress.setVisibility(View.GONE);
			holder.leftFailIcon.setVisibility(View.GONE);
			holder.leftPlayIcon.setVisibility(View.GONE);
			holder.centerProgress.setVisibility(View.GONE);
			holder.centerFailIcon.setVisibility(View.GONE);
			holder.centerPlayIcon.setVisibility(View.GONE);
			holder.rightProgress.setVisibility(View.GONE);
			holder.rightFailIcon.setVisibility(View.GONE);
			holder.rightPlayIcon.setVisibility(View.GONE);
			if (layout.equals("center")) {
				// The message must be a DownloadableMessage here. States are checked in order:
				// init shows progress and queues the download, and fail shows the fail icon.
				// Otherwise the play icon shows, unless this row is the one playing, where the
				// flipper animation takes its place.
				DownloadableMessage downloadableMsg = (DownloadableMessage) message;
				//是否在播放
				boolean playerAvailable = isPlaying();
				if (downloadableMsg.getDownloadState() == YWMessageType.DownloadState.init){
					holder.centerProgress.setVisibility(View.VISIBLE);
						pendingAudio.add(downloadableMsg);
				} else if (downloadableMsg.getDownloadState() == YWMessageType.DownloadState.fail) {
					holder.centerFailIcon.setVisibility(View.VISIBLE);
				} else if (!playerAvailable) {
					holder.centerPlayIcon.setVisibility(View.VISIBLE);
				} else if (playerAvailable && position != getCurrentPosition()) {
					holder.centerPlayIcon.setVisibility(View.VISIBLE);
				}
			} else if (layout.equals("right")) {
				// Same state order as the center case, using the right-hand views.
				DownloadableMessage downloadableMsg = (DownloadableMessage) message;
				//是否在播放
				boolean playerAvailable = isPlaying();
				if (downloadableMsg.getDownloadState() == YWMessageType.DownloadState.init) {
					holder.rightProgress.setVisibility(View.VISIBLE);
					pendingAudio.add(downloadableMsg);
				} else if (downloadableMsg.getDownloadState() == YWMessageType.DownloadState.fail) {
					holder.rightFailIcon.setVisibility(View.VISIBLE);
				} else if(!playerAvailable){
					holder.rightPlayIcon.setVisibility(View.VISIBLE);
				} else if (playerAvailable && position != getCurrentPosition()) {
					holder.rightPlayIcon.setVisibility(View.VISIBLE);
				}
			} else if (layout.equals("left")) {
				DownloadableMessage downloadableMsg = (DownloadableMessage) message;
				//是否在播放
				boolean playerAvailable = isPlaying();
				if (downloadableMsg.getDownloadState() == YWMessageType.DownloadState.init) {
					holder.leftProgress.setVisibility(View.VISIBLE);
					pendingAudio.add(downloadableMsg);
				} else if (downloadableMsg.getDownloadState() == YWMessageType.DownloadState.fail) {
					holder.leftFailIcon.setVisibility(View.VISIBLE);
				} else if (!playerAvailable) {
					holder.leftPlayIcon.setVisibility(View.VISIBLE);
				} else if(playerAvailable && position != getCurrentPosition()) {
					holder.leftPlayIcon.setVisibility(View.VISIBLE);
				}
			}
            // Shows the source line only when the template carries non-empty text.
            String from = msgObj.getFrom();
            if(!TextUtils.isEmpty(from)) {
                holder.fromText.setText(from);
                holder.fromText.setVisibility(View.VISIBLE);
            } else {
                holder.fromText.setVisibility(View.GONE);
            }
		}
		return true;
	}

	/**
	 * Hides every variant, then shows one. Own messages use the right side and others the left.
	 * Each side uses the bubble-beside-avatar style, sized by duration, only when template equals
	 * side ignoring case; otherwise the center layout fills the width. It receives the raw layout
	 * string, before bindTemplateMessage resolves it to left or right.
	 */
	protected void layoutAudioItem(AvatarLoader avatarLoader, ViewHolder holder,
			AudioTemplateMsg msgObject, String currentAuthorId, String template,
			String authorId, YWMessage message) {

		boolean sideTemplate = false;
		if (!TextUtils.isEmpty(template) && template.equalsIgnoreCase("side")) {
			sideTemplate = true;
		}

		// Recycled rows may still show another message's state, so all variants, heads and send
		// indicators start hidden.
		holder.sendStateView.setVisibility(View.GONE);
		holder.sendStateProgress.setVisibility(View.GONE);
		holder.leftLayout.setVisibility(View.GONE);
		holder.centerLayout.setVisibility(View.GONE);
		holder.rightLayout.setVisibility(View.GONE);
		holder.leftHead.setVisibility(View.GONE);
		holder.rightHead.setVisibility(View.GONE);

		//语音时间
		long playTimeLong = msgObject.getPlayTime()&0xFFFFFFFFL;
		// Masking keeps only the low 32 bits as a non-negative long. The label is built before the
		// 60-second cap, so a 75-second clip reads 75" but is sized as if it were 60 seconds.
		String time = playTimeLong + "\"";
		if (playTimeLong > 60L) {
			playTimeLong = 60L;
		}
		// Height is 30dp; adding 0.5 before the int cast rounds to the nearest pixel.
		int layoutHeight = (int) (30 * density + 0.5);
		//宽度随语音时长增加，最长按60秒计算
		int  layoutWidth = (int) (density * (54 + 1.694915254237288 * playTimeLong) + 0.5);
		RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		// currentAuthorId is the login user passed in by the caller.
		if (TextUtils.equals(currentAuthorId, authorId)) {
			//我发送的
			if (sideTemplate) {
				holder.rightTime.setText(time); // 语音长度
				avatarLoader.setHeadByUserId(holder.rightHead, authorId, message.getAuthorAppkey(), true);
				holder.rightHead.setVisibility(View.VISIBLE);
				// Author id stored under the head key, for the head click listener.
				holder.rightHead.setTag(AppContext.getResourceId("id", "head"), authorId);
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setLayoutParams(layoutParams);
				RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.contentLayout
						.getLayoutParams();
				contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				// Places the bubble to the left of the sender's head.
				contentParams.addRule(RelativeLayout.LEFT_OF,
					AppContext.getResourceId("id", "right_head"));
				holder.contentLayout.setLayoutParams(contentParams);
				holder.contentLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_comment_r")); //控件背景色

				// Only the user's own side messages show send state. Init shows the resend view,
				// tagged with the message for the send-state listener, and sending shows progress.
				// Any other state leaves both hidden.
				if (message.getHasSend() == YWMessageType.SendState.init) {
					holder.sendStateView.setVisibility(View.VISIBLE);
					holder.sendStateView.setTag(message);
				} else if (message.getHasSend() == YWMessageType.SendState.sending) {
					holder.sendStateProgress.setVisibility(View.VISIBLE);
				}
				// 自己的语音不显示为未读
			} else {
				// The user's own non-side messages get the full-width center layout with no head.
				holder.rightHead.setVisibility(View.GONE);
				holder.centerLayout.setVisibility(View.VISIBLE);
				holder.centerTime.setText(time); // 语音长度
				ViewGroup.LayoutParams contentParams = holder.contentLayout
						.getLayoutParams();
				contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.contentLayout.setLayoutParams(contentParams);
				holder.contentLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_center_audio_backgroud_from"));
			}
		} else {
			if (sideTemplate) {
				holder.leftTime.setText(time); // 语音长度
				holder.leftTime.setVisibility(View.VISIBLE);
				holder.leftHead.setTag(AppContext.getResourceId("id", "head"), authorId);  //为点击事件做的tag tag中的id 放入此消息的人头像结点里
				avatarLoader.setHeadByUserId(holder.leftHead, authorId, message.getAuthorAppkey(), false);
				holder.leftHead.setVisibility(View.VISIBLE); //显示此人头像
				holder.leftLayout.setVisibility(View.VISIBLE); //显示左边的layout
				holder.leftLayout.setLayoutParams(layoutParams); 
				RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.contentLayout
						.getLayoutParams();
				contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				contentParams.addRule(RelativeLayout.RIGHT_OF,
						AppContext.getResourceId("id", "left_head"));
				holder.contentLayout.setLayoutParams(contentParams);
				holder.contentLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_comment_l"));  //控件背景色
				// Only incoming side messages show the author's name.
				bindAuthorName(holder.leftName, message);
			} else {
				holder.leftHead.setVisibility(View.GONE);
				holder.centerLayout.setVisibility(View.VISIBLE);
				holder.centerTime.setText(time); // 语音长度
				holder.centerTime.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams contentParams = holder.contentLayout
						.getLayoutParams();
				contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.contentLayout.setLayoutParams(contentParams);
				holder.contentLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_center_audio_backgroud_from"));
			}
		}
	}

	/**
	 * 播放语音文件方法
	 *
	 * @param message
	 * @param v  layout右，左，中游一个，播放结束后再切换回原样式
	 * @param position  item位置
	 */
	public void playAudio(YWMessage message, View v, int position) { //播放后如果未看置为已看
		// Only fully downloaded audio plays; taps on rows that are still downloading or that
		// failed are ignored.
		if (((DownloadableMessage) message).getDownloadState() != YWMessageType.DownloadState.success) {
			return;
		}
		//第一次创建播放器
		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer();
			audioPlayer.setOnCompletionListener(this);
		}

		// The read-state bookkeeping below needs the concrete Message type.
		if (!(message instanceof Message)) {
			return;
		}
		Message messageOrg = (Message) message;
		//判断是否未看，如果未看，修改状态
		if (messageOrg.getHasRead() != YWMessageType.ReadState.read) {
			messageOrg.setHasRead(YWMessageType.ReadState.read);
			// Persists the read state to the row matching message id, sender and conversation,
			// under the login user.
			DataBaseUtils.updateModel(ChannelConfig.getContext(), DatabaseTables.MessageContract.contentUri,
					AccountManager.getInstance().getLoginUserId(), "messageId=? and sendId=? and conversationId=?",
                    new String[] { String.valueOf(messageOrg.getMsgId()),
							messageOrg.getAuthorUserId(),messageOrg.getConversationId() }, messageOrg);

			// v is the tapped content view; the unread marker is hidden only if one exists inside
			// it.
			ImageView audioUnread = (ImageView) v
					.findViewById(AppContext.getResourceId("id", "audio_unread"));
			if (audioUnread != null) {
				audioUnread.setVisibility(View.GONE);
			}
		}

		//判断是左边还是右边，还是中间
		ViewFlipper currenFlipper = null;
		ImageView icon = null;
		// Non-template messages keep center, but only AudioTemplateMsg content is played below.
		String layout = "center";
		boolean isTemplateMsg = message instanceof TemplateMessage;
		BaseTemplateMsg msgObj = null;

		if (isTemplateMsg) {
			TemplateMessage tmplMsg = (TemplateMessage) message;
			msgObj = tmplMsg.getTemplateMsg();
			layout = tmplMsg.getLayout();
		}
		
		if(msgObj instanceof AudioTemplateMsg){
			AudioTemplateMsg audioMsg = (AudioTemplateMsg) msgObj;
			// Same left, right or center resolution as in bindTemplateMessage.
			if (!"center".equals(layout)) {
				if (TextUtils.equals(currentUserId, message.getAuthorUserId())) {
					layout = "right";
				} else {
					layout = "left";
				}
			}
			String audioUrl =null;
			// Recorded before playback starts, so a rebind hides this row's play icon.
			currentPosition = position;
			audioUrl = audioMsg.getAudioUrl();
			//不是本地路径时，换成下载目录中的本地文件路径
			if(!TextUtils.isEmpty(audioUrl) && !audioUrl.startsWith(MediaPaths.AUDIO_DIR)){
				// A remote URL is mapped to the file named by ChannelUtil.getFileKey inside
				// MediaPaths.FILE_DIR. A path already under AUDIO_DIR is used as is.
				String keyString = ChannelUtil.getFileKey(audioUrl);
				audioUrl = MediaPaths.FILE_DIR + File.separator + keyString;
			}
			
			// Looks up, within the tapped view, the flipper and idle icon of the chosen side.
			if ("left".equals(layout)) {
				currenFlipper = (ViewFlipper) v.findViewById(AppContext.getResourceId("id", "left_audio"));  //左边的FrameLayout
				icon = (ImageView) v.findViewById(AppContext.getResourceId("id", "left_audio_notplaying")); //左边的播放图片
			} else if ("right".equals(layout)) {
				currenFlipper = (ViewFlipper) v.findViewById(AppContext.getResourceId("id", "right_audio"));  //右边的FrameLayout
				icon = (ImageView) v.findViewById(AppContext.getResourceId("id", "right_audio_notplaying")); //右边的播放图片
			} else if ("center".equals(layout)) {
				currenFlipper = (ViewFlipper) v.findViewById(AppContext.getResourceId("id", "center_audio"));  //中间的FrameLayout
				icon = (ImageView) v.findViewById(AppContext.getResourceId("id", "center_audio_notplaying"));  //中间的播放图片
			}

			//如果正在播放
			if (audioPlayer.isPlaying()) {
				//停止当前播放的动画
				if (playingFlipper != null) {
					playingFlipper.stopFlipping(); //停止原语音的动画
					playingFlipper.setDisplayedChild(0); //归为
					playingFlipper.setVisibility(View.GONE); //FrameLayout隐藏
					if (playingIcon != null) { //正在播放的标识 归为非播放状态 即正常的图片音频状态由正在播放变为非播放状态
						playingIcon.setVisibility(View.VISIBLE);
					}
					// The old audio is stopped only when an old flipper is known.
					audioPlayer.stop();//停止播放音频
				}

				//如果上一次点击的播放与位于点击相同，则停止播放便可直接返回
				if (currenFlipper == playingFlipper) {
					return;
				} else {
					playingFlipper = currenFlipper;
				}
				playingFlipper.setVisibility(View.VISIBLE); //容器复原，显示动画
				playingFlipper.startFlipping(); //当前容器播放动画
				if (icon != playingIcon) { //如果上次播放的图标不一样，隐藏图标
					playingIcon = icon;
					playingIcon.setVisibility(View.GONE);
				}
				// Cleared so that onCompletion for this clip plays the completion sound.
				setFinished(false);

				audioPlayer.play(audioUrl);
			} else { //新动画播放准备状态
				// With nothing playing, the tapped row becomes the playing row directly. The
				// layout must be left, right or center here, or playingFlipper would be null.
				playingFlipper = currenFlipper;
				playingIcon = icon;
				playingFlipper.setVisibility(View.VISIBLE);
				playingIcon.setVisibility(View.GONE);
				playingFlipper.startFlipping();
				setFinished(false);
				audioPlayer.play(audioUrl);

			}
		}
	}

	/**
	 * Synchronized, so finished is read and written under the instance lock.
	 */
	private synchronized boolean getFinished() {
		return finished;
	}

	private synchronized void setFinished(boolean newValue) {
		finished = newValue;
	}

	//暂停音频播放
	public void pauseAudio() {
		// Does nothing before the player exists.
		if (audioPlayer != null) {
			audioPlayer.pause();
		}
	}

	//停止语音播放及相应的动画
	public void stopPlayback() {
		// currentPosition is reset only when audio was actually playing. The animation is reset
		// either way, which restores the idle icon.
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.stop();
			currentPosition = -1;
		}
		if (playingFlipper != null) {
			playingFlipper.stopFlipping();
			playingFlipper.setDisplayedChild(0);
			playingFlipper.setVisibility(View.GONE);
			if (playingIcon != null) {
				playingIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Caches the views of one row. Each variant (right, left, center) has its own duration text,
	 * progress, fail icon, idle icon, flipper and container.
	 */
	private class ViewHolder {

		private TextView rightTime;
		private ProgressBar rightProgress;
		private ImageView rightFailIcon;
		private ImageView rightPlayIcon;
		private ViewFlipper rightFlipper;
		private View rightLayout;

		private TextView leftTime;
		private ProgressBar leftProgress;
		private ImageView leftFailIcon;
		private ImageView leftPlayIcon;
		private ViewFlipper leftFlipper;
		private View leftLayout;

		private TextView centerTime;
		private ProgressBar centerProgress;
		private ImageView centerFailIcon;
		private ImageView centerPlayIcon;
		private ViewFlipper centerFlipper;
		private View centerLayout;

		public View sendStateView;
		public View sendStateProgress;
		protected ImageView leftHead;
		protected ImageView rightHead;
		protected TextView showTime;
		protected ImageView line;
		private View contentLayout;
        protected TextView leftName;
        private TextView fromText;
	}

	/**
	 * Reuses convertView only when its tag is a ViewHolder, so views without one get a fresh audio
	 * row. Binding passes no avatar loader, so every row comes out center without layoutAudioItem
	 * running. Returns null for an out-of-range position.
	 */
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if(convertView == null || !(convertView.getTag() instanceof ViewHolder)){
			convertView = createItemView();
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			return null;
		}
		if(messages == null || position < 0 || position >= messages.size()){
			return null;
		}
		bindTemplateMessage(convertView, position, null);
		return convertView;
	}

	/**
	 * Restores the idle look, then plays the completion sound only when finished is false and the
	 * flipper is still animating. stopPlayback stops the flipper first, so a clip it ends gets no
	 * sound.
	 */
	@Override
	public void onCompletion(MediaPlayer player) { //播放结束后，停止动画
		if (playingFlipper != null) {
			playingFlipper.setVisibility(View.GONE);
		}
		if (playingIcon != null) {
			playingIcon.setVisibility(View.VISIBLE);
		}
		currentPosition = -1;
		if (!getFinished() && playingFlipper != null
				&& playingFlipper.isFlipping()) {
			playingFlipper.stopFlipping();
			playingFlipper.setDisplayedChild(0);

			//播放结束后的提示音
			if (mediaPlayer == null && context != null) {
				// Created lazily from the raw resource and kept for later completions; a null
				// result skips the sound.
				mediaPlayer = MediaPlayer.create(context,
						AppContext.getResourceId("raw", "aliwx_play_completed"));
			}
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(false);
				mediaPlayer.start();
			}
		}
		// Set last, so the next playAudio must clear it again before another completion sound can
		// play.
		setFinished(true);
	}

	@Override
	public void onClick(View v) {
		// Only taps on a content view are handled. The position comes from the keyed tag set
		// during binding and is range-checked against the current list before playing.
		if (v.getId() == AppContext.getResourceId("id", "content_layout")) {
			DiagnosticLog.debug("test", v.getId() + "");
			Object position = v.getTag(AppContext.getResourceId("id", "pubplat_list_position"));
			if(position != null && position instanceof Integer){
				int pos = (Integer)position;
				if(messages != null && pos >= 0 && pos < messages.size()){
					YWMessage message = messages.get(pos);
					playAudio(message, v, pos);
				}
			}
		}
	}

	/**
	 * False until playAudio has created the player.
	 */
	public boolean isPlaying(){
		if(audioPlayer != null){
			return audioPlayer.isPlaying();
		}
		return false;
	}
	/**
	 * Passes the set and a limit of 10 to AppInitializer.trimSet, then starts an AudioDownloadTask
	 * for each queued message. Messages without an AudioTemplateMsg, with an empty URL, or whose
	 * URL is already downloading are skipped. A rejected task is logged and the loop carries on.
	 * The set is cleared afterwards, so a skipped or rejected message is queued again only if a
	 * later bind still finds it in state init.
	 */
	public void downloadPendingAudio(){
		if(pendingAudio.size() > 0){
			AppInitializer.trimSet(pendingAudio, 10);
			for(DownloadableMessage msg: pendingAudio){
				try {
					BaseTemplateMsg msgObj = null;
					if(msg instanceof TemplateMessage){
						msgObj = ((TemplateMessage)msg).getTemplateMsg();
					}
					if(msgObj instanceof AudioTemplateMsg){
						AudioTemplateMsg audioMsg = (AudioTemplateMsg) msgObj;
						String audioUrl = audioMsg.getAudioUrl();
						DiagnosticLog.debug("AudioViewManagerLOAD_URL ",audioUrl);
						if (msg == null || TextUtils.isEmpty(audioUrl) || AudioDownloadTask.isDownloading(audioUrl)) {
							continue; 
						}
						// The task gets the adapter together with the message.
						AudioDownloadTask audioTask = new AudioDownloadTask(adapter, (Message) msg);
						audioTask.execute(audioUrl);
					}
				} catch(RejectedExecutionException e){
					DiagnosticLog.warnThrowable(TAG, e);
				}
				
			}
			pendingAudio.clear();
		}
	}
	
	public int getCurrentPosition(){
		return currentPosition;
	}
}
