/*
 * Turns a conversation's message list into ListView rows. For each message it picks a row type and
 * fills the row for text, links, images, GIFs, audio, system notices, template cards or views
 * supplied by the host, and it puts the message on the left or right by comparing the author with
 * the signed-in user. Binding only records what a row still needs in pending sets; getView reposts
 * a one-second runnable, and loadAsyncTask then turns those sets into background tasks. Download
 * and upload tasks report by local broadcast to a receiver that updates the wheel registered for
 * the URL and saves the message state. One player plays audio and can move on to the next unheard
 * clip. release() must be called to free the player and unregister the receiver that the
 * constructor registers.
 */
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.Volley;
import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.IMSettings;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.TradeCardData;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.config.ChatImageConfig;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWGeoMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWMessageType.DownloadState;
import com.alibaba.mobileim.conversation.YWMessageType.ReadState;
import com.alibaba.mobileim.conversation.YWMessageType.SendState;
import com.alibaba.mobileim.fundamental.gif.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.ProgressWheel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.item.ItemInfo;
import com.alibaba.mobileim.kit.avatar.AopViewParam;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.kit.chat.presenter.ChattingPresenter;
import com.alibaba.mobileim.kit.chat.goodscard.AudioDownloadTask;
import com.alibaba.mobileim.kit.chat.goodscard.GoodsCardLoader;
import com.alibaba.mobileim.kit.chat.goodscard.GoodsInfoTask;
import com.alibaba.mobileim.kit.chat.goodscard.ImageDownloadTask;
import com.alibaba.mobileim.kit.chat.goodscard.MediaDownloadTask;
import com.alibaba.mobileim.kit.chat.widget.FixedViewFlipper;
import com.alibaba.mobileim.kit.common.AudioPlayer;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.kit.common.ContactHelper;
import com.alibaba.mobileim.kit.goods.FocusGoodsViewManager;
import com.alibaba.mobileim.kit.audio.AudioViewManager;
import com.alibaba.mobileim.kit.audio.CloudAutoReplyAdapter;
import com.alibaba.mobileim.kit.audio.FlexGridMessageAdapter;
import com.alibaba.mobileim.kit.audio.ImageTextViewManager;
import com.alibaba.mobileim.kit.audio.TemplateWebViewManager;
import com.alibaba.mobileim.kit.audio.TemplateTextViewManager;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationPresenter;
import com.alibaba.mobileim.ui.chat.BubbleStyleProvider;
import com.alibaba.mobileim.ui.chat.ChattingCustomFactory;
import com.alibaba.mobileim.ui.chat.CustomChatHelper;
import com.alibaba.mobileim.ui.chat.LinkHandler;
import com.alibaba.mobileim.ui.route.TaobaoLauncher;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.BitmapLruCache;
import com.alibaba.mobileim.utility.IMLRUMap;
import com.alibaba.mobileim.utility.ImageCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.MediaPaths;
import com.alibaba.mobileim.utility.MemoryUtil;
import com.alibaba.mobileim.utility.PhotoPickerUtils;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The adapter implements the completion listener for the audio player it creates, so a finished
 * clip can lead to the next unheard one. Each instance serves one conversation and shares its
 * message list with all of its view managers.
 */
public class ChattingListAdapter extends ChatAdapter implements
    OnCompletionListener {

  /**
   * 内置viewType的个数,自定义viewType的值从此偏移量开始计算
   */
  public static final int CUSTOM_VIEW_TYPE_OFFSET = 12;
  /**
   * Alias of the offset. The built-in row types use 0 to 11: text is 0 and the constants below run
   * from 13 - 12 = 1 up to 11. A custom type n reported by the fragment therefore becomes the list
   * view type 12 + n.
   */
  public static final int CUSTOM_VIEW_TYPE_BASE = CUSTOM_VIEW_TYPE_OFFSET;
  /**
   * Used only to derive the built-in type numbers below; subtracting the offset from 13 gives 1,
   * the first template type.
   */
  public static final int VIEW_TYPE_RESERVED_13 = 13;
  public static final int VIEW_TYPE_RESERVED_14 = 14;
  /**
   * These keys go to View.setTag(int, Object), which accepts only application resource ids as
   * keys, so existing resource ids serve as unique keys. TAG_KEY_MESSAGE holds the bound message
   * on a content layout and TAG_KEY_SELF_FLAG holds 1 for own messages and 0 for received ones.
   */
  public static final int TAG_KEY_POSITION = com.vallator.dvr.R.dimen.aliwx_clothing_size_edit_shoe_width;
  public static final int TAG_KEY_MESSAGE = com.vallator.dvr.R.drawable.abc_ab_share_pack_mtrl_alpha;
  public static final int TAG_KEY_SELF_FLAG = com.vallator.dvr.R.drawable.abc_action_bar_item_background_material;
  public static final int SIDE_LEFT = 0;
  public static final int SIDE_RIGHT = 1;
  private static final String LOG_TAG = "a";
  private static final int VIEW_TYPE_TEXT = 0; // 普通文本、带有链接的文本
  /**
   * The template row types run from 1 (this one) to 10 (TEMPLATE_TEXT), one apart, so together
   * with text at 0 and the headless custom type at 11 they fill the 12 slots below the custom
   * offset.
   */
  private static final int VIEW_TYPE_TEMPLATE_ITEM = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET;
  private static final int VIEW_TYPE_TEMPLATE_ITEM_WIDE = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+1 ;
  private static final int VIEW_TYPE_SHARE_CARD = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+2 ;
  private static final int VIEW_TYPE_ORDER_CARD = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+3;
  private static final int VIEW_TYPE_RICH_CARD = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+4;
  private static final int VIEW_TYPE_RICH_CARD_LARGE = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+5;
  private static final int VIEW_TYPE_PROMO_CARD = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+6;
  private static final int VIEW_TYPE_TRIBE_NOTICE = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+7;
  private static final int VIEW_TYPE_TEMPLATE_NEWS = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+8;
  private static final int VIEW_TYPE_TEMPLATE_TEXT = VIEW_TYPE_RESERVED_13 -CUSTOM_VIEW_TYPE_OFFSET+9;
  /**
   * Equals 11, the last built-in slot; it is used for rows whose whole body is the fragment's
   * headless view from getCustomViewWithoutHead.
   */
  private static final int VIEW_TYPE_CUSTOM_LEFT = VIEW_TYPE_TEMPLATE_TEXT + 1; // 不带头像的自定义消息

  /**
   * Loads avatars. loadAsyncTask gives it the visible row count and flushes it, and getView hands
   * it to the template view managers when they bind.
   */
  private AvatarLoader chatImageLoader;
  private ImageCache emotionParser; // 支持字符转图片类
  /**
   * The same list object is passed to every view manager. Positions from the ListView index it
   * directly, so its size and order must match what the list was last told.
   */
  private List<YWMessage> messages;
  /**
   * Read once in the constructor. A message whose author id equals it is drawn on the right, and
   * it also decides which side's audio views updateAudioState looks up.
   */
  private String currentUserId;
  private LayoutInflater layoutInflater;
  private OnClickListener headClickListenerField;
  private OnLongClickListener headLongClickListener;
  private OnTouchListener contentTouchListener;
  private OnTouchListener textTouchListener;
  private OnClickListener sendStateClickListener;
  private OnClickListener receiveStateClickListener;
  /**
   * Work queues filled while rows bind and drained by loadAsyncTask: media messages to download,
   * link-image keys to fetch, and goods texts to resolve. A LinkedHashSet keeps first-seen order
   * and ignores a row that is bound twice before the drain.
   */
  private Set<YWMessage> pendingMediaMessages;
  private Set<String> pendingUrlImages;
  private Set<String> pendingTexts;
  /**
   * List position of the clip last started. playNextUnreadAudio searches forward from the position
   * after it, and bindAudioMessage compares each row's position with it.
   */
  private int currentAudioPosition;
  /**
   * The clip now playing, or null. applyAudioState animates only the row whose message equals it,
   * and stopAudio clears it and redraws.
   */
  private YWMessage currentAudioMessage;
  /**
   * Number of visible rows, set by the host through setVisibleCount. It is the limit given to
   * trimSet for the load queues and sets the scroll threshold when auto-play moves to the next
   * clip.
   */
  private int visibleCount;
  /**
   * Display size for GIF and emotion thumbnails. The constructor replaces these defaults with the
   * values from ChatImageConfig.
   */
  private int imageWidth = 80;
  private int imageHeight = 80;
  /**
   * Screen density used to turn dp into px; for example 200 dp at density 2 is 400 px.
   */
  private float density;
  private MemoryUtil bitmapCache;
  private AudioPlayer audioPlayer;
  /**
   * Set when the next clip plays while its row is off screen, so bindAudioMessage can mark that
   * clip read and hide its badge once the row is bound.
   */
  private boolean pendingAutoPlay = false;
  /**
   * True only when the clip just started was unheard and came from someone else. Only then does
   * completion look for another unheard clip.
   */
  private boolean hasUnreadAudio = false;
  /**
   * Auto-play flag, accessed through the synchronized isAutoPlay and setAutoPlay. It is turned off
   * before each clip starts and back on when a clip completes.
   */
  private boolean autoPlayEnabled = true;
  private ListView listView;
  private Bitmap placeholderBitmap;
  private OnClickListener contentClickListener;
  private OnLongClickListener contentLongClickListener;
  private Activity activity;
  /**
   * Short sound played when no further clip follows. It is created on first completion and kept
   * for later ones.
   */
  private MediaPlayer completionPlayer;
  private FocusGoodsViewManager goodsInfoAdapter;
  private TemplateWebViewManager templateMessageLoader;
  private ImageTextViewManager imageTextAdapter;
  private TemplateTextViewManager templateTextAdapter;
  private AudioViewManager audioViewManager;
  private FlexGridMessageAdapter flexGridAdapter;
  private CloudAutoReplyAdapter cloudAdapter;
  /**
   * Maps a media URL to the progress wheel that last showed it, so broadcasts that carry only a
   * URL can reach the row. The receiver drops an entry once its wheel has been rebound to a
   * message with different content.
   */
  private Map<String, ProgressWheel> progressWheelsByUrl = new HashMap<String, ProgressWheel>();
  private Conversation conversation;
  private ChattingPresenter chattingPresenter;
  private AspectChattingFragment chattingFragment;

  /**
   * Patterns.WEB_URL. bindLinkText uses it both to test whether a whole piece is one URL and to
   * find URLs inside ordinary text.
   */
  private Pattern webUrlPattern = Patterns.WEB_URL;
  /**
   * Scratch span and builder that bindLinkText reuses for each link piece. They hold no state
   * between binds.
   */
  private URLSpan currentUrlSpan;
  private SpannableStringBuilder spannableBuilder;

  private Matcher urlMatcher;
  /**
   * Received messages waiting to be marked read, and own messages whose receipt state should be
   * refreshed. syncReadStatus sends each set as one batch.
   */
  private HashSet<YWMessage> pendingReadMessages = new HashSet<YWMessage>();
  private HashSet<YWMessage> pendingUnreadMessages = new HashSet<YWMessage>();

  /**
   * Goods details resolved by GoodsInfoTask. The same map is given to FocusGoodsViewManager, so
   * its rows can read the results.
   */
  private Map<String, ItemInfo> gingkoModelsByUrl;
  /**
   * Bitmap cache checked with the md5 of an image URL before any network load. A hit is drawn at
   * once and skips the loader.
   */
  private BitmapLruCache imageCache;
  /**
   * Static, so every adapter uses one request queue. It is created from the application context
   * the first time any adapter is constructed.
   */
  private static com.android.volley.RequestQueue volleyRequestQueue;
  private ChatImageLoader imageLoaderHolder;
  /**
   * Passed through to SysMessageHelper when the text of a system row is built. It stays 0 unless
   * the longest constructor sets it.
   */
  private long sysMessageTime;
  /**
   * The message that carries the first-new-message marker. showMessageTime compares each row with
   * it, so the marker stays with that message when rows are recycled or bound again.
   */
  private YWMessage lastMessage;
  /**
   * Tied to the looper of the thread that builds the adapter; getView posts the deferred load
   * here.
   */
  private Handler mainHandler = new Handler(Looper.myLooper());
  /** The deferred load of what the bound rows queued (getView posts it). */
  private Runnable loadTaskRunnable = new Runnable() {
    @Override
    public void run() {
      loadAsyncTask();
    }
  };
  /**
   * Receives local broadcasts from download and upload tasks, keyed by URL. Every branch finds the
   * wheel through progressWheelsByUrl and reads the message tagged on it. If that message no
   * longer has the URL as its content, the row now shows another message and the old mapping is
   * removed.
   */
  private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // The total length arrives as a string and is stored on the wheel itself. The currentCount
      // branch later parses it to compute a percentage.
      if ("com.alibaba.mobileim.contentLength".equals(intent.getAction())) {
        String url = intent.getStringExtra("url");
        String length = intent.getStringExtra("length");
        ProgressWheel wheel = progressWheelsByUrl.get(url);
        if (wheel == null) {
          return;
        }
        YWMessage message = (YWMessage) wheel.getTag();
        if (message == null) {
          return;
        }
        if (url.equals(message.getMessageBody().getContent())) {
          wheel.setLength(length);
        } else {
          progressWheelsByUrl.remove(url);
        }
      } else if ("com.alibaba.mobileim.currentCount".equals(intent
          .getAction())) {
        String url = intent.getStringExtra("url");
        // A missing count extra reads as -1. That gives a negative percentage, which is passed to
        // the wheel as is.
        int count = intent.getIntExtra("count", -1);
        ProgressWheel wheel = progressWheelsByUrl.get(url);
        if (wheel == null) {
          return;
        }
        YWMessage message = (YWMessage) wheel.getTag();
        if (message == null) {
          return;
        }
        if (url.equals(message.getMessageBody().getContent())) {
          Object length = wheel.getLength();
          if (length instanceof String) {
            // Progress is drawn only after the length broadcast has stored a string on this wheel;
            // counts that arrive before that are ignored.
            int dup_length = Integer.valueOf((String) length);
            wheel.setVisibility(android.view.View.VISIBLE);
            // Example: length "5000" and count 2000 give 40. Count 4900 gives 98, which is shown
            // as 95 until the result broadcast sets 100.
            int coe = (int) (100.0 * count / dup_length);
            // better no 100% until finished downloading
            wheel.setProgress(coe >= 95 ? 95 : coe);
          }
        } else {
          progressWheelsByUrl.remove(url);
        }
      } else if ("com.alibaba.mobileim.result".equals(intent.getAction())) {
        final String url = intent.getStringExtra("url");
        boolean result = intent.getBooleanExtra("result", false);
        final ProgressWheel wheel = progressWheelsByUrl.get(url);
        if (wheel == null) {
          return;
        }
        YWMessage m = (YWMessage) wheel.getTag();
        // A result for a message that is still in the sending state leaves the wheel and the
        // message as they are.
        if (m.getHasSend() == YWMessageType.SendState.sending) {
          return;
        }
        YWMessage message = (YWMessage) wheel.getTag();
        if (message != null) {
          if (url.equals(message.getMessageBody().getContent())) {
            // On success the wheel shows 100 and the downloaded state is saved through the message
            // loader, so a later bind or reload draws the row as downloaded.
            if (result) {
              wheel.setProgress(100);
              if (message != null) {
                ((YWFileMessageBody) message.getMessageBody())
                    .setHasDownload(YWMessageType.DownloadState.success);
                conversation.getMessageLoader().updateMessage(message);
              }
            } else {
              //只有状态为INIT时，才改变为失败
              if (message != null
                  && ((YWFileMessageBody) message.getMessageBody())
                  .getDownloadState() == DownloadState.init) {
                ((YWFileMessageBody) message.getMessageBody())
                    .setHasDownload(YWMessageType.DownloadState.fail);
                conversation.getMessageLoader().updateMessage(message);
              }
            }
            // The mapping is removed whatever the outcome, so later broadcasts for this URL find
            // no wheel.
            progressWheelsByUrl.remove(url);
          } else {
            progressWheelsByUrl.remove(url);
          }
        }

        // The wheel is hidden 10 ms later through a post instead of at once, right after it may
        // have been set to 100.
        wheel.postDelayed(new Runnable() {

          @Override
          public void run() {
            wheel.setVisibility(View.GONE);
          }
        }, 10);
      } else if ("com.alibaba.mobileim.progress".equals(intent.getAction())) {
        // Upload progress also carries the message id. The wheel changes only when its tagged
        // message has that id, and the value is also stored on the message so a rebind draws the
        // same progress through loadImageInto.
        String url = intent.getStringExtra("upload_url");
        int progress = intent.getIntExtra("upload_progress", 0);
        long id = intent.getLongExtra("upload_msg_id", 0);
        ProgressWheel wheel = progressWheelsByUrl.get(url);
        if (wheel == null) {
          return;
        }
        final Object obj = wheel.getTag();
        if (obj instanceof YWMessage) {
          YWMessage message = (YWMessage) obj;
          if (message == null || message.getMsgId() != id) {
            return;
          }
          if (url.equals(message.getMessageBody().getContent())) {
            wheel.setVisibility(android.view.View.VISIBLE);
            ((Message) obj).setDownloadProgress(progress);
            wheel.setProgress(progress);
          } else {
            progressWheelsByUrl.remove(url);
          }
        }
      } else if ("com.alibaba.mobileim.upload.result".equals(intent
          .getAction())) {
        String url = intent.getStringExtra("upload_url");
        boolean result = intent.getBooleanExtra("upload_result", false);
        long   msgId = intent.getLongExtra("upload_msg_id", 0);

        // Any upload result hides the wheel. Only a failure with a known wheel goes on to mark the
        // tagged message as failed and save it.
        ProgressWheel wheel = progressWheelsByUrl.get(url);
        if (wheel != null) {
          wheel.setVisibility(View.GONE);
        }
        if (result || wheel == null) {
          return;
        }
        final Object obj = wheel.getTag();
        if (obj instanceof Message) {
          Message message = (Message) obj;
          if (message == null || msgId != message.getMsgId()) {
            return;
          }

          // An upload failure is stored as a failed download state. For image, GIF and audio rows,
          // bindMessageCommon then shows the status view for that state.
          message.setHasDownload(DownloadState.fail);
          conversation.getMessageLoader().updateMessage(message);
        }
      }
    }
  };
  /**
   * Builds the product page link for the item id tagged on the clicked view and sends it as an
   * ordinary text message, then jumps to the last row so the sent message is visible. An empty or
   * missing id does nothing.
   */
  private OnClickListener tagClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      String id = (String) v.getTag();
      if (TextUtils.isEmpty(id)) {
        return;
      }
      String url = "http://detail.taobao.com/item.htm?id=" + id;
      chattingPresenter.sendPlainText(url);
      listView.setSelection(listView.getCount() - 1);
    }
  };
  /**
   * Handles clicks on goods rows. The item id is stored under a keyed tag. The fragment's
   * onGoodsItemClick may take the click first; otherwise a launcher opens the item's detail page
   * in the target package.
   */
  private OnClickListener goodsClickListener = new OnClickListener() {

    @Override
    public void onClick(View view) {
      Object tag = view
          .getTag(ResourceUtil.getIdentifier(activity, "id", "focus_goods_item_layout"));
      if (tag == null) {
        return;
      }

      String itemId = (String) tag;
      if (TextUtils.isEmpty(itemId)) {
        return;
      }
      // 外部callback已处理时不再继续
      if (chattingFragment.onGoodsItemClick(chattingFragment, itemId,
          chattingPresenter.getConversation())) {
        return;
      }
      String gotoApp = null;
      // The dedicated detail launcher is used only when the view also carries the buy tag and the
      // target package equals one specific package name. Every other case uses the generic
      // openItemDetail.
      if (view.getTag(ResourceUtil.getIdentifier(activity, "id",
          "focus_goods_detail_buy")) != null
          && targetPackage != null
          && targetPackage.equals("com.tmall.wireless")) {
        boolean result = TaobaoLauncher.openTmallItemDetail(activity,
            targetPackage, itemId);
        if (result) {
          gotoApp = "goto=" + TaobaoLauncher.getCallerApp(activity);
        }
      } else {
        boolean result = TaobaoLauncher.openItemDetail(activity,
            targetPackage, itemId);
        if (result) {
          gotoApp = "goto=" + TaobaoLauncher.getCallerApp(activity);
        }
      }
      if (TextUtils.isEmpty(gotoApp)) {
        return;
      }
    }
  };
  /**
   * Package name passed to the detail launchers in goodsClickListener.
   */
  private String targetPackage;
  private OnClickListener atClickListener;
  private CustomChatHelper customChatHelper;
  private BubbleStyleProvider bubbleStyleProvider;
  private LinkHandler linkHandler;
  /**
   * Filled again from the fragment's member nick map on each received row in a group-like
   * conversation.
   */
  private HashMap<String, String> tribeNickNames;
  private IMLRUMap<YWMessage, GifView> gifViewsByMessage; // 用于暂停/恢复Gif显示

  /**
   * Longest form. It builds everything through the base constructor, then sets the receive-IP and
   * ratio options on the image loader, the click listener for the @ label, and the time used for
   * system messages. The shorter forms leave those last two unset.
   */
  public ChattingListAdapter(
      AspectChattingFragment fragment,
      Activity activity,
      List<YWMessage> messages,
      ListView listView,
      View.OnClickListener headClickListener,
      View.OnLongClickListener headLongClickListener,
      View.OnTouchListener contentTouchListener,
      View.OnTouchListener textTouchListener,
      View.OnClickListener sendStateClickListener,
      View.OnClickListener receiveStateClickListener,
      View.OnClickListener contentClickListener,
      View.OnLongClickListener contentLongClickListener,
      View.OnClickListener atClickListener,
      ChattingPresenter chattingPresenter,
      String targetPackage,
      Conversation conversation,
      boolean isReceiveIP, float imgRatio, long sysMessageTime) {
    // Must chain first, because imageLoaderHolder is created in the base constructor and is used
    // on the next line.
    this(fragment, activity, messages, listView, headClickListener,
        headLongClickListener, contentTouchListener, textTouchListener,
        sendStateClickListener, receiveStateClickListener,
        contentClickListener, contentLongClickListener,
        chattingPresenter, targetPackage, conversation);
    imageLoaderHolder.setReceiveIP(isReceiveIP).setImageRatio(imgRatio);
    this.atClickListener = atClickListener;
    this.sysMessageTime = sysMessageTime;
  }

  /**
   * Base constructor. It creates the per-type view managers over the shared list, copies the
   * listeners, sizes images from ChatImageConfig, builds the Volley-backed image loaders and
   * registers the progress receiver, which release() unregisters.
   */
  public ChattingListAdapter(AspectChattingFragment fragment, Activity activity,
      List<YWMessage> messages, ListView listView,
      OnClickListener headClickListener,
      OnLongClickListener headLongClickListener,
      OnTouchListener contentTouchListener,
      OnTouchListener textTouchListener,
      OnClickListener sendStateClickListener,
      OnClickListener receiveStateClickListener,
      OnClickListener contentClickListener,
      OnLongClickListener contentLongClickListener,
      ChattingPresenter chattingPresenter,
      String targetPackage, Conversation conversation) {
    chattingFragment = fragment;
    templateMessageLoader = new TemplateWebViewManager(fragment, activity,
        messages, contentLongClickListener, headClickListener,
        sendStateClickListener);
    cloudAdapter = new CloudAutoReplyAdapter(activity, messages,
        contentLongClickListener, headClickListener,
        sendStateClickListener, chattingPresenter);
    flexGridAdapter = new FlexGridMessageAdapter(activity,
        messages, contentLongClickListener, headClickListener,
        sendStateClickListener);
    imageTextAdapter = new ImageTextViewManager(activity, messages,
        new LinkedHashSet(), contentLongClickListener,
        headClickListener, sendStateClickListener);
    templateTextAdapter = new TemplateTextViewManager(activity,
        messages, contentLongClickListener, headClickListener,
        sendStateClickListener);
    audioViewManager = new AudioViewManager(activity, messages, this,
        contentLongClickListener, headClickListener,
        sendStateClickListener);
    // The factory helpers are read before setChattingPresenter, which calls customChatHelper.init
    // with the activity, list and listeners assigned in between. Calling it before those
    // assignments would pass nulls.
    customChatHelper = ChattingCustomFactory.getInstance().getCustomChatHelper();
    bubbleStyleProvider = ChattingCustomFactory.getInstance().getBubbleStyleProvider();
    linkHandler = ChattingCustomFactory.getInstance().getLinkHandler();
    this.messages = messages;
    this.activity = activity;
    this.conversation = conversation;
    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
    this.density = dm.density;
    this.listView = listView;
    this.headClickListenerField = headClickListener;
    this.headLongClickListener = headLongClickListener;
    this.contentTouchListener = contentTouchListener;
    this.textTouchListener = textTouchListener;
    currentUserId = AccountManager.getInstance().getCurrentUserId();
    this.emotionParser = ImageCache.getInstance();
    this.contentClickListener = contentClickListener;
    this.contentLongClickListener = contentLongClickListener;
    this.sendStateClickListener = sendStateClickListener;
    this.receiveStateClickListener = receiveStateClickListener;
    this.targetPackage = targetPackage;
    setChattingPresenter(chattingPresenter);
    // 获取聊天时图片的大小
    ChatImageConfig imageConfig = new ChatImageConfig(
        AppContext.getContext());
    imageWidth = imageConfig.getImageWidth();
    imageHeight = imageConfig.getImageHeight();
    // Created only by the first adapter; later adapters reuse the static queue.
    if (volleyRequestQueue == null) {
      volleyRequestQueue = Volley.newRequestQueue(AppContext.getContext());
    }
    imageCache = BitmapLruCache.getInstance(activity, MediaPaths.FILE_DIR);
    imageLoaderHolder = new ChatImageLoader(volleyRequestQueue, imageCache);
    imageLoaderHolder.setBatchedResponseDelay(0);
    chatImageLoader = new AvatarLoader(activity, this);
    // Only these five actions reach progressReceiver. A new broadcast action must be added here as
    // well as handled in the receiver.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.alibaba.mobileim.contentLength");
    filter.addAction("com.alibaba.mobileim.currentCount");
    filter.addAction("com.alibaba.mobileim.result");
    filter.addAction("com.alibaba.mobileim.upload.result");
    filter.addAction("com.alibaba.mobileim.progress");
    LocalBroadcastManager.getInstance(activity).registerReceiver(
        progressReceiver, filter);
  }

  /**
   * Same as the base form plus the receive-IP and image ratio options. The @ listener stays null
   * and sysMessageTime stays 0.
   */
  public ChattingListAdapter(AspectChattingFragment fragment, Activity activity,
      List<YWMessage> messages, ListView listView,
      OnClickListener headClickListener,
      OnLongClickListener headLongClickListener,
      OnTouchListener contentTouchListener,
      OnTouchListener textTouchListener,
      OnClickListener sendStateClickListener,
      OnClickListener receiveStateClickListener,
      OnClickListener contentClickListener,
      OnLongClickListener contentLongClickListener,
      ChattingPresenter chattingPresenter,
      String targetPackage, Conversation conversation,
      boolean isReceiveIP, float imgRatio) {
    this(fragment, activity, messages, listView, headClickListener,
        headLongClickListener, contentTouchListener, textTouchListener,
        sendStateClickListener, receiveStateClickListener,
        contentClickListener, contentLongClickListener,
        chattingPresenter, targetPackage, conversation);
    imageLoaderHolder.setReceiveIP(isReceiveIP).setImageRatio(imgRatio);
  }

  /**
   * Besides storing the presenter, it creates the caches, the pending queues, the audio player and
   * the goods view manager. Calling it a second time would replace the queues and the player,
   * dropping anything queued.
   */
  private void setChattingPresenter(ChattingPresenter mchattingPresenter) {
    this.chattingPresenter = mchattingPresenter;

    if (customChatHelper != null) {
      customChatHelper.init(activity, messages, contentLongClickListener,
          headClickListenerField);
    }

    bitmapCache = MemoryUtil.getInstance(2);
    layoutInflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.pendingMediaMessages = new LinkedHashSet<YWMessage>();
    this.audioPlayer = new AudioPlayer();
    // The adapter itself receives completion, so onCompletion can move on to the next clip or play
    // the completion sound.
    audioPlayer.setOnCompletionListener(this);
    pendingUrlImages = new LinkedHashSet<String>();
    // A toast tells the user to insert storage when external storage is not mounted. Construction
    // continues either way.
    if (!Environment.MEDIA_MOUNTED.equals(Environment
        .getExternalStorageState())) {
      Toast.makeText(
          activity,
          ResourceUtil
              .getIdentifier(activity, "string", "aliwx_insert_sdcard"),
          Toast.LENGTH_SHORT).show();
    }
    this.pendingTexts = new LinkedHashSet<String>();
    gingkoModelsByUrl = new HashMap<String, ItemInfo>();
    // Gets the very pendingTexts and gingkoModelsByUrl objects held here. Anything it adds to
    // pendingTexts is resolved by loadGoodsInfo, and results stored in the map are visible to it.
    this.goodsInfoAdapter = new FocusGoodsViewManager(activity, messages,
        gingkoModelsByUrl, pendingTexts, bitmapCache, goodsClickListener,
        tagClickListener);
    goodsInfoAdapter.setShowBuyButton(mchattingPresenter.isShowBuyButton());
  }

  /**
   * Runs after binding has settled, posted from getView. It turns the link-image, media and goods
   * queues into background tasks, tells the fragment the list is idle, gives the avatar loader the
   * visible count and flushes it, starts the audio manager's pending downloads and finally pushes
   * read status.
   */
  @Override
  public void loadAsyncTask() {
    if (ChannelConfig.debug) {
      DiagnosticLog.debug("VoiceTest", "loadAsyncTask");
    }
    loadUrlImages();
    loadMediaFiles();
    loadGoodsInfo();
    chattingFragment.onListIdle();
    // 告知头像加载器当前可见的条目数
    chatImageLoader.setVisibleCount(visibleCount);
    chatImageLoader.flushPending();

    if (audioViewManager != null) {
      audioViewManager.downloadPendingAudio();
    }

    syncReadStatus();
  }

  /**
   * Each set is copied into a list and cleared before the asynchronous call, so messages queued
   * while a request runs go into the next batch. The list is redrawn only when the first callback
   * result is Boolean true. Errors are ignored and the messages are not queued again.
   */
  private void syncReadStatus() {
    if (!pendingReadMessages.isEmpty()) {
      final List<YWMessage> messages = new ArrayList<YWMessage>();
      for (YWMessage message : pendingReadMessages)
        messages.add(message);
      pendingReadMessages.clear();
      conversation.markMessagesRead(messages, new CallbackListener() {

        @Override
        public void onError(int code, String info) {
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSuccess(Object... result) {
          if (result[0] instanceof Boolean && (Boolean) result[0])
            notifyDataSetChanged();
        }
      });
    }

    if (!pendingUnreadMessages.isEmpty()) {
      final List<YWMessage> messages = new ArrayList<YWMessage>();
      for (YWMessage message : pendingUnreadMessages)
        messages.add(message);
      pendingUnreadMessages.clear();
      // Own messages go through updateMessagesReadStatus to refresh their receipt, while received
      // messages went through markMessagesRead above.
      conversation.updateMessagesReadStatus(messages, new CallbackListener() {

        @Override
        public void onError(int code, String info) {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess(Object... result) {
          if (result[0] instanceof Boolean && (Boolean) result[0]) {
            notifyDataSetChanged();
          }
        }
      });
    }
  }

  /**
   * Starts one GoodsInfoTask per queued text after trimSet has been given visibleCount as its
   * limit. Each result refreshes the list and jumps to the last row; if the result has an image
   * URL, that URL is queued and loaded at once through loadGoodsImages. A full executor is only
   * logged, and the queue is cleared whether or not the tasks were accepted.
   */
  private void loadGoodsInfo() {
    if (pendingTexts.size() > 0) {
      AppInitializer.trimSet(pendingTexts, visibleCount);
      for (String text : pendingTexts) {
        if (text != null && !TextUtils.isEmpty(text)) {
          try {
            new GoodsInfoTask(gingkoModelsByUrl,
                new GoodsInfoTask.GoodsInfoListener() {

                  @Override
                  public void onGoodsInfo(
                      ItemInfo parsedMessage) {
                    if (ChattingListAdapter.this == null) {
                      return;
                    }
                    refresh();
                    listView.setSelection(listView.getCount() - 1);
                    if (parsedMessage != null
                        && !TextUtils.isEmpty(parsedMessage
                        .getImageUrl())) {
                      // loadGoodsImages clears the set after starting its downloads, so this URL
                      // is handled there and not by a later goods pass.
                      pendingTexts.add(parsedMessage.getImageUrl());
                      loadGoodsImages(pendingTexts);
                    }
                  }
                }).execute(new String[] { text });
          } catch (RejectedExecutionException e) {
            DiagnosticLog.warnThrowable(LOG_TAG, e);
          }
        }
      }
    }
    pendingTexts.clear();
  }

  /**
   * 处理商品图片的下载
   */
  public void loadGoodsImages(Set<String> pendingImages) {
    // The limit given to trimSet is visibleCount plus the set's current size. URLs that
    // ImageDownloadTask reports as cached are skipped; each other URL gets its own task.
    AppInitializer.trimSet(pendingImages, visibleCount + pendingImages.size());
    if (pendingImages != null && pendingImages.size() > 0) {
      for (String aPendingImages : pendingImages) {
        // 图片有可能有缓存。当有缓存的时候，不需要使用异步任务获取缓存的数据
        if (ImageDownloadTask.isCached(aPendingImages))
          continue;
        ImageDownloadTask task = null;
        try {
          task = new ImageDownloadTask(bitmapCache, this, null);
          task.execute(new String[] { aPendingImages });
        } catch (RejectedExecutionException e) {
          DiagnosticLog.warnThrowable(LOG_TAG, e);
        }
      }
      pendingImages.clear();
    }
  }

  /**
   * 下载当前可见范围内的多媒体消息(图片、gif、语音)
   */
  private void loadMediaFiles() {
    if (ChannelConfig.debug) {
      DiagnosticLog.debug("VoiceTest", "size = "
          + pendingMediaMessages.size());
    }
    if (pendingMediaMessages.size() > 0) {
      // Entries with empty content are skipped, as are subtype 4 messages whose original content
      // the emotion cache recognises as an emotion; loadThumbnail draws those from local
      // resources.
      AppInitializer.trimSet(pendingMediaMessages, visibleCount);
      for (YWMessage fileMessage : pendingMediaMessages) {
        if (fileMessage == null
            || TextUtils.isEmpty(fileMessage
            .getMessageBody().getContent())) {
          continue;
        }
        if (fileMessage.getSubType() == 4
            && ((YWImageMessageBody) fileMessage
            .getMessageBody()).getOriContent() != null) {
          String emotionStr = ((YWImageMessageBody) fileMessage
              .getMessageBody()).getOriContent();
          if (emotionParser != null && emotionParser.isEmotion(emotionStr))
            continue;
        }

        // 同一个文件只加入一次下载队列,避免重复下载
        if (!MediaDownloadTask.tryAcquire(fileMessage)) {
          MediaDownloadTask task = null;
          try {
            task = new MediaDownloadTask(this);
            task.execute(new YWMessage[] { fileMessage });
          } catch (RejectedExecutionException e) {
            DiagnosticLog.warnThrowable(LOG_TAG, e);
          }
        }
      }
      pendingMediaMessages.clear();
    }
  }

  /**
   * 异步将图片链接替换成图片并缓存起来
   */
  private void loadUrlImages() {
    // The keys are URLs combined with a side flag through appendSelfFlag. A key for which
    // GoodsCardLoader.markLoading returns true is skipped; each other key starts a
    // GoodsCardLoader.
    if (pendingUrlImages.size() > 0) {
      AppInitializer.trimSet(pendingUrlImages, visibleCount);
      for (String pendingUrl : pendingUrlImages) {
        if (pendingUrl == null || TextUtils.isEmpty(pendingUrl)
            || GoodsCardLoader.markLoading(pendingUrl)) {
          continue;
        }
        try {
          GoodsCardLoader task = new GoodsCardLoader(bitmapCache, this,
              activity);
          task.execute(new String[] { pendingUrl });
        } catch (RejectedExecutionException e) {
          DiagnosticLog.warnThrowable(LOG_TAG, e);
        }
      }
      pendingUrlImages.clear();
    }
  }

  /**
   * Binds one ordinary row. Tags come first, system messages then take their own path, the subtype
   * picks the binder and read status is updated last. viewType minus 12 gives the custom offset:
   * fragment type 12 + n gives n, while built-in type 0 gives -12, which tells the custom binders
   * that no typed view was assigned.
   */
  private void bindMessageView(MessageViewHolder holder, YWMessage message,
      boolean isRight, int position, int viewType) {
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@PicPadding",
          "setVisibility paddingLeft = "
              + holder.leftContentLayout.getPaddingLeft());
    }
    // 每次都需要塞tag
    setMessageTags(holder, message, isRight, position);
    if (message == null) {
      return;
    }
    // 系统消息统一处理后直接return
    if (bindMessageCommon(holder, message, isRight, position)) {
      return;
    }
    int subType = message.getSubType();
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG, "message subtype = " + subType);
    }

    int customTypeOffset = viewType - CUSTOM_VIEW_TYPE_OFFSET;
    // Subtypes 17, 20, 52, 55 and 66 share the custom binder. Subtype 8 uses the location binder,
    // which receives the offset as its viewType argument. Any other value shows the not-supported
    // text.
    switch (subType) {
      case 0:
        bindTextMessage(holder, message, isRight, position);
        break;
      case 1:
        bindImageMessage(holder, message, isRight, position);
        break;
      case 2:
        bindAudioMessage(holder, message, isRight, position);
        break;
      case 4:
        bindGifMessage(holder, message, isRight, position);
        break;
      case 11:
        bindGifLoading(holder);
        break;
      case 17:
      case 20:
      case 52:
      case 55:
      case 66:
        // 自定义消息
        bindCustomMessage(holder, message, isRight, position, viewType,
            customTypeOffset);
        break;
      case 8:
        bindCenterCustomMessage(holder, message, isRight, position,
            customTypeOffset);
        break;
      default:
        // 不支持的消息
        bindUnsupportedMessage(holder, isRight, position);
    }
    updateReadStatus(message, holder, isRight);
  }

  /**
   * 初始化好各个view之后统一放置tag
   */
  private void setMessageTags(MessageViewHolder holder, YWMessage message,
      boolean isRight, int position) {
    holder.receiveState.setTag(message);

    holder.rightContentLayout.setTag(position);
    holder.sendState.setTag(message);
    holder.leftContentLayout.setTag(position);
    holder.rightText.setTag(position);
    holder.leftText.setTag(position);
    holder.leftHead.setTag(TAG_KEY_POSITION, position);
    holder.rightHead.setTag(TAG_KEY_POSITION, position);
    // 刷新的时候隐藏未读
    holder.msgUnreadCount.setTag(message);
    holder.msgUnreadCount.setVisibility(View.GONE);
    // 默认不显示转圈圈
    holder.sendStateProgress.setVisibility(View.GONE);

    // Fragment value rules: 0, or anything below -2, restores the default drawables on both sides.
    // -1 clears this side's background. A positive value is used as a drawable resource for this
    // side only. For example, -5 gives the defaults.
    int everyMesDic = chattingFragment.getMessageBubbleBackground(conversation, message, isRight);
    if (everyMesDic != 0 && everyMesDic > -2) {
      if (everyMesDic == -1) {
        if (isRight)
          holder.rightContentLayout.setBackgroundColor(0);
        else
          holder.leftContentLayout.setBackgroundColor(0);
      } else {
        if (isRight)
          holder.rightContentLayout.setBackgroundResource(everyMesDic);
        else
          holder.leftContentLayout.setBackgroundResource(everyMesDic);
      }
    } else {
      holder.leftContentLayout.setBackgroundResource(ResourceUtil.getDrawableId("aliwx_comment_l_bg"));
      holder.rightContentLayout.setBackgroundResource(ResourceUtil.getDrawableId("aliwx_comment_r_bg"));
    }
  }

  /**
   * 每条消息,不论是什么types均需处理的
   * @return 是否为已处理完的系统消息
   */
  private boolean bindMessageCommon(MessageViewHolder holder, YWMessage message, boolean isRight, int position) {
    // 处理SubType是-1或-3的系统消息
    if (message.getSubType() == -1 || message.getSubType() == -3) {
      // System rows reuse the ordinary layout but show only the sysMsg block. SysMessageHelper
      // builds the text, and its success callback posts refresh() to the main looper so later data
      // is drawn.
      holder.sysMsg.setVisibility(View.VISIBLE);

      holder.sysMsgText.setText(SysMessageHelper
          .getSysMessageText(sysMessageTime, message, new CallbackListener() {

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(Object... result) {
              Handler handler = new Handler(Looper
                  .getMainLooper());
              handler.post(new Runnable() {
                @Override
                public void run() {
                  refresh();
                }
              });

            }
          }));

      // 给外部自定义系统消息留机会
      if (chattingFragment != null) {
        // The fragment can restyle or replace the system block after the default text has been
        // set.
        chattingFragment.onBindSysMessage(chattingFragment, this,
            message, conversation, holder.sysMsg);
      }
      // Returning true makes bindMessageView stop before the subtype binders and updateReadStatus.
      return true;
    }


    holder.receiveState.setTag(message);
    // Own messages: the send status area is reset, then shows the status view for init or failed,
    // or a spinner while the message is sending.
    if (isRight) {
      holder.rightContentLayout.setTag(TAG_KEY_MESSAGE, message);
      holder.rightContentLayout.setTag(TAG_KEY_SELF_FLAG, 1);// 区分左右,对方0自己1
      holder.rightContentLayout.setTag(position);
      holder.sendStateProgress.setVisibility(View.GONE);
      holder.sendState.setVisibility(View.GONE);

      if (message.getHasSend() == SendState.init
          || message.getHasSend() == SendState.sending
          || message.getHasSend() == SendState.failed) {
        switch (message.getHasSend()) {
          case init:
          case failed:
            // The click listener set in createMessageView belongs to the stub, so it is attached
            // again to the inflated view.
            if (holder.sendState instanceof ViewStub) {
              ViewStub statusViewStub = (ViewStub) holder.sendState;
              holder.sendState = statusViewStub.inflate();
              holder.sendState
                  .setOnClickListener(sendStateClickListener);
            }
            holder.sendState.setVisibility(View.VISIBLE);
            holder.sendState.setTag(message);
            holder.sendStateProgress.setVisibility(View.GONE);
            break;
          case sending:
            // If the conversation presenter no longer counts this message as sending, the
            // presenter is told the send was interrupted and no spinner is shown. Image and GIF
            // sends keep their progress on the picture instead.
            if (((ConversationPresenter) conversation)
                .isSending(message)) {// 如果此任务正在发送中，则显示发送状态为转轮
              if (message.getSubType() == 1
                  || message.getSubType() == 4) {
                // 图片消息由图片上的进度条显示
              } else {
                if (holder.sendStateProgress instanceof ViewStub) {
                  ViewStub statusViewStub = (ViewStub) holder.sendStateProgress;
                  holder.sendStateProgress = statusViewStub.inflate();
                }
                holder.sendStateProgress
                    .setVisibility(View.VISIBLE);
              }
              holder.sendState.setVisibility(View.GONE);
            } else {
              chattingPresenter.onSendInterrupted(message);
            }
            break;
          default:
            break;
        }
      } else if ((message.getSubType() == 2 || message.getSubType() == 4
          || message.getSubType() == 1)
          && ((YWFileMessageBody) message.getMessageBody())
              .getDownloadState() == DownloadState.fail) {
        // Sent audio, GIF or image messages whose stored state is a failed download also show the
        // status view.
        holder.sendState.setVisibility(View.VISIBLE);
        holder.sendState.setTag(message);
        holder.sendStateProgress.setVisibility(View.GONE);
      }
      holder.rightContentLayout.setVisibility(View.VISIBLE);
      holder.rightHead.setVisibility(View.VISIBLE);

      // The own avatar is loaded by the current user id. The id and app key are also stored as
      // keyed tags on the head view.
      chatImageLoader.setHeadByUserId(holder.rightHead, currentUserId,
          message.getAuthorAppkey(), true);
      holder.rightHead.setTag(com.vallator.dvr.R.dimen.aliwx_common_small_margin, currentUserId);
      holder.rightHead.setTag(com.vallator.dvr.R.dimen.aliwx_common_grey_btn_width, message.getAuthorAppkey());

      holder.rightImageProgress.setVisibility(View.GONE);
      holder.leftGif.setVisibility(View.GONE);
      holder.rightGif.setVisibility(View.GONE);
      holder.rightImageProgress.setTag(message);
    } else {
      // Received messages: the left layout carries the message and flag 0 and shows the sender's
      // avatar. The send status views stay hidden.
      holder.leftContentLayout.setTag(TAG_KEY_MESSAGE, message);
      holder.leftContentLayout.setTag(TAG_KEY_SELF_FLAG, 0);
      holder.leftContentLayout.setTag(position);
      holder.leftContentLayout.setVisibility(View.VISIBLE);
      holder.leftHead.setVisibility(View.VISIBLE);
      holder.sendStateProgress.setVisibility(View.GONE);
      holder.sendState.setVisibility(View.GONE);
      holder.leftGif.setVisibility(View.GONE);

      String avatarUserid = message.getAuthorUserId();
      chatImageLoader.setHeadByUserId(holder.leftHead, avatarUserid,
          message.getAuthorAppkey(), true);
      holder.leftHead.setTag(com.vallator.dvr.R.dimen.aliwx_common_small_margin, avatarUserid);
      holder.leftHead.setTag(com.vallator.dvr.R.dimen.aliwx_common_grey_btn_width, message.getAuthorAppkey());

      holder.rightGif.setVisibility(View.GONE);
      holder.downloadImageProgress.setTag(message);
      // In the three group-like conversation types the sender's name is shown. When the
      // showTribeMemberNick preference, true by default, is false, authorName stays empty and the
      // short user id is shown instead.
      if (conversation != null
          && (conversation.getConversationType() == YWConversationType.Tribe
          || conversation.getConversationType() == YWConversationType.HJTribe
          || conversation.getConversationType() == YWConversationType.SHOP)) {
        // 显示群成员昵称，先取群昵称，再取联系人昵称，再取userId
        String authorName="";
        if(chattingFragment instanceof ChattingFragment){
          tribeNickNames = ((ChattingFragment)chattingFragment).getTribeMemberNicks();
        }
        boolean openTribeMemberNick = PreferenceUtils.getBoolean(activity,
            "showTribeMemberNick", true);
        if(openTribeMemberNick){
          if(tribeNickNames!=null){
            authorName = tribeNickNames.get(message.getAuthorId());
          }
          authorName = ContactHelper.getShowName(message, authorName);
          DiagnosticLog.debug(LOG_TAG, "authorName: " + authorName);
        }
        holder.leftName.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(authorName))
          holder.leftName.setText(authorName);
        else
          holder.leftName.setText(ImUtils.getShortUserId(message
              .getAuthorUserId()));
      }
    }
    return false;
  }

  /**
   * Own messages of an unsupported kind show an empty bubble with every content view hidden;
   * received ones show the not-supported string. The fragment's text bubbles apply only when
   * positive.
   */
  private void bindUnsupportedMessage(MessageViewHolder holder,
                                      boolean fromSelf, int position) {
    // 显示不支持的消息,如不支持的自定义消息类型
    if (fromSelf && chattingFragment.getRightTextBubbleBackground() > 0) {
      holder.rightContentLayout.setBackgroundResource(chattingFragment
          .getRightTextBubbleBackground());
    }
    if (!fromSelf && chattingFragment.getLeftTextBubbleBackground() > 0) {
      holder.leftContentLayout.setBackgroundResource(chattingFragment
          .getLeftTextBubbleBackground());
    }
    if (fromSelf) {
      holder.rightText.setVisibility(View.GONE);
      holder.rightGif.setVisibility(View.GONE);
      holder.rightImageProgress.setVisibility(View.GONE);
      holder.rightAudioLayout.setVisibility(View.GONE);
      holder.rightText.setTag(position);
      holder.rightCustomMsg.setVisibility(View.GONE);

    } else {
      holder.leftText.setVisibility(View.VISIBLE);
      holder.leftText
          .setText(ResourceUtil
              .getIdentifier(activity, "string", "aliwx_msg_not_support"));
      holder.leftText.setTag(position);
      holder.leftGif.setVisibility(View.GONE);
      holder.leftAudioLayout.setVisibility(View.GONE);
      holder.downloadImageProgress.setVisibility(View.GONE);
      holder.leftCustomMsg.setVisibility(View.GONE);
    }
  }

  /**
   * Binds custom subtypes. It uses either a typed view from the fragment (when the offset is 0 or
   * more) or a developer view from getCustomMessageView, and falls back to plain text (the summary
   * for 66 and 17) when neither exists.
   */
  private void bindCustomMessage(final MessageViewHolder holder,
                                 final YWMessage message, final boolean fromSelf, int position, int viewType, int customTypeOffset) {
    // 显示自定义消息,包含半自定义（半自定义只显示一部分，另一部分是系统的）
    Conversation con = chattingPresenter.getConversation();
    // For subtypes 66 and 17 the fragment's custom bubble takes over. A positive value is a
    // drawable, a negative value clears the background, and 0 keeps what setMessageTags chose.
    if (message.getSubType() == 66 || message.getSubType() == 17) {
      if (fromSelf) {
        int bg = chattingFragment.getCustomRightBubbleBackground(con);
        if (bg > 0) {
          holder.rightContentLayout.setBackgroundResource(bg);
        } else if (bg < 0) {
          holder.rightContentLayout.setBackgroundColor(0);
        }
      } else {
        int bg = chattingFragment.getCustomLeftBubbleBackground(con);
        if (bg > 0) {
          holder.leftContentLayout.setBackgroundResource(bg);
        } else if (bg < 0) {
          holder.leftContentLayout.setBackgroundColor(0);
        }
      }
    }

    // Asked for on every bind, even when a typed view will be used, because a null result here
    // decides the plain-text fallback.
    View developerCustomView = chattingFragment.getCustomMessageView(
        chattingFragment, message);


    // The plain-text fallback needs both no developer view and a negative offset. With a typed
    // custom type the typed path runs even when the developer view is null.
    if (developerCustomView == null && customTypeOffset < 0) {
      // 没有自定义view时按普通文本显示
      bindPlainText(holder, message, fromSelf, position);
    } else {
      LinearLayout messageContainer;
      // A typed view the fragment marks as centred hides both side layouts, both avatars and the
      // unread label, and fills the centre container.
      if (customTypeOffset >= 0
          && chattingFragment.isCenterViewType(viewType - CUSTOM_VIEW_TYPE_OFFSET)) {
        // 中间的view
        if (holder.centerCustomMsg instanceof ViewStub) {
          ViewStub statusViewStub = (ViewStub) holder.centerCustomMsg;
          holder.centerCustomMsg = statusViewStub.inflate();
        }
        holder.leftContentLayout.setVisibility(View.GONE);
        holder.rightContentLayout.setVisibility(View.GONE);
        holder.leftHead.setVisibility(View.GONE);
        holder.rightHead.setVisibility(View.GONE);
        holder.msgUnreadCount.setVisibility(View.GONE);
        holder.centerCustomMsg.setVisibility(View.VISIBLE);
        messageContainer = (LinearLayout) holder.centerCustomMsg;
      } else {

        if (fromSelf) {
          // 右侧的自定义消息体
          if (holder.rightCustomMsg instanceof ViewStub) {
            ViewStub statusViewStub = (ViewStub) holder.rightCustomMsg;
            holder.rightCustomMsg = statusViewStub.inflate();
          }
          holder.rightCustomMsg.setVisibility(View.VISIBLE);
          holder.rightGif.setVisibility(View.GONE);
          holder.rightText.setVisibility(View.GONE);
          holder.rightAudioLayout.setVisibility(View.GONE);

          messageContainer = (LinearLayout) holder.rightCustomMsg;
        } else {
          if (holder.leftCustomMsg instanceof ViewStub) {
            ViewStub statusViewStub = (ViewStub) holder.leftCustomMsg;
            holder.leftCustomMsg = statusViewStub.inflate();
          }

          holder.leftCustomMsg.setVisibility(View.VISIBLE);
          holder.leftGif.setVisibility(View.GONE);
          holder.leftText.setVisibility(View.GONE);
          holder.leftAudioLayout.setVisibility(View.GONE);
          holder.receiveState.setVisibility(View.GONE);
          holder.downloadImageProgress.setVisibility(View.GONE);
          messageContainer = (LinearLayout) holder.leftCustomMsg;
        }
      }

      if (customTypeOffset >= 0) {
        AopViewParam param = new AopViewParam(activity, this);
        // The container's first child is given back as the view to reuse. The returned view is
        // added only when the container is empty, so on a recycled row the fragment has to update
        // the child it was given.
        View customView = chattingFragment.getCustomMessageViewByType(chattingFragment, message, messageContainer.getChildAt(0), customTypeOffset, param);
        if (messageContainer.getChildAt(0) == null) {
          messageContainer.addView(customView);
        }
      } else {
        if (developerCustomView != null) {
          // A View can have only one parent, and addView throws if it already has one. So the
          // developer view's previous container is cleared before the view is added here.
          ViewGroup item = (ViewGroup) developerCustomView
              .getParent();
          if (item != null && item.getChildCount() > 0)
            item.removeAllViews();
          messageContainer.removeAllViews();
          messageContainer.addView(developerCustomView);
        }
      }
      // The listeners are set again on each bind so they refer to the message now shown.
      messageContainer.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (!chattingFragment.onMessageClick(
              chattingFragment, message)) {
            // 阻断消息通过callback回调进行，则不走默认逻辑
            chattingFragment.onCustomMessageClick(
                chattingFragment, message);
          }
        }
      });
      messageContainer.setOnLongClickListener(new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
          if (!chattingFragment.onMessageLongClick(
              chattingFragment, message))
            chattingFragment.onCustomMessageLongClick(
                chattingFragment, message);
          // Returning true consumes the long press.
          return true;
        }
      });
    }
  }

  /**
   * Binds location messages (subtype 8). Its viewType argument is the custom offset from
   * bindMessageView, so a negative value means no typed view. It follows the same reuse and
   * detaching rules as bindCustomMessage but always on the sender's side, never centred.
   */
  private void bindCenterCustomMessage(MessageViewHolder holder,
                                       final YWMessage message, boolean fromSelf, int position, int viewType) {
    // 显示地理位置消息的自定义view
    Conversation con = chattingPresenter.getConversation();
    int bg = chattingFragment.getGeoRightBubbleBackground(con);
    if (fromSelf && bg > 0) {
      holder.rightContentLayout.setBackgroundResource(bg);
    }
    bg = chattingFragment.getGeoLeftBubbleBackground(con);
    if (!fromSelf && bg > 0) {
      holder.leftContentLayout.setBackgroundResource(bg);
    }

    View developerCustomView = chattingFragment.getGeoMessageView(
        chattingFragment, message);

    if (developerCustomView == null && viewType < 0) {
      // 没有自定义view时按普通文本显示
      bindPlainText(holder, message, fromSelf, position);
      return;
    }

    LinearLayout root;
    if (fromSelf) {
      // 右侧的自定义消息体
      if (holder.rightCustomMsg instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.rightCustomMsg;
        holder.rightCustomMsg = statusViewStub.inflate();
      }
      holder.rightCustomMsg.setVisibility(View.VISIBLE);
      holder.rightGif.setVisibility(View.GONE);
      holder.rightText.setVisibility(View.GONE);
      holder.rightAudioLayout.setVisibility(View.GONE);

      root = (LinearLayout) holder.rightCustomMsg;
    } else {
      if (holder.leftCustomMsg instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.leftCustomMsg;
        holder.leftCustomMsg = statusViewStub.inflate();
      }

      holder.leftCustomMsg.setVisibility(View.VISIBLE);
      holder.leftGif.setVisibility(View.GONE);
      holder.leftText.setVisibility(View.GONE);
      holder.leftAudioLayout.setVisibility(View.GONE);
      holder.receiveState.setVisibility(View.GONE);
      holder.downloadImageProgress.setVisibility(View.GONE);
      root = (LinearLayout) holder.leftCustomMsg;
    }

    if (viewType >= 0) {
      AopViewParam param = new AopViewParam(activity, this);
      View customView = chattingFragment.getCustomMessageViewByType(chattingFragment, message, root.getChildAt(0), viewType, param);
      if (root.getChildAt(0) == null) {
        root.addView(customView);
      }
    } else {
      if (developerCustomView != null) {
        ViewGroup item = (ViewGroup) developerCustomView.getParent();
        if (item != null && item.getChildCount() > 0)
          item.removeAllViews();
        root.removeAllViews();
        root.addView(developerCustomView);
      }
    }
    root.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // 阻断消息通过callback回调进行
        if (!chattingFragment.onMessageClick(chattingFragment, message)) {
          chattingFragment.onGeoMessageClick(chattingFragment, message);

        }
      }
    });
    root.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        // 阻断长按响应，可以自行处理
        if (!chattingFragment.onMessageLongClick(chattingFragment, message))
          chattingFragment.onGeoMessageLongClick(chattingFragment, message);
        return true;
      }
    });

  }

  /**
   * Subtype 11 shows a fixed drawable in the left GIF view, sized to match the left content
   * layout, and hides the other left content.
   */
  private void bindGifLoading(MessageViewHolder holder) {
    // 显示gif的加载过程
    holder.leftGif.getLayoutParams().height = holder.leftContentLayout
        .getLayoutParams().height;
    holder.leftGif.getLayoutParams().width = holder.leftContentLayout
        .getLayoutParams().width;
    holder.leftGif.setVisibility(View.VISIBLE);
    holder.downloadImageProgress.setVisibility(View.GONE);
    holder.leftText.setVisibility(View.GONE);
    holder.leftAudioLayout.setVisibility(View.GONE);
    holder.receiveState.setVisibility(View.GONE);
    ((GifView) holder.leftGif).setImageResource(ResourceUtil
        .getIdentifier(activity, "drawable", "aliwx_input_status_image"));
    holder.downloadImageProgress.setVisibility(View.GONE);
  }

  /**
   * Bubble order: the style provider sets a background, a positive fragment value then replaces
   * it, and -1 from the fragment clears it. The message is queued for download on each bind, and
   * loadThumbnail draws it; a null parent argument marks the own side.
   */
  private void bindGifMessage(MessageViewHolder holder, YWMessage message,
      boolean fromSelf, int position) {
    // gif消息
    if (bubbleStyleProvider != null) {
      if (fromSelf && bubbleStyleProvider.getRightImageBubble() > 0) {
        holder.rightContentLayout.setBackgroundResource(bubbleStyleProvider
            .getRightImageBubble());
      } else if (bubbleStyleProvider.getLeftImageBubble() > 0) {
        holder.leftContentLayout.setBackgroundResource(bubbleStyleProvider
            .getLeftImageBubble());
      }
    }
    if (fromSelf && chattingFragment.getRightImageBubbleBackground() > 0) {
      holder.rightContentLayout.setBackgroundResource(chattingFragment
          .getRightImageBubbleBackground());
    }
    if (!fromSelf && chattingFragment.getLeftImageBubbleBackground() > 0) {
      holder.leftContentLayout.setBackgroundResource(chattingFragment
          .getLeftImageBubbleBackground());
    }
    if (fromSelf && chattingFragment.getRightImageBubbleBackground() == -1)
      holder.rightContentLayout.setBackgroundColor(0);
    if (!fromSelf && chattingFragment.getLeftImageBubbleBackground() == -1)
      holder.leftContentLayout.setBackgroundColor(0);
    YWImageMessageBody body = (YWImageMessageBody) message.getMessageBody();
    if (fromSelf) {
      holder.rightText.setVisibility(View.GONE);
      holder.rightImageProgress.setVisibility(View.GONE);
      holder.rightAudioLayout.setVisibility(View.GONE);
      holder.downloadImageProgress.setVisibility(View.GONE);
      holder.rightImageProgress.setVisibility(View.GONE);
      holder.rightCustomMsg.setVisibility(View.GONE);
      if (holder.rightGif instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.rightGif;
        holder.rightGif = statusViewStub.inflate();
      }
      holder.rightGif.setVisibility(View.VISIBLE);

      // While sending, the wheel is inflated and styled only the first time. Later binds reuse the
      // styled wheel and just show it.
      if (message.getHasSend() == SendState.sending) {
        if (holder.rightImageProgress instanceof ViewStub) {
          ViewStub statusViewStub = (ViewStub) holder.rightImageProgress;
          holder.rightImageProgress = statusViewStub.inflate();
          styleProgressWheel((ProgressWheel) holder.rightImageProgress);
          holder.rightImageProgress.setTag(message);
        }
        holder.rightImageProgress.setVisibility(View.VISIBLE);
      }

      pendingMediaMessages.add(message);
      ((GifView) holder.rightGif).setSelfOtherOrNoEffect(1);
      loadThumbnail(((GifView) holder.rightGif), message, null,
          holder.sendState, position, null);
    } else {
      holder.receiveState.setVisibility(View.GONE);
      holder.downloadImageProgress.setVisibility(View.GONE);
      holder.leftText.setVisibility(View.GONE);
      holder.leftAudioLayout.setVisibility(View.GONE);
      holder.leftCustomMsg.setVisibility(View.GONE);
      if (holder.leftGif instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.leftGif;
        holder.leftGif = statusViewStub.inflate();
      }
      if (holder.downloadImageProgress instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.downloadImageProgress;
        holder.downloadImageProgress = statusViewStub.inflate();
        styleProgressWheel((ProgressWheel) holder.downloadImageProgress);
        holder.downloadImageProgress.setTag(message);
      }
      holder.leftGif.setVisibility(View.VISIBLE);
      pendingMediaMessages.add(message);
      ((GifView) holder.leftGif).setSelfOtherOrNoEffect(0);
      loadThumbnail(((GifView) holder.leftGif), message,
          (ProgressWheel) holder.downloadImageProgress, holder.receiveState,
          position, holder.leftContentLayout);
    }
  }

  /**
   * Binds voice rows. The stub for this side is inflated on first use and its children are looked
   * up. The status icons follow the download state, and applyAudioState finally chooses between
   * the playing animation and the idle icon.
   */
  private void bindAudioMessage(MessageViewHolder holder, YWMessage message,
      boolean fromSelf, int position) {
    if (fromSelf && chattingFragment.getRightTextBubbleBackground() > 0) {
      holder.rightContentLayout.setBackgroundResource(chattingFragment
          .getRightTextBubbleBackground());
    }
    if (!fromSelf && chattingFragment.getLeftTextBubbleBackground() > 0) {
      holder.leftContentLayout.setBackgroundResource(chattingFragment
          .getLeftTextBubbleBackground());
    }
    YWAudioMessageBody audioMessage = (YWAudioMessageBody) message
        .getMessageBody();// 普通音频消息
    // The label uses the real duration, for example 90", while the width calculation below caps
    // the duration at 60.
    int time = audioMessage.getPlayTime();
    String realTime = time + "\"";
    // 长度
    if (time > 60) {
      time = 60;
    }
    // Example: 10 s at density 2 gives a height of 60 px and a width of (54 + 16.95) * 2 + 0.5 =
    // 142.4, so 142 px. A 90 s clip is as wide as a 60 s one.
    int height = (int) (30 * density + 0.5);
    int width = (int) ((54 + 1.694915254237288 * time) * density + 0.5);

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        width, height);

    // 播放前检查已下载的语音文件是否还存在
    checkAudioFile(message);
    if (fromSelf) {
      if (holder.rightAudioLayout instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.rightAudioLayout;
        holder.rightAudioLayout = statusViewStub.inflate();
        holder.downloadRightAudioFail = (ImageView) holder.rightAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "download_right_audio_fail"));
        holder.rightAudioTime = (TextView) holder.rightAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "audio_right_time"));
        holder.rightAudio = (FixedViewFlipper) holder.rightAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "right_audio"));
        holder.downloadRightAudioProgress = (ProgressBar) holder.rightAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "download_right_audio_progress"));
        holder.rightAudioNotPlaying = (ImageView) holder.rightAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "right_audio_notplaying"));
      }

      holder.rightAudioLayout.setLayoutParams(lp);
      holder.rightAudioLayout.setVisibility(View.VISIBLE);
      holder.rightText.setVisibility(View.GONE);
      holder.rightAudioTime.setVisibility(View.VISIBLE);
      holder.rightImageProgress.setVisibility(View.GONE);

      holder.rightAudio.setTag(audioMessage.getContent());
      holder.rightAudioTime.setText(realTime);
      holder.receiveState.setVisibility(View.GONE);
      holder.downloadRightAudioFail.setVisibility(View.GONE);
      holder.downloadRightAudioProgress.setVisibility(View.GONE);
      holder.rightAudioNotPlaying.setVisibility(View.GONE);
      holder.rightCustomMsg.setVisibility(View.GONE);

      // init queues the message for loadAsyncTask and shows the spinner. fail shows the error
      // icon. Otherwise the idle icon shows unless any clip is playing.
      if (audioMessage.getDownloadState() == DownloadState.init) {
        pendingMediaMessages.add(message);
        holder.downloadRightAudioProgress.setVisibility(View.VISIBLE);
        holder.downloadRightAudioFail.setVisibility(View.GONE);
      } else if (audioMessage.getDownloadState() == DownloadState.fail) {
        holder.downloadRightAudioFail.setVisibility(View.VISIBLE);
      } else {
        // isAudioPlaying reports on the player as a whole, not on this message; applyAudioState
        // below settles the icon for this message.
        if (!isAudioPlaying()) {
          holder.rightAudioNotPlaying.setVisibility(View.VISIBLE);
        }
      }
      applyAudioState(message, holder.rightAudio, holder.rightAudioNotPlaying);
    } else {
      if (holder.leftAudioLayout instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.leftAudioLayout;
        holder.leftAudioLayout = statusViewStub.inflate();
        holder.downloadAudioProgress = (ProgressBar) holder.leftAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "download_audio_progress"));
        holder.downloadAudioFail = (ImageView) holder.leftAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "download_audio_fail"));
        holder.leftAudioNotPlaying = (ImageView) holder.leftAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "left_audio_notplaying"));
        holder.leftAudio = (FixedViewFlipper) holder.leftAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "left_audio"));
        holder.leftAudioTime = (TextView) holder.leftAudioLayout
            .findViewById(ResourceUtil.getIdentifier(activity, "id",
                "audio_left_time"));
      }
      holder.leftAudioLayout.setLayoutParams(lp);
      holder.leftAudioLayout.setVisibility(View.VISIBLE);
      holder.leftAudioTime.setVisibility(View.VISIBLE);
      holder.downloadAudioProgress.setVisibility(View.GONE);
      holder.downloadAudioFail.setVisibility(View.GONE);
      holder.leftText.setVisibility(View.GONE);
      holder.downloadImageProgress.setVisibility(View.GONE);
      holder.leftAudioTime.setText(realTime);
      holder.leftCustomMsg.setVisibility(View.GONE);
      if (audioMessage.getDownloadState() == DownloadState.init) {
        holder.downloadAudioProgress.setVisibility(View.VISIBLE);
        pendingMediaMessages.add(message);
        holder.receiveState.setVisibility(View.GONE);
        if (ChannelConfig.debug) {
          DiagnosticLog
              .debug("VoiceTest",
                  "audio message, add to fileSet");
        }
      } else if (audioMessage.getDownloadState() == DownloadState.fail) {
        holder.receiveState.setVisibility(View.VISIBLE);
        holder.downloadAudioFail.setVisibility(View.VISIBLE);
      } else {
        holder.receiveState.setVisibility(View.GONE);
        holder.leftAudioNotPlaying.setVisibility(View.VISIBLE);
        // Received clips not yet heard show the unread badge, which is inflated from its stub the
        // first time.
        if (audioMessage.getHasRead() != ReadState.read) {
          if (holder.audioUnread instanceof ViewStub) {
            ViewStub statusViewStub = (ViewStub) holder.audioUnread;
            holder.audioUnread = statusViewStub.inflate();
          }
          holder.audioUnread.setVisibility(View.VISIBLE);
        }

        // Finishes an off-screen auto-play started by playNextUnreadAudio. When this row is the
        // clip now playing, its badge is hidden and the read state is saved once. Clearing the
        // flag keeps later binds from repeating this.
        if (position == currentAudioPosition && pendingAutoPlay) {
          pendingAutoPlay = false;
          holder.audioUnread.setVisibility(View.GONE);
          ((YWAudioMessageBody) message.getMessageBody())
              .setHasRead(ReadState.read);
          conversation.getMessageLoader().updateMessage(message);
        }
      }
      applyAudioState(message, holder.leftAudio, holder.leftAudioNotPlaying);
    }
  }

  /**
   * Uses the same bubble order as GIFs. The original content is stored as the GIF view's tag and
   * the message on the wheel. loadImageInto then draws the thumbnail and status with imageType
   * true, so the size is always fitted from the body's dimensions.
   */
  private void bindImageMessage(MessageViewHolder holder, YWMessage message,
      boolean fromSelf, int position) {
    // 显示图片消息
    if (bubbleStyleProvider != null) {
      if (fromSelf && bubbleStyleProvider.getRightImageBubble() > 0) {
        holder.rightContentLayout.setBackgroundResource(bubbleStyleProvider
            .getRightImageBubble());
      } else if (bubbleStyleProvider.getLeftImageBubble() > 0) {
        holder.leftContentLayout.setBackgroundResource(bubbleStyleProvider
            .getLeftImageBubble());
      }
    }
    if (fromSelf && chattingFragment.getRightImageBubbleBackground() > 0) {
      holder.rightContentLayout.setBackgroundResource(chattingFragment
          .getRightImageBubbleBackground());
    }
    if (!fromSelf && chattingFragment.getLeftImageBubbleBackground() > 0) {
      holder.leftContentLayout.setBackgroundResource(chattingFragment
          .getLeftImageBubbleBackground());
    }
    if (fromSelf && chattingFragment.getRightImageBubbleBackground() == -1)
      holder.rightContentLayout.setBackgroundColor(0);
    if (!fromSelf && chattingFragment.getLeftImageBubbleBackground() == -1)
      holder.leftContentLayout.setBackgroundColor(0);
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@PicPadding", "imageview paddingLeft = " + holder.leftContentLayout.getPaddingLeft());
    }
    if (fromSelf) {
      DiagnosticLog.debug(LOG_TAG, "msgId = " + message.getMsgId()
          + "sendState = " + message.getHasSend());
      if (holder.rightGif instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.rightGif;
        holder.rightGif = statusViewStub.inflate();
      }
      if (holder.rightImageProgress instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.rightImageProgress;
        holder.rightImageProgress = statusViewStub.inflate();
      }
      styleProgressWheel((ProgressWheel) holder.rightImageProgress);
      holder.rightImageProgress.setTag(message);
      holder.rightGif
          .setTag(((YWImageMessageBody) message.getMessageBody())
              .getOriContent());
      if (message.getHasSend() == SendState.sending) {
        holder.rightImageProgress.setVisibility(View.VISIBLE);
      }
      holder.rightGif.setVisibility(View.VISIBLE);
      holder.rightText.setVisibility(View.GONE);
      holder.rightAudioLayout.setVisibility(View.GONE);
      holder.rightCustomMsg.setVisibility(View.GONE);
      ((GifView) holder.rightGif).setSelfOtherOrNoEffect(1);
      loadImageInto(message, (GifView) holder.rightGif,
          (ProgressWheel) holder.rightImageProgress, holder.sendState, true,
          position, fromSelf);
    } else {
      if (holder.leftGif instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.leftGif;
        holder.leftGif = statusViewStub.inflate();
      }
      if (holder.downloadImageProgress instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.downloadImageProgress;
        holder.downloadImageProgress = statusViewStub.inflate();
      }
      styleProgressWheel((ProgressWheel) holder.downloadImageProgress);
      holder.downloadImageProgress.setTag(message);
      holder.leftGif.setVisibility(View.VISIBLE);
      holder.leftGif.setTag(((YWImageMessageBody) message.getMessageBody())
          .getOriContent());
      holder.leftText.setVisibility(View.GONE);
      holder.leftAudioLayout.setVisibility(View.GONE);
      holder.receiveState.setVisibility(View.GONE);
      holder.downloadImageProgress.setVisibility(View.GONE);
      holder.leftCustomMsg.setVisibility(View.GONE);
      ((GifView) holder.leftGif).setSelfOtherOrNoEffect(0);
      if(ChannelConfig.debug){
        DiagnosticLog.debug(LOG_TAG + "@OriginalPic", "set left "
                + (fromSelf ? "right" : "left"));
      }
      loadImageInto(message, (GifView) holder.leftGif,
          (ProgressWheel) holder.downloadImageProgress, holder.receiveState,
          true, position, fromSelf);
    }

  }

  /**
   * The provider's text bubble comes first and a positive fragment value replaces it. Any "http:"
   * or "https:" in the content sends the message to the link binder.
   */
  private void bindTextMessage(MessageViewHolder holder, YWMessage message,
      boolean fromSelf, int position) {
    // 显示普通文本和带链接的文本
    if (bubbleStyleProvider != null) {
      if (fromSelf && bubbleStyleProvider.getRightTextBubble() > 0) {
        holder.rightContentLayout.setBackgroundResource(bubbleStyleProvider
            .getRightTextBubble());
      } else if (bubbleStyleProvider.getLeftTextBubble() > 0) {
        holder.leftContentLayout.setBackgroundResource(bubbleStyleProvider
            .getLeftTextBubble());
      }
    }
    if (fromSelf && chattingFragment.getRightTextBubbleBackground() > 0) {
      holder.rightContentLayout.setBackgroundResource(chattingFragment
          .getRightTextBubbleBackground());
    }
    if (!fromSelf && chattingFragment.getLeftTextBubbleBackground() > 0) {
      holder.leftContentLayout.setBackgroundResource(chattingFragment
          .getLeftTextBubbleBackground());
    }

    if (containsUrl(message)) {// 带链接的文本
      bindLinkText(holder, message, fromSelf, position);
    } else {
      bindPlainText(holder, message, fromSelf, position);
    }
  }

  /**
   * Queues read-status work and draws the read or unread label on own messages. It only acts in
   * conversations that needReadStatus accepts.
   */
  private void updateReadStatus(YWMessage message, MessageViewHolder holder,
      boolean fromSelf) {
    if (!needReadStatus()) {
      return;
    }
    if (message == null) {
      return;
    }
    if (holder.msgUnreadCount != null) {
      holder.msgUnreadCount.setClickable(false);
    }
    // Read status 0 queues the message: own messages so their receipt can be refreshed, received
    // ones to be marked read, except audio (subtype 2), which is marked when it is played.
    if (message.getMsgReadStatus() == 0) {
      if (fromSelf) {// 自己发出的未读消息
        pendingUnreadMessages.add(message);
      } else {// 对方发来的未读消息
        if (message.getSubType() != 2){
          // 语音消息在播放时才设置为已读
          pendingReadMessages.add(message);
        }
      }

    }
    if (fromSelf) {
      // With read receipts enabled, sent or received own messages show the read or unread label,
      // decided by read status 1.
      if (IMSettings.getInstance().isReadReceiptEnabled()
          && (message.getHasSend() == SendState.sended || message
          .getHasSend() == SendState.received)) {
        if (holder.msgUnreadCount instanceof ViewStub) {
          ViewStub statusViewStub = (ViewStub) holder.msgUnreadCount;
          holder.msgUnreadCount = statusViewStub.inflate();
        }
        holder.msgUnreadCount.setVisibility(View.VISIBLE);
        holder.msgUnreadCount.setClickable(false);
        if (message.getMsgReadStatus() == 1) {
          ((TextView) holder.msgUnreadCount).setText("已读");
        } else {
          ((TextView) holder.msgUnreadCount).setText("未读");
        }
      }

    }

    // Received non-audio messages are sent at once instead of waiting for loadAsyncTask, and this
    // flush also sends the batch of own messages.
    if (!pendingReadMessages.isEmpty()) {
      syncReadStatus();
    }
  }

  /**
   * 不带链接的普通文本消息
   */
  private void bindPlainText(MessageViewHolder holder, YWMessage message,
      boolean fromSelf, int position) {
    // Fills the plain bubble. Emotion codes become image spans at the smiley column width,
    // subtypes 66 and 17 show the body summary instead, and location messages (subtype 8) show the
    // address. On the own side the @ label is then updated.
    String content = message.getMessageBody().getContent();
    String summary = message.getMessageBody().getSummary();
    int dimens = (int) (activity.getResources().getDimension(ResourceUtil
        .getIdentifier(activity, "dimen", "aliwx_smily_column_width")));// 获得表情默认大小
    applyMaxWidth(holder, message, fromSelf);
    if (fromSelf) {
      if (emotionParser != null) {
        // When emotion parsing returns null, the raw content or the summary is used directly.
        CharSequence sequence = emotionParser.getSmilySpan(activity, content,
            dimens, true);
        if (sequence != null) {
          if (message.getSubType() == 66
              || message.getSubType() == 17) {// 自定义消息显示摘要
            sequence = summary;
          }
          holder.rightText.setText(sequence);
        } else {
          if (message.getSubType() == 66
              || message.getSubType() == 17) {
            holder.rightText.setText(summary);
          } else {
            holder.rightText.setText(content);
          }
        }
      } else {
        if (message.getSubType() == 66
            || message.getSubType() == 17) {
          holder.rightText.setText(summary);
        } else {
          holder.rightText.setText(content);
        }
      }

      if (message.getSubType() == 8) {
        String address = ((YWGeoMessageBody) message
            .getMessageBody()).getAddress();
        holder.rightText.setText(address);
      }
      holder.rightText.setTag(position);
      holder.rightText.setVisibility(View.VISIBLE);
      holder.rightGif.setVisibility(View.GONE);
      holder.rightAudioLayout.setVisibility(View.GONE);
      holder.rightCustomMsg.setVisibility(View.GONE);
      DiagnosticLog.debug(LOG_TAG, "atFlag:"+message.getAtFlag()+" count:"+(message.getReadCount()+message.getUnreadCount()));
      if (IMSettings.getInstance().isAtMessageEnabled()) {
        // atOthers means @ flag 1 with exactly one recipient counted. atOthersRead means any @
        // flag with no recipients counted. Example: flag 1, read 0, unread 1 gives atOthers and
        // the single-unread text; flag 2, read 3, unread 2 gives the formatted count 2.
        boolean atOthers = false;
        boolean atOthersRead = false;
        if (message.getAtFlag() == 1
            & (message.getReadCount() + message.getUnreadCount() == 1)) {
          atOthers = true;
        }
        if (message.getAtFlag() > 0
            & (message.getReadCount() + message.getUnreadCount() == 0)) {
          atOthersRead = true;
        }
        // Inflated the first time it is needed. The @ click listener is attached only at that
        // moment.
        if (holder.msgUnreadCount instanceof ViewStub) {
          ViewStub statusViewStub = (ViewStub) holder.msgUnreadCount;
          holder.msgUnreadCount = statusViewStub.inflate();
          if (atClickListener != null)
            holder.msgUnreadCount.setOnClickListener(atClickListener);
        }

        if (message.getAtFlag() > 0) {
          // The @ label stays hidden while the status view or the sending spinner is visible.
          if (holder.sendState.getVisibility() == View.VISIBLE
              || holder.sendStateProgress.getVisibility() == View.VISIBLE) {
            holder.msgUnreadCount.setVisibility(View.GONE);
          } else {
            holder.msgUnreadCount.setVisibility(View.VISIBLE);
          }
        } else {
          holder.msgUnreadCount.setVisibility(View.GONE);
        }

        // With unread recipients, a message sent to several people shows the formatted unread
        // count and a single-recipient message shows the single-unread text. With none unread, the
        // all-read or read text is used.
        if (message.getUnreadCount() > 0) {
          if (message.getAtFlag() > 0 && !atOthers) {
            if (holder.msgUnreadCount instanceof ViewStub) {
              ViewStub statusViewStub = (ViewStub) holder.msgUnreadCount;
              holder.msgUnreadCount = statusViewStub.inflate();
            }

            ((TextView) holder.msgUnreadCount)
                .setText(String
                    .format(activity
                        .getResources()
                        .getString(
                            ResourceUtil
                                .getStringId("aliwx_at_msg_unread_count")),
                        message.getUnreadCount()));
          } else if (atOthers) {
            ((TextView) holder.msgUnreadCount).setText(activity
                .getResources().getString(
                    ResourceUtil.getStringId("aliwx_send_at_message_unread")));
          }
        } else {
          if (message.getAtFlag() > 0 && !atOthers) {
            ((TextView) holder.msgUnreadCount).setText(activity
                .getResources()
                .getString(
                    ResourceUtil
                        .getStringId("aliwx_send_at_all_message_read")));
          } else if (atOthers) {
            ((TextView) holder.msgUnreadCount).setText(activity
                .getResources().getString(
                    ResourceUtil.getStringId("aliwx_send_at_message_read")));
          }

          // With no recipients counted, the see-details text replaces whichever read text was just
          // set.
          if (atOthersRead) {
            ((TextView) holder.msgUnreadCount).setText(activity
                .getResources()
                .getString(
                    ResourceUtil
                        .getStringId("aliwx_send_at_message_see_detail")));
          }
        }

        holder.msgUnreadCount.getVisibility();
      } else  {
        if (holder.msgUnreadCount != null) {
          holder.msgUnreadCount.setVisibility(View.GONE);
        }
      }
      // getRightTextColor returns a colour resource id; 0 or a negative value keeps the layout's
      // colour.
      if (chattingFragment.getRightTextColor() > 0) {
        int color = chattingFragment.getResources().getColor(
            chattingFragment.getRightTextColor());
        holder.rightText.setTextColor(color);
      }
    } else {
      if (emotionParser != null) {
        CharSequence sequence = emotionParser.getSmilySpan(activity, content,
            dimens, true);
        if (sequence != null) {
          if (message.getSubType() == 66
              || message.getSubType() == 17) {// 自定义消息显示摘要
            sequence = summary;
          }
          holder.leftText.setText(sequence);
        } else {
          if (message.getSubType() == 66
              || message.getSubType() == 17) {
            holder.leftText.setText(summary);
          } else {
            holder.leftText.setText(content);
          }
        }
      } else {
        if (message.getSubType() == 66
            || message.getSubType() == 17) {
          holder.leftText.setText(summary);
        } else {
          holder.leftText.setText(content);
        }
      }
      if (message.getSubType() == 8) {
        String address = ((YWGeoMessageBody) message
            .getMessageBody()).getAddress();
        holder.leftText.setText(address);
      }

      holder.leftText.setTag(position);
      holder.leftText.setVisibility(View.VISIBLE);
      holder.leftAudioLayout.setVisibility(View.GONE);
      holder.downloadImageProgress.setVisibility(View.GONE);
      holder.leftCustomMsg.setVisibility(View.GONE);
      if (chattingFragment.getLeftTextColor() > 0) {
        int color = chattingFragment.getResources().getColor(
            chattingFragment.getLeftTextColor());
        holder.leftText.setTextColor(color);
      }

    }
  }

  /**
   * Splits a text that contains links into pieces and adds one view per piece to this side's
   * custom container, which is cleared first. A piece that is a whole URL becomes, in this order
   * of preference, an item-link text, a fragment URL view, a drawn trade card, or a clickable link
   * text. Other pieces become text with emotion spans and their own inner links.
   */
  private void bindLinkText(final MessageViewHolder holder,
      final YWMessage message, boolean fromSelf, final int position) {
    // 带链接的文本,按链接拆分后逐段显示
    LinearLayout linearLayout;
    if (fromSelf) {
      if (holder.rightCustomMsg instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.rightCustomMsg;
        holder.rightCustomMsg = statusViewStub.inflate();
      }
      holder.rightCustomMsg.setVisibility(View.VISIBLE);
      holder.rightGif.setVisibility(View.GONE);
      holder.rightText.setVisibility(View.GONE);
      holder.rightAudioLayout.setVisibility(View.GONE);
      linearLayout = (LinearLayout) holder.rightCustomMsg;

    } else {
      if (holder.leftCustomMsg instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) holder.leftCustomMsg;
        holder.leftCustomMsg = statusViewStub.inflate();
      }
      holder.leftCustomMsg.setVisibility(View.VISIBLE);
      holder.leftGif.setVisibility(View.GONE);
      holder.leftText.setVisibility(View.GONE);
      holder.leftAudioLayout.setVisibility(View.GONE);
      holder.receiveState.setVisibility(View.GONE);
      holder.downloadImageProgress.setVisibility(View.GONE);
      linearLayout = (LinearLayout) holder.leftCustomMsg;
    }
    linearLayout.removeAllViews();
    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    List<String> contents = splitTextByLinks(message);
    for (final String singleContent : contents) {
      boolean isSingleLink = false;
      View tmpContent = null;
      urlMatcher = webUrlPattern.matcher(singleContent);
      if (urlMatcher.matches()) {
        isSingleLink = true;
      }
      String url = null;
      Bitmap bmp = null;
      // Add customized message when the text matches the URL
      if (isSingleLink) {
        // Item links become text with a UrlClickSpan. attachLinkSpan covers the text with the
        // cached card image if one exists, and otherwise queues the image for loading.
        if (GoodsCardLoader.initializer.containsItemLink(singleContent)) {// 处理宝贝链接
          TextView tv = new TextView(activity);
          tv.setText(singleContent);
          attachLinkSpan(tv, fromSelf, fromSelf, singleContent, message);
          linearLayout.addView(tv);

          tv.setOnClickListener(new OnClickListener() { // 在这里定义文本link的点击事件
                @Override
                public void onClick(View arg0) {
                  chattingFragment.onMessageClick(chattingFragment,
                      message);
                  chattingFragment.onUrlClick(message,
                      singleContent, chattingPresenter.getConversation());
                }
              });
          tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
              return chattingFragment.onMessageLongClick(
                  chattingFragment, message);
            }
          });
          tmpContent = tv;
        } else {// 其它文本链接
          // A view from the fragment's getUrlView is detached from any earlier parent before it is
          // added, and a click on it goes to onUrlClick.
          View tc = chattingFragment.getUrlView(
              chattingFragment, message, singleContent,
              chattingPresenter.getConversation());
          if (tc != null) {
            ViewGroup item = (ViewGroup) tc.getParent();
            if (item != null && item.getChildCount() > 0)
              item.removeAllViews();
            linearLayout.addView(tc);

            tc.setOnClickListener(new OnClickListener() {

              @Override
              public void onClick(View v) {
                chattingFragment.onUrlClick(message,
                    singleContent, chattingPresenter.getConversation());
              }

            });
            tmpContent = tc;
          } else {
            // Card bitmaps are cached under the link text. On a miss the card is drawn right away,
            // during binding, from the fragment's bitmap and template, with white text on own
            // bubbles and black on received ones.
            TradeCardData cardData = chattingFragment.getTradeCardData(
                chattingFragment, message, singleContent,
                chattingPresenter.getConversation());
            if (cardData != null) {
              Bitmap cardBitmap = cardData.getCardBitmap();
              JSONObject templateData = cardData.getTemplateData();
              bmp = bitmapCache.getBitmap(singleContent);
              if (bmp == null) {
                GoodsCardLoader loader = new GoodsCardLoader(
                    bitmapCache, this, activity);
                bmp = loader.drawTradeCard(cardBitmap, templateData,
                    ChannelUtil.md5FileName(singleContent)
                        + "v0",
                    fromSelf ? Color.WHITE : Color.BLACK);
                bitmapCache.putBitmap(singleContent, bmp);
              }
            }
            // 商品卡片绘制成功时显示出来
            if (bmp != null) {
              ImageView iv = new ImageView(activity);
              iv.setImageBitmap(bmp);
              linearLayout.addView(iv);
              tmpContent = iv;
            } else {
              tmpContent = null;
            }
          }
        }

        // 显示文字部分的内容
        if (tmpContent == null) {
          TextView tv = new TextView(activity);
          if (fromSelf) {
            if (chattingFragment.getRightTextColor() > 0) {
              tv.setTextColor(chattingFragment.getResources()
                  .getColor(chattingFragment.getRightTextColor()));
            } else {
              tv.setTextColor(ResourceUtil.getColor("aliwx_white"));
            }
            if (chattingFragment.getRightLinkColor() > 0) {
              tv.setLinkTextColor(chattingFragment.getResources()
                  .getColor(chattingFragment.getRightLinkColor()));
            } else {
              tv.setLinkTextColor(ResourceUtil.getColor("aliwx_white"));
            }
          } else {
            if (chattingFragment.getLeftTextColor() > 0) {
              tv.setTextColor(chattingFragment.getResources()
                  .getColor(chattingFragment.getLeftTextColor()));
            } else {

              tv.setTextColor(ResourceUtil.getColor("aliwx_black"));

            }
            if (chattingFragment.getLeftLinkColor() > 0) {
              tv.setLinkTextColor(chattingFragment.getResources()
                  .getColor(chattingFragment.getLeftLinkColor()));
            } else {
              tv.setLinkTextColor(ResourceUtil.getColor("aliwx_black"));
            }

          }
          currentUrlSpan = new URLSpan(singleContent);
          spannableBuilder = new SpannableStringBuilder(
              singleContent);
          spannableBuilder.setSpan(currentUrlSpan, 0,
              singleContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          tv.setText(spannableBuilder);
          linearLayout.addView(tv);

          tv.setOnClickListener(new OnClickListener() { // 在这里定义文本link的点击事件
                @Override
                public void onClick(View arg0) {
                  chattingFragment.onMessageClick(chattingFragment,
                      message);
                  chattingFragment.onUrlClick(message,
                      singleContent, chattingPresenter.getConversation());
                }
              });
          tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
              // 先处理消息的长按事件
              if (!chattingFragment.onMessageLongClick(
                  chattingFragment, message))
                chattingPresenter.showMessageMenu(position,
                    linearLayout);
              return true;
            }
          });
        }
      } else {
        // Non-link piece: emotion spans first, then every URL inside the piece gets a URLSpan.
        TextView tv = new TextView(activity);
        int dimens = (int) (activity.getResources().getDimension(ResourceUtil
            .getIdentifier(activity, "dimen", "aliwx_smily_column_width")));// 获得表情默认大小
        if (emotionParser != null) {
          CharSequence sequence = emotionParser.getSmilySpan(activity,
              singleContent, dimens, true);
          URLSpan urlSpan;
          if (sequence != null) {
            spannableBuilder = new SpannableStringBuilder(
                sequence);
            urlMatcher = webUrlPattern.matcher(sequence);
            urlSpan = null;
            // Every match gets a span, but only the last URL found is kept for the click handler.
            while (urlMatcher.find()) {
              int urlStartBracket = urlMatcher.start();
              int urlEndBracket = urlMatcher.end();
              CharSequence urlString = spannableBuilder
                  .subSequence(urlStartBracket, urlEndBracket);

              urlSpan = new URLSpan(urlString.toString());
              spannableBuilder.setSpan(urlSpan,
                  urlStartBracket, urlEndBracket,
                  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tv.setText(spannableBuilder);
          } else {
            tv.setText(singleContent);
            urlSpan = null;
          }
          if (urlSpan != null) {
            url = urlSpan.getURL();
          }
          final StringBuilder builder = new StringBuilder();
          if (url != null
              && !url.startsWith("http://")
              && !url.startsWith("https://")) {
            builder.append("http://");
            builder.append(url);
          } else {
            builder.append(url);
          }
          tv.setOnClickListener(new OnClickListener() { // 在这里定义文本link的点击事件

            @Override
            public void onClick(View arg0) {
              chattingFragment.onMessageClick(chattingFragment,
                  message);
              if (builder.toString().length() > 0
                  && !builder.toString().equals("null"))
                chattingFragment.onUrlClick(message,
                    builder.toString(),
                    chattingPresenter.getConversation());
            }
          });
          tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
              if (!chattingFragment.onMessageLongClick(
                  chattingFragment, message)) {
                chattingPresenter.showMessageMenu(position,
                    linearLayout);
              }
              return true;
            }
          });

        }
        if (fromSelf) {
          if (chattingFragment.getRightTextColor() > 0) {
            tv.setTextColor(chattingFragment.getResources()
                .getColor(chattingFragment.getRightTextColor()));
          } else {
            tv.setTextColor(ResourceUtil.getColor("aliwx_white"));
          }
          if (chattingFragment.getRightLinkColor() > 0) {
            tv.setLinkTextColor(chattingFragment
                .getResources().getColor(
                    chattingFragment.getRightLinkColor()));
          } else {
            tv.setLinkTextColor(ResourceUtil.getColor("aliwx_white"));
          }
        } else {
          if (chattingFragment.getLeftTextColor() > 0) {
            tv.setTextColor(chattingFragment.getResources()
                .getColor(chattingFragment.getLeftTextColor()));
          } else {

            tv.setTextColor(ResourceUtil.getColor("aliwx_black"));

          }
          if (chattingFragment.getLeftLinkColor() > 0) {
            tv.setLinkTextColor(chattingFragment
                .getResources().getColor(
                    chattingFragment.getLeftLinkColor()));
          } else {
            tv.setLinkTextColor(ResourceUtil.getColor("aliwx_black"));
          }

        }
        linearLayout.addView(tv);

      }
    }
  }

  private boolean containsUrl(YWMessage message) {
    String content = message.getMessageBody().getContent();
    return !TextUtils.isEmpty(content)
        && (content.contains("http:") || content.contains("https:"));
  }

  private List<String> splitTextByLinks(YWMessage message) {
    String content = message.getMessageBody().getContent();
    TextView view = new TextView(activity);
    view.setAutoLinkMask(Linkify.WEB_URLS);
    view.setText(content);
    int length = content.length();
    SpannableStringBuilder builder = new SpannableStringBuilder(
        view.getText());
    URLSpan[] spans = builder.getSpans(0, length, URLSpan.class);
    for (URLSpan span : spans) {
      // Positions are read again after each insert, because the newline added at the start shifts
      // the span.
      int start = builder.getSpanStart(span);
      if (start != -1 && start != 0) {
        builder.insert(start, "\n");
      }
      int end = builder.getSpanEnd(span);
      if (end != -1 && end != builder.length()) {
        builder.insert(end, "\n");
      }
    }

    String[] arr = builder.toString().split("\n");
    List<String> newContent = new ArrayList<String>();
    if (arr != null && arr.length > 0) {
      for (String str : arr) {
        if (!TextUtils.isEmpty(str))
          newContent.add(str);
      }
    }
    return newContent;
  }

  /**
   * 加载gif/表情消息的内容
   */
  private void loadThumbnail(final GifView view, final YWMessage message,
      final ProgressWheel progressWheel, final View messageStatus,
      final int position, RelativeLayout parent) {
    // Draws a GIF or emotion message. It registers the view for pause and resume, animates cached
    // frames, or shows a local emotion resource with download bookkeeping, and in every case
    // except cached frames it then calls loadImageInto.
    if (view == null || message == null) {
      return;
    }
    // A parent is passed only for received rows, so its presence also decides which side's
    // placeholders loadImageInto uses.
    boolean fromSelf = true;
    if (parent != null) {
      parent.setVisibility(View.VISIBLE);
      fromSelf = false;
    }

    final YWImageMessageBody bodyMessage = ((YWImageMessageBody) message
        .getMessageBody());
    String str = bodyMessage.getOriContent();
    view.clearFrames();// 加载前先清理之前的帧
    view.setImageUrl(str);

    // 在加载前先加入整体映射表，便于停止/继续播放
    if (gifViewsByMessage == null)
      gifViewsByMessage = new IMLRUMap<YWMessage, GifView>(10); // 最多仅保留10个GIF
    // Keyed by message, so a message already tracked keeps its first GifView even after its row is
    // bound to a different view.
    if (!gifViewsByMessage.containsKey(message))
      gifViewsByMessage.put(message, view);

    // With no original content the placeholder bitmap is shown and no load is attempted.
    if (TextUtils.isEmpty(str)) {
      view.setImageBitmap(placeholderBitmap);

      return;
    }
    // Frames from the emotion cache are animated at the configured size, and the body is marked
    // downloaded in memory only, without being saved.
    List<GifFrame> results = emotionParser.getGifFrames(str);
    if (results != null) {
      view.getLayoutParams().width = imageWidth;
      view.getLayoutParams().height = imageHeight;
      view.setVisibility(View.VISIBLE);

      view.setFrames(results);
      view.startAnimation();
      bodyMessage.setHasDownload(DownloadState.success);
    } else {
      view.setVisibility(View.VISIBLE);
      int emotionId = emotionParser.getEmotionResId(str);
      if (emotionId != 0) {
        view.getLayoutParams().width = imageWidth;
        view.getLayoutParams().height = imageHeight;
        view.setImageResource(emotionId);
        SendState state = message.getHasSend();
        // Download bookkeeping applies only once the message is past the init and sending states.
        if (!(state == SendState.init || state == SendState.sending)) {
          DownloadState downloadState = bodyMessage
              .getDownloadState();
          if (downloadState == DownloadState.init) {
            pendingMediaMessages.add(message);
            updateProgress(progressWheel,
                bodyMessage);
            if (messageStatus != null) {
              messageStatus.setVisibility(View.GONE);
            }
          } else if (downloadState == DownloadState.fail) {
            if (messageStatus != null) {
              messageStatus.setVisibility(View.GONE);
              messageStatus.setTag(message);
            }
            if (progressWheel != null) {
              progressWheel.setVisibility(View.GONE);
            }
          } else {
            // A message already marked downloaded is still queued; loadMediaFiles decides through
            // tryAcquire whether a task actually starts.
            pendingMediaMessages.add(message);
            if (progressWheel != null) {
              progressWheel.setVisibility(View.GONE);
            }
            if (messageStatus != null
                && message.getHasSend() != SendState.init) {
              messageStatus.setVisibility(View.GONE);
            }
          }
        }
      } else {
        DiagnosticLog.debug("test1", "GIF setBitmapToImageView" + str);
      }
      // Every case without cached frames, including a found emotion resource, goes on to
      // loadImageInto with imageType false, so the view is fitted only when the body knows its
      // size.
      this.loadImageInto(message, view, progressWheel, messageStatus, false,
              position, fromSelf);
    }
  }

  /**
   * 异步加载图片消息的缩略图
   */
  private void loadImageInto(final YWMessage message, final GifView view,
      final ProgressWheel progressWheel, final View messageStatus,
      boolean imageType, final int position, boolean fromSelf) {
    // Draws a thumbnail. It registers the wheel under the thumbnail URL for broadcasts, sizes the
    // view, uses the cached bitmap or a network load with placeholders for this side, and then
    // sets the wheel and status views from the send and download states.
    if (message == null || view == null) {
      return;
    }

    view.setEnable(true);
    YWImageMessageBody bodyMessage = (YWImageMessageBody) message
        .getMessageBody();
    String url = bodyMessage.getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE);
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@originalPic", "加载[缩略图] position: "
          + position + " URL: " + url);
    }
    view.setImageUrl(url);
    // The URL here is the thumbnail address; broadcasts for it reach this wheel only while its
    // tagged message still has that URL as content.
    if (progressWheel!=null) {
      progressWheelsByUrl.put(url, progressWheel);
    }

    // imageType true always asks ImageUtils.getScreenFitSize for a size; false does so only when
    // both stored dimensions are positive. A non-positive result keeps the size the view already
    // had, which may come from an earlier bind of a recycled view.
    if (imageType
        || (!imageType && bodyMessage.getWidth() > 0 && bodyMessage
            .getHeight() > 0)) {
      int[] arr = ImageUtils.getScreenFitSize(bodyMessage.getWidth(),
          bodyMessage.getHeight());
      if (arr[0] > 0 && arr[1] > 0) {
        view.getLayoutParams().width = arr[0];
        view.getLayoutParams().height = arr[1];
      }
    }

    // GIF messages always use the configured image size, whatever the fitted size was.
    if (message.getSubType() == 4) {
      view.getLayoutParams().width = imageWidth;
      view.getLayoutParams().height = imageHeight;
    }
    view.setVisibility(View.VISIBLE);

    // 聊天界面加载网络图片
    if (!TextUtils.isEmpty(url)) {
      DiagnosticLog.debug(LOG_TAG, "get bitmapCache " + url);

      // The cache is keyed by the md5 of the thumbnail URL.
      String md5 = ChannelUtil.md5(url);
      Bitmap bitmap = imageCache.getBitmap(md5);

      if (bitmap != null) {
        // When the last row already has its bitmap, the presenter scrolls the list to the bottom.
        if(position == messages.size() - 1){
            chattingPresenter.scrollToBottom();
        }
        view.setImageBitmap(bitmap);
        // A cached bitmap means the image is available, so a stored fail state is changed to
        // success and saved.
        if (bodyMessage.getDownloadState() == DownloadState.fail) {
          bodyMessage.setHasDownload(DownloadState.success);
          conversation.getMessageLoader().updateMessage(message);
          DiagnosticLog.debug("test1", "DownloadState suc" + url);
        }
    } else {
      try {
          // Before a network load, the default and error drawables are chosen by side. Exceptions
          // from the load are printed, and the row keeps what it shows.
          if(fromSelf) {
              view.setDefaultImageResId(ResourceUtil
                      .getIdentifier(activity, "drawable", "aliwx_default_photo_right"));
              view.setErrorImageResId(ResourceUtil
                      .getIdentifier(activity, "drawable", "aliwx_fail_photo_right"));
          } else {
               view.setDefaultImageResId(ResourceUtil
                   .getIdentifier(activity, "drawable", "aliwx_default_photo"));
               view.setErrorImageResId(ResourceUtil
                   .getIdentifier(activity, "drawable", "aliwx_fail_photo_left"));
          }
          view.setImageUrl(url, imageLoaderHolder);
      } catch (Exception e) {
          e.printStackTrace();
       }
      }

      DownloadState downloadState = bodyMessage.getDownloadState();
      SendState sendState = message.getHasSend();

      // Sending shows the wheel with the stored upload progress. For a download in init the status
      // view is hidden. Fail hides both views and tags the message. Otherwise a failed send shows
      // the status view, inflating it if it is still a stub.
      if (sendState == SendState.init || sendState == SendState.sending) {
        if (sendState == SendState.sending && progressWheel != null) {
          progressWheel.setVisibility(View.VISIBLE);

          progressWheel.setProgress(bodyMessage.getDownloadProgress());
        }
      } else if (downloadState == DownloadState.init) {
        if (messageStatus != null) {
          messageStatus.setVisibility(View.GONE);
        }
      } else if (downloadState == DownloadState.fail) {
        if (messageStatus != null) {
          messageStatus.setVisibility(View.GONE);
          messageStatus.setTag(message);
        }
        if (progressWheel != null) {
          progressWheel.setVisibility(View.GONE);
        }
      } else {
        if (messageStatus != null) {
          if (sendState == SendState.failed) {
            View statusView = messageStatus;
            if (statusView instanceof ViewStub) {

              statusView = ((ViewStub) statusView).inflate();
            }
            statusView.setVisibility(View.VISIBLE);
          } else {
            messageStatus.setVisibility(View.GONE);
          }
        }
        if (progressWheel != null) {
          progressWheel.setVisibility(View.GONE);
        }
      }
    } else {
      // An empty thumbnail URL still goes through the network view with the placeholders for this
      // side, and the wheel is hidden.
      view.setVisibility(View.VISIBLE);
        try {
            if(fromSelf) {
                view.setDefaultImageResId(ResourceUtil
                        .getIdentifier(activity, "drawable", "aliwx_default_photo_right"));
                view.setErrorImageResId(ResourceUtil
                        .getIdentifier(activity, "drawable", "aliwx_fail_photo_right"));
            } else {
                view.setDefaultImageResId(ResourceUtil
                    .getIdentifier(activity, "drawable", "aliwx_default_photo"));
                view.setErrorImageResId(ResourceUtil
                    .getIdentifier(activity, "drawable", "aliwx_fail_photo_left"));
            }
            view.setImageUrl(url, imageLoaderHolder);
        } catch (Exception e) {
            e.printStackTrace();
       }
      if (progressWheel != null) {
        progressWheel.setVisibility(View.GONE);
      }
    }

  }

  /**
   * Shows the message's full content image rather than the thumbnail. A cached bitmap resizes the
   * view to match it; a miss loads it with the placeholders for this side; empty content shows the
   * failure drawable for this side.
   */
  private void loadContentImage(GifView view, YWMessage message, boolean fromSelf) {
    String contentData = message.getMessageBody().getContent();
    view.setImageUrl(contentData);
    if (!TextUtils.isEmpty(contentData)) {
      DiagnosticLog.debug(LOG_TAG, "get md5 imageview" + contentData);
      String md5 = ChannelUtil.md5(contentData);
      Bitmap iconBitmap = imageCache.getBitmap(md5);
      view.setVisibility(View.VISIBLE);
      if (iconBitmap != null) {
        ImageUtils.resizeViewToBitmap(iconBitmap, view);
        view.setImageBitmap(iconBitmap);
      } else {
        // 没有缓存时先显示默认图，再加载网络图片
          try {
              if(fromSelf) {
                  view.setDefaultImageResId(ResourceUtil
                          .getIdentifier(activity, "drawable", "aliwx_default_photo_right"));
                  view.setErrorImageResId(ResourceUtil
                          .getIdentifier(activity, "drawable", "aliwx_fail_photo_right"));
              } else {
                  view.setDefaultImageResId(ResourceUtil
                      .getIdentifier(activity, "drawable", "aliwx_default_photo"));
                  view.setErrorImageResId(ResourceUtil
                      .getIdentifier(activity, "drawable", "aliwx_fail_photo_left"));
              }
              view.setImageUrl(contentData, imageLoaderHolder);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
    } else {
      if (fromSelf) {
        view.setImageResource(ResourceUtil.getIdentifier(activity, "drawable",
            "aliwx_fail_photo_right"));
      } else {
        view.setImageResource(ResourceUtil.getIdentifier(activity, "drawable",
            "aliwx_fail_photo_left"));
      }

    }
  }

  /**
   * The wheel is shown with the stored percentage only while the download is in init and below
   * 100; for example 40 in init shows 40. 100, or any other state, resets it to 0 and hides it. A
   * stub is inflated first.
   */
  private final void updateProgress(View downloadingProgress,
      YWFileMessageBody bodyMessage) {
    View view = downloadingProgress;
    if (view instanceof ViewStub) {
      view = ((ViewStub) downloadingProgress).inflate();
    }
    if (bodyMessage.getDownloadProgress() < 100
        && bodyMessage.getDownloadState() == DownloadState.init) {
      if (view != null) {
        view.setVisibility(View.VISIBLE);
        ((ProgressWheel) view).setProgress(bodyMessage
            .getDownloadProgress());
      }
    } else {
      if (view != null) {
        ((ProgressWheel) view).setProgress(0);
        view.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A null list reports zero rows, so the ListView shows nothing and getView is never called.
   */
  @Override
  public int getCount() {
    if (messages != null) {
      return messages.size();
    } else {
      return 0;
    }
  }

  @Override
  public Object getItem(int position) {
    // Positions past the end return null instead of throwing.
    if (messages != null && messages.size() > position) {
      return messages.get(position);
    } else {
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * All sizes scale with density. At density 2 the bar is 6 px long and 8 px wide, the rim is 10
   * px, the spin speed is 6 and the text size is 28.
   */
  private void styleProgressWheel(ProgressWheel progress) {

    progress.setBarColor(activity.getResources().getColor(
        android.R.color.white));
    progress.setBarLength((int) (3 * density));
    progress.setBarWidth((int) (4 * density));
    progress.setRimColor(activity.getResources().getColor(
        ResourceUtil.getIdentifier(activity, "color", "aliwx_rim_color")));
    progress.setRimWidth((int) (5 * density));
    progress.setSpinSpeed((int) (3 * density));
    progress.setText("Click\none of the\nbuttons");
    progress.setTextColor(0xFF222222);
    progress.setTextSize((int) (14 * density));
  }

  /**
   * Inflates the ordinary row and stores a holder as its tag; bindItemView does nothing for a view
   * whose tag is not a holder. Listeners are attached once per inflated row and read the position
   * or message from tags set on each bind. Fields typed as View may still be ViewStubs, which the
   * binders inflate on first use.
   */
  private View createMessageView() {
    View messageView = layoutInflater.inflate(ResourceUtil.getIdentifier(activity,
        "layout", "aliwx_chatting_detail_item"), null);
    MessageViewHolder holder = new MessageViewHolder();
    holder.leftContentLayout = (RelativeLayout) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "left_content_layout"));
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@PicPadding",
          "findview by id paddingLeft = "
              + holder.leftContentLayout.getPaddingLeft());
    }
    holder.leftContentLayout.setOnTouchListener(contentTouchListener);
    holder.leftContentLayout.setOnClickListener(contentClickListener);
    holder.leftContentLayout.setOnLongClickListener(contentLongClickListener);
    holder.leftHead = (WXNetworkImageView) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id", "left_head"));
    holder.leftHead.setOnClickListener(headClickListenerField);
    holder.leftHead.setOnLongClickListener(headLongClickListener);

    holder.leftName = (TextView) messageView.findViewById(ResourceUtil
        .getIdentifier(activity, "id", "left_name"));
    holder.leftText = (TextView) messageView.findViewById(ResourceUtil
        .getIdentifier(activity, "id", "left_text"));
    holder.leftText.setOnTouchListener(textTouchListener);
    holder.leftText.setOnClickListener(contentClickListener);
    holder.leftText.setOnLongClickListener(contentLongClickListener);
    holder.leftAudio = (FixedViewFlipper) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id", "left_audio"));
    holder.leftAudioNotPlaying = (ImageView) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "left_audio_notplaying"));
    holder.leftGif = messageView.findViewById(ResourceUtil.getIdentifier(activity, "id",
        "left_gif"));
    holder.leftCustomMsg = messageView.findViewById(ResourceUtil.getIdentifier(activity,
        "id", "left_custom_msg"));
    holder.audioUnread = messageView.findViewById(ResourceUtil.getIdentifier(activity,
        "id", "audio_unread"));

    holder.sysMsg = messageView.findViewById(ResourceUtil.getIdentifier(activity, "id",
        "sysmsg"));
    holder.sysMsgText = (TextView) messageView.findViewById(ResourceUtil
        .getIdentifier(activity, "id", "sysmsg_text"));
    holder.rightAudioNotPlaying = (ImageView) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "right_audio_notplaying"));
    holder.centerCustomMsg = messageView.findViewById(ResourceUtil.getIdentifier(activity,
        "id", "center_custom_msg"));
    holder.rightContentLayout = (RelativeLayout) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "right_content_layout"));
    holder.rightContentLayout.setOnTouchListener(contentTouchListener);
    holder.rightContentLayout.setOnClickListener(contentClickListener);
    holder.rightContentLayout.setOnLongClickListener(contentLongClickListener);
    holder.rightHead = (WXNetworkImageView) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id", "right_head"));
    holder.rightHead.setOnClickListener(headClickListenerField);
    holder.rightHead.setOnLongClickListener(headLongClickListener);
    holder.rightText = (TextView) messageView.findViewById(ResourceUtil
        .getIdentifier(activity, "id", "right_text"));
    holder.rightText.setOnTouchListener(textTouchListener);
    holder.rightText.setOnClickListener(contentClickListener);
    holder.rightText.setOnLongClickListener(contentLongClickListener);
    holder.rightGif = messageView.findViewById(ResourceUtil.getIdentifier(activity, "id",
        "right_gif"));
    holder.rightImageProgress = messageView.findViewById(ResourceUtil.getIdentifier(
        activity, "id", "right_image_progress"));
    holder.rightCustomMsg = messageView.findViewById(ResourceUtil.getIdentifier(activity,
        "id", "right_custom_msg"));
    holder.line = (ImageView) messageView.findViewById(ResourceUtil.getIdentifier(activity,
        "id", "line"));
    holder.showTime = (TextView) messageView.findViewById(ResourceUtil.getIdentifier(
        activity, "id", "show_time"));
    holder.firstNewMessageNotify = (TextView) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "first_new_msg_notify"));
    holder.sendState = messageView.findViewById(ResourceUtil.getIdentifier(activity, "id",
        "send_state"));
    if (sendStateClickListener != null) {
      holder.sendState.setOnClickListener(sendStateClickListener);
    }

    holder.receiveState = messageView.findViewById(ResourceUtil.getIdentifier(activity,
        "id", "receive_state"));
    if (receiveStateClickListener != null) {
      holder.receiveState.setOnClickListener(receiveStateClickListener);
    }
    holder.msgUnreadCount = messageView.findViewById(ResourceUtil.getIdentifier(activity,
        "id", "msg_unread_count"));

    holder.leftAudioLayout = messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id", "left_audio_layout"));
    holder.rightAudioLayout = messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id", "right_audio_layout"));
    // While the audio layouts are still stubs these lookups can return null; bindAudioMessage
    // looks the children up again when it inflates the layout.
    holder.leftAudioTime = (TextView) holder.leftAudioLayout
        .findViewById(ResourceUtil
            .getIdentifier(activity, "id", "audio_left_time"));
    holder.rightAudioTime = (TextView) messageView.findViewById(ResourceUtil
        .getIdentifier(activity, "id", "audio_right_time"));
    holder.rightAudio = (FixedViewFlipper) messageView.findViewById(ResourceUtil
        .getIdentifier(activity, "id", "right_audio"));
    holder.downloadImageProgress = messageView.findViewById(ResourceUtil.getIdentifier(
        activity, "id", "download_image_progress"));
    holder.downloadAudioProgress = (ProgressBar) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "download_audio_progress"));
    holder.downloadAudioFail = (ImageView) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "download_audio_fail"));
    holder.downloadRightAudioProgress = (ProgressBar) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "download_right_audio_progress"));
    holder.downloadRightAudioFail = (ImageView) messageView
        .findViewById(ResourceUtil.getIdentifier(activity, "id",
            "download_right_audio_fail"));
    holder.sendStateProgress = messageView.findViewById(ResourceUtil.getIdentifier(activity,
        "id", "send_state_progress"));
    // The holder is the view's tag. Custom-type recycling in getView checks for a null tag to
    // decide whether to rebuild the view.
    messageView.setTag(holder);
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@PicPadding",
          "return inflateview id paddingLeft = "
              + holder.leftContentLayout.getPaddingLeft());
    }
    return messageView;
  }

  @Override
  public int getItemViewType(int position) {

    // Positions outside the list report type 0 instead of throwing.
    if(messages==null||position<0||position>=messages.size()){
      return 0;
    }
    YWMessage message = messages.get(position);
    int messageBodySubType = message.getSubType();
    // These subtypes go to customChatHelper when one exists. Without a helper, 66 and 17 still
    // reach the fragment check below, and the rest fall through to text.
    if (messageBodySubType == 66
        || messageBodySubType == 17
        || messageBodySubType == 56 || messageBodySubType == 57
        || messageBodySubType == -4) {
      if (customChatHelper != null) {
        return customChatHelper.getItemViewType(message);
      }
    } else if (messageBodySubType == 65) {
      // 模版卡片消息
      if (message instanceof TemplateMessage) {
        // Template messages map by template id to the types 1 to 10. An unknown id falls through
        // the checks below and ends as text.
        TemplateMessage notifyCard = (TemplateMessage) message;
        int tmpid = notifyCard.getTmpid();
        if (tmpid == 20002) {
          return VIEW_TYPE_TEMPLATE_ITEM;
        }
        if (tmpid == 20001) {
          return VIEW_TYPE_TEMPLATE_ITEM_WIDE;
        }
        if (tmpid == 20014) {
          return VIEW_TYPE_SHARE_CARD;
        }
        if (tmpid == 20013) {
          return VIEW_TYPE_ORDER_CARD;
        }
        if (tmpid == 20011) {
          return VIEW_TYPE_RICH_CARD_LARGE;
        }
        if (tmpid == 20010) {
          return VIEW_TYPE_RICH_CARD;
        }
        if (tmpid == 20012) {
          return VIEW_TYPE_PROMO_CARD;
        }
        if (tmpid == 20006) {
          return VIEW_TYPE_TEMPLATE_NEWS;
        }
        if (tmpid == 20003) {
          return VIEW_TYPE_TRIBE_NOTICE;
        }
      }
    } else if (messageBodySubType == 9) {
      return VIEW_TYPE_TEMPLATE_TEXT;
    }


    if (messageBodySubType == 66
        || messageBodySubType == 17
        || messageBodySubType == 8) {
           // The fragment's custom type n must satisfy 0 <= n < getViewTypeCount() - 12. With 3
           // custom types, n from 0 to 2 becomes 12 to 14 and 3 throws. -1 means the message has
           // no custom type.
           int viewType = chattingFragment.getCustomViewType(message);
           if (viewType != -1) {
             if(viewType >= getViewTypeCount()-CUSTOM_VIEW_TYPE_OFFSET){
               throw new RuntimeException("自定义viewType的值必须从0开始，依次+1递增，"
                       + "且自定义viewType的个数必须等于typeCount！\n请参考DEMO的ChattingOperationCustomSample文件中的自定义消息view的示例代码"
                       +"并认真阅读示例代码中的注释!");
             }
             return CUSTOM_VIEW_TYPE_OFFSET+viewType;
           }
           // Messages other than locations get the headless row when the fragment offers a
           // headless view for them.
           if (messageBodySubType != 8
                   && chattingFragment.getCustomViewWithoutHead(chattingFragment, message, conversation) != null) {
             return VIEW_TYPE_CUSTOM_LEFT;
           }
    }
    return VIEW_TYPE_TEXT;
  }

  /**
   * Twelve built-in types plus the helper's count, or the fragment's count when there is no
   * helper. ListView needs every value from getItemViewType to be below this number.
   */
  @Override
  public int getViewTypeCount() {
    if (customChatHelper != null) {
      return CUSTOM_VIEW_TYPE_OFFSET + customChatHelper.getViewTypeCount();
    }
    return CUSTOM_VIEW_TYPE_OFFSET + chattingFragment.getCustomViewTypeCount();
  }

  /**
   * Each call cancels the load runnable and posts it again 1000 ms later, so queued loads run only
   * after a second with no binding; continuous scrolling keeps putting them off.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // 列表刷新期间推迟异步加载任务
    mainHandler.removeCallbacks(loadTaskRunnable);
    mainHandler.postDelayed(loadTaskRunnable, 1000);
    int viewType = getItemViewType(position);
    // Custom types 12 and above are folded into the text row: they use the ordinary layout, and
    // bindItemView receives the unfolded viewType so it can work out the custom offset.
    int type = viewType >= CUSTOM_VIEW_TYPE_OFFSET ? VIEW_TYPE_TEXT : viewType;
    boolean result = true;
    if (convertView == null) {
      switch (type) {
        case VIEW_TYPE_TEXT:
          convertView = createMessageView();
          break;
        case VIEW_TYPE_TEMPLATE_ITEM:
        case VIEW_TYPE_TEMPLATE_ITEM_WIDE:
          convertView = templateMessageLoader.createView();
          break;
        case VIEW_TYPE_SHARE_CARD:
          convertView = flexGridAdapter.createView();
          break;
        case VIEW_TYPE_ORDER_CARD:
          convertView = cloudAdapter.createItemView();
          break;
        case VIEW_TYPE_RICH_CARD:
        case VIEW_TYPE_RICH_CARD_LARGE:
        case VIEW_TYPE_PROMO_CARD:
          convertView = imageTextAdapter.createItemView();
          break;
        case VIEW_TYPE_TRIBE_NOTICE:
          convertView = templateTextAdapter.createView();
          break;
        case VIEW_TYPE_TEMPLATE_NEWS:
          convertView = audioViewManager.createItemView();
          break;
        case VIEW_TYPE_TEMPLATE_TEXT:
          convertView = goodsInfoAdapter.createView();
          break;
        case VIEW_TYPE_CUSTOM_LEFT:
          convertView = createCustomWithoutHeadView();
          break;
        default:
          break;
      }
      // Helper custom types replace whatever view the switch created.
      if (customChatHelper != null && customChatHelper.isCustomViewType(type)) {
        convertView = customChatHelper.createView(type);
      }
    } else {
      // For helper types, a recycled view with no tag is rebuilt through the helper.
      if (convertView.getTag() == null && customChatHelper != null
          && customChatHelper.isCustomViewType(type)) {
        convertView = customChatHelper.createView(type);
      }
    }

    switch (type) {
      case VIEW_TYPE_TEXT:
        bindItemView(convertView, position, viewType);
        break;
      case VIEW_TYPE_TEMPLATE_ITEM:
      case VIEW_TYPE_TEMPLATE_ITEM_WIDE:
        templateMessageLoader.bindView(convertView, position, chatImageLoader);
        break;
      case VIEW_TYPE_SHARE_CARD:
        result = flexGridAdapter.bindView(convertView, position, chatImageLoader);
        break;
      case VIEW_TYPE_ORDER_CARD:
        result = cloudAdapter.bindItem(convertView, position, chatImageLoader);
        break;
      case VIEW_TYPE_RICH_CARD:
      case VIEW_TYPE_RICH_CARD_LARGE:
      case VIEW_TYPE_PROMO_CARD:
        result = imageTextAdapter.bindItem(convertView, position, chatImageLoader);
        break;
      case VIEW_TYPE_TRIBE_NOTICE:
        templateTextAdapter.bindView(convertView, position, 20003, chatImageLoader);
        break;
      case VIEW_TYPE_TEMPLATE_NEWS:
        audioViewManager.bindTemplateMessage(convertView, position, chatImageLoader);
        break;
      case VIEW_TYPE_TEMPLATE_TEXT:
        goodsInfoAdapter.bindView(convertView, position);
        break;
      case VIEW_TYPE_CUSTOM_LEFT:
        bindCustomWithoutHeadView(convertView, position);
        break;
      default:
        break;
    }
    if (customChatHelper != null && customChatHelper.isCustomViewType(type)) {
      customChatHelper.bindView(convertView, position, chatImageLoader, type);
    }
    // A manager returning false gets a blank View back instead of the bound row.
    if (result) {
      return convertView;
    } else
      return new View(activity);
  }

  /**
   * Hides every part first, because rows are recycled across message kinds. It then shows the time
   * header, picks the side by author id and binds the message; the fragment's left or right
   * content hook runs last so it sees the finished row. A null author leaves only the header.
   */
  private void bindItemView(final View messageView, int position, int viewType) {
    Object tag = messageView.getTag();
    if (!(tag instanceof MessageViewHolder))
      return;
    MessageViewHolder holder = (MessageViewHolder) tag;

    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@PicPadding",
          "handleSimpleView paddingLeft = "
              + holder.leftContentLayout.getPaddingLeft());
    }
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@PicPadding",
          "after setBackgroundResource paddingLeft = "
              + holder.leftContentLayout.getPaddingLeft());
    }
    boolean isReceivedMsg = true;
    holder.leftContentLayout.setVisibility(View.GONE);
    holder.rightContentLayout.setVisibility(View.GONE);
    holder.line.setVisibility(View.GONE);
    holder.showTime.setVisibility(View.GONE);
    holder.sendState.setVisibility(View.GONE);
    holder.leftHead.setVisibility(View.GONE);
    holder.rightHead.setVisibility(View.GONE);
    holder.leftName.setVisibility(View.GONE);
    if (holder.downloadAudioProgress != null)
      holder.downloadAudioProgress.setVisibility(View.GONE);
    if (holder.downloadRightAudioProgress != null)
      holder.downloadRightAudioProgress.setVisibility(View.GONE);
    holder.audioUnread.setVisibility(View.GONE);
    if (holder.leftAudioNotPlaying != null) {
      holder.leftAudioNotPlaying.setVisibility(View.GONE);
    }
    holder.sysMsg.setVisibility(View.GONE);
    if (holder.leftAudio != null) {
      holder.leftAudio.setVisibility(View.GONE);
    }
    holder.downloadImageProgress.setVisibility(View.GONE);
    holder.receiveState.setVisibility(View.GONE);
    // Bounds are checked after the reset, so an out-of-range call leaves a blank row.
    if (messages == null || position >= messages.size()) {
      return;
    }
    YWMessage message = messages.get(position);
    if (message == null) {
      return;
    }

    //每条消息应自带的时间展示
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@PicPadding",
                "before showMsgTime paddingLeft = "
                        + holder.leftContentLayout.getPaddingLeft());
    }
    showMessageTime(position, holder, holder.showTime, holder.line);
    if (ChannelConfig.debug) {
      DiagnosticLog.debug(LOG_TAG + "@PicPadding",
                "after showMsgTime paddingLeft = "
                        + holder.leftContentLayout.getPaddingLeft());
    }

    String authorUserId = message.getAuthorUserId();
    if (authorUserId != null) {
      // Any author id other than the current user's is drawn on the left.
      if (!TextUtils.equals(authorUserId, currentUserId)) {
        isReceivedMsg = true;
        bindMessageView(holder, message, false, position, viewType);
      } else {
        isReceivedMsg = false;
        bindMessageView(holder, message, true, position, viewType);
      }
    }

    // New list layout params on each bind give the row full width and content height.
    messageView.setLayoutParams(new AbsListView.LayoutParams(
        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    messageView.setVisibility(View.VISIBLE);


    //显示消息
    if (authorUserId != null && chattingFragment != null) {
      if (isReceivedMsg) {
        RelativeLayout rlayout= holder.leftContentLayout;
        chattingFragment.onBindLeftContent(message, rlayout, chattingFragment, conversation);

      } else {
        RelativeLayout rlayout= holder.rightContentLayout;
        chattingFragment.onBindRightContent(message, rlayout, chattingFragment, conversation);
      }
    }

  }

  /**
   * 显示消息时间以及第一条新消息的提示
   */
  private void showMessageTime(final int position, MessageViewHolder holder,
                               TextView showTime, ImageView line) {
    // Shows the time header and places the first-new-message marker. The marker's row is the one
    // at size minus the fragment's new-message count; that message is remembered in lastMessage so
    // later binds put the marker on the same message.
    YWMessage message = messages.get(position);
    int readFrom = 0;
    if(chattingFragment instanceof ChattingFragment){
      readFrom = ((ChattingFragment)chattingFragment).getNewMessageCount();
    }
    // Example: 20 messages with 3 new gives position 17. A count of 0 never matches, because
    // positions stop at size - 1, and the count is reset to 0 after the first match so the
    // position is found only once.
    if (messages.size() - readFrom == position) {
      // 此处是添加一个显示在消息列表的中的第一条未读消息提示信息
      if (messages.size() > 0) {
        // 设置通知消息显示出来
        holder.firstNewMessageNotify.setVisibility(View.VISIBLE);
        ((ChattingFragment) chattingFragment)
            .setNewMessageCount(0);
        lastMessage = messages.get(position);
      }

    } else {
      // An empty visible time means no header for this row.
      String time = ((Message) message).getMessageTimeVisable();
      if (TextUtils.isEmpty(time)) {
        showTime.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        //针对显示不出时间的情况，保留时间显示区的占位
        if (position == 0) {
          //隐藏时间
          showTime.setVisibility(View.INVISIBLE);
          //压缩时间显示区height至0
          RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(showTime.getLayoutParams());
          layoutParams.height=0;
          layoutParams.bottomMargin=(int)(density*20);
          layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
          showTime.setLayoutParams(layoutParams);
        }
      } else {
        line.setVisibility(View.VISIBLE);
        showTime.setVisibility(View.VISIBLE);
        showTime.setText(time);
        // The first row gets 20 dp above its time. Other rows get no top margin and 20 dp below.
        if (position == 0) {
          RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(showTime.getLayoutParams());
          relativeLayout.topMargin = (int)(density*20);
          relativeLayout.bottomMargin = (int)(density*20);
          relativeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
          showTime.setLayoutParams(relativeLayout);
        } else {
          RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(showTime.getLayoutParams());
          relativeLayout.topMargin = 0;
          relativeLayout.bottomMargin = (int)(density*20);
          relativeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
          showTime.setLayoutParams(relativeLayout);
        }
      }

    }

    // The marker row places its time 10 dp below the marker, or an invisible zero-height time when
    // there is none. Row 0 also gets 20 dp above the marker.
    if (messages.get(position).equals(lastMessage)) {
      holder.firstNewMessageNotify.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
          showTime.getLayoutParams());
      RelativeLayout.LayoutParams firstNewMessageNotifyLayout = new RelativeLayout.LayoutParams(holder.firstNewMessageNotify.getLayoutParams());
      firstNewMessageNotifyLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
      relativeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
      String time=((Message) message).getMessageTimeVisable();
      if (!TextUtils.isEmpty(time)) {
        showTime.setVisibility(View.VISIBLE);
        showTime.setText(time);
        relativeLayout.addRule(RelativeLayout.BELOW, holder.firstNewMessageNotify.getId());
        relativeLayout.topMargin=(int)(density*10);
        relativeLayout.bottomMargin=(int)(density*20);
        if(position==0){
          firstNewMessageNotifyLayout.topMargin=(int)(density*20);
        }
          showTime.setLayoutParams(relativeLayout);
          holder.firstNewMessageNotify
                  .setLayoutParams(firstNewMessageNotifyLayout);

      }else{
        showTime.setVisibility(View.INVISIBLE);
        relativeLayout.addRule(RelativeLayout.BELOW, holder.firstNewMessageNotify.getId());
        relativeLayout.height=0;
        firstNewMessageNotifyLayout.bottomMargin=(int)(density*20);
        if(position==0){
          firstNewMessageNotifyLayout.topMargin=(int)(density*20);
        }
          showTime.setLayoutParams(relativeLayout);
          holder.firstNewMessageNotify
                  .setLayoutParams(firstNewMessageNotifyLayout);
      }
    } else {
      holder.firstNewMessageNotify.setVisibility(View.GONE);
    }
    // The divider line is hidden at the end, whatever the branches above set.
    line.setVisibility(View.GONE);
  }

  /**
   * Tapping the clip that is playing stops it. Any other tap stops the current clip and plays this
   * one from its local file. It marks the clip heard and saves that, notes whether it was unheard
   * and from someone else so completion can move on, honours the earpiece preference and queues a
   * read receipt in person-to-person chats.
   */
  public void playAudio(YWMessage message, final View messageView,
      int position) {
    if (currentAudioMessage == message && audioPlayer.isPlaying()) {
      stopAudio();
      return;
    } else {
      stopAudio();
      currentAudioMessage = message;
    }

    YWAudioMessageBody audioMessage = (YWAudioMessageBody) message
        .getMessageBody();
    String authorUserId = message.getAuthorUserId();
    // Only an unheard clip from another user allows moving on after completion; own or
    // already-heard clips stop the chain.
    if(audioMessage.getHasRead() != ReadState.read
        && authorUserId != null && !TextUtils.equals(authorUserId, currentUserId)){
      hasUnreadAudio = true;// current message has not been listened and is not self
    } else {
      hasUnreadAudio = false;
    }
    if (audioMessage.getHasRead() != ReadState.read) {
      audioMessage.setHasRead(ReadState.read);
      conversation.getMessageLoader().updateMessage(message);

      // The badge is found by id in the row, inflating its stub first so it can be hidden.
      View audioUnread = messageView.findViewById(ResourceUtil.getIdentifier(activity, "id",
          "audio_unread"));
      if (audioUnread instanceof ViewStub) {
        ViewStub statusViewStub = (ViewStub) audioUnread;
        audioUnread = statusViewStub.inflate();
      }
      if (audioUnread != null) {
        audioUnread.setVisibility(View.GONE);
      }
    }
    currentAudioPosition = position;
    String audioPath = audioPlayPath(message.getMessageBody().getContent());

    int type = AudioPlayer.MODE_SPEAKER;
    if (PreferenceUtils.getBoolean(activity, "earpiece_mode")) {
      type = AudioPlayer.MODE_EARPIECE;
    }

    audioPlayer.setStreamMode(type);
    // Auto-play is switched off before playback starts; onCompletion switches it back on.
    setAutoPlay(false);
    audioPlayer.prepare(activity,
        chattingFragment.getAudioPlayConfig(chattingFragment, message));
    audioPlayer.play(audioPath);
    // Receipts are sent only for other users' unheard messages, at once through syncReadStatus.
    if(needReadStatus() && message.getMsgReadStatus() == 0){
        if(!TextUtils.equals(authorUserId, currentUserId)){//别人发的消息未播放过
            pendingReadMessages.add(message);
            syncReadStatus();
        }
    }

    updateAudioState(message, messageView);
  }

  /**
   * Finds the animation and idle icon by id on the side that matches the author, then applies the
   * playing state. The view must be the row that shows this message.
   */
  private void updateAudioState(YWMessage message, View messageView) {
    if (message == null || messageView == null) {
      return;
    }
    ViewFlipper audioFlipper;
    ImageView audioNotPlaying;
    if (TextUtils.equals(message.getAuthorUserId(), currentUserId)) {
      audioFlipper = (ViewFlipper) messageView.findViewById(ResourceUtil
          .getIdentifier(activity, "id", "right_audio"));
      audioNotPlaying = (ImageView) messageView.findViewById(ResourceUtil
          .getIdentifier(activity, "id", "right_audio_notplaying"));
    } else {
      audioFlipper = (ViewFlipper) messageView.findViewById(ResourceUtil
          .getIdentifier(activity, "id", "left_audio"));
      audioNotPlaying = (ImageView) messageView.findViewById(ResourceUtil
          .getIdentifier(activity, "id", "left_audio_notplaying"));
    }

    applyAudioState(message, audioFlipper, audioNotPlaying);
  }

  /**
   * Only the row whose message equals currentAudioMessage animates. Every other row shows its
   * first frame, stopped and hidden, with the idle icon visible.
   */
  private void applyAudioState(YWMessage message, ViewFlipper audioFlipper,
      ImageView audioNotPlaying) {
    if (message == null || audioFlipper == null || audioNotPlaying == null) {
      return;
    }
    if (message.equals(currentAudioMessage)) {
      audioFlipper.setVisibility(View.VISIBLE);
      audioFlipper.setDisplayedChild(0);
      audioFlipper.startFlipping();
      audioNotPlaying.setVisibility(View.GONE);
    } else {
      audioFlipper.setDisplayedChild(0);
      audioFlipper.stopFlipping();
      audioFlipper.setVisibility(View.GONE);
      audioNotPlaying.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The file a clip is played from: remote content from FILE_DIR/md5FileName(content), the same
   * rule checkAudioFile uses to test for the file; content already under FILE_DIR as it is.
   */
  private static String audioPlayPath(String audioData) {
    if (!TextUtils.isEmpty(audioData) && !audioData.startsWith(MediaPaths.FILE_DIR)) {
      String audioName = ChannelUtil.md5FileName(audioData);
      StringBuilder sb = new StringBuilder();
      sb.append(MediaPaths.FILE_DIR).append(File.separator).append(audioName);
      return sb.toString();
    }
    return audioData;
  }

  /**
   * 播放语音之前检查语音是否下载成功后的处理
   */
  private void checkAudioFile(YWMessage message){
    // Checks only successful downloads. The file path follows the same rule as audioPlayPath. A
    // missing file sets the state back to init in memory and starts an AudioDownloadTask unless
    // one is already running for that content.
    if (message == null
            || !(message.getMessageBody() instanceof YWAudioMessageBody)) {
      return;
    }
    //如果语音未下载成功，则不走之后分支
    if (((YWAudioMessageBody)message.getMessageBody()).getDownloadState()
            != DownloadState.success){
      return;
    }

    String audioData = message.getMessageBody().getContent();
    if (!TextUtils.isEmpty(audioData) && !audioData.startsWith(MediaPaths.FILE_DIR)) {
      String audioName = ChannelUtil.md5FileName(audioData);
      StringBuilder sb = new StringBuilder();
      sb.append(MediaPaths.FILE_DIR).append(File.separator).append(audioName);
      File playCache = new File(sb.toString());
      if(!playCache.exists()){
        //状态为已下载但文件已不存在，重新下载
        ((YWAudioMessageBody)message.getMessageBody()).setHasDownload(DownloadState.init);
        if(!AudioDownloadTask.isDownloading(audioData)){
          AudioDownloadTask task = new AudioDownloadTask(this,(Message)message);
          task.execute(new String[]{audioData});
        }
      }
    }
  }

  /**
   * Stops the player and the audio manager's playback. The list is redrawn only when a clip was
   * current, so the icons go back to idle.
   */
  public void stopAudio() {
    if (audioPlayer != null && audioPlayer.isPlaying()) {
      audioPlayer.stop();
    }
    if(audioViewManager != null){
      audioViewManager.stopPlayback();
    }
    if (currentAudioMessage != null) {
      currentAudioMessage = null;
      notifyDataSetChanged();
    }

  }

  /**
   * Turns auto-play back on, stops the finished clip and plays the next unheard clip if there is
   * one; otherwise the completion sound plays. The sound player is created on first need, and if
   * creation throws it stays null and is tried again next time.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    setAutoPlay(true);
    stopAudio();
    if (!playNextUnreadAudio()) {
      if (completionPlayer == null && activity != null) {
        try {
          completionPlayer = MediaPlayer.create(activity, ResourceUtil
              .getIdentifier(activity, "raw", "aliwx_play_completed"));
        } catch (Throwable e) {
          completionPlayer = null;
        }
      }
      if (completionPlayer != null) {
        completionPlayer.setLooping(false);
        completionPlayer.start();
      }
    }
  }

  /**
   * Matches the constructor: it frees the player, recycles the emotion cache and unregisters the
   * receiver. Broadcasts after this no longer reach the rows.
   */
  public void release() {
    if (audioPlayer != null) {
      audioPlayer.release();
    }
    if (emotionParser != null) {
      emotionParser.recycle();
    }

    LocalBroadcastManager.getInstance(activity).unregisterReceiver(
        progressReceiver);
  }

  public boolean isAudioPlaying() {
    if (audioPlayer != null) {
      return audioPlayer.isPlaying();
    }
    return false;
  }

  /**
   * Looks forward for the first audio message from another user that is unheard and fully
   * downloaded. Header rows shift child indexes. The list scrolls when the target is past
   * firstVisible + visibleCount - 3: with first 10 and 8 visible the limit is 15, so index 16
   * scrolls.
   */
  private boolean playNextUnreadAudio() {
    if (hasUnreadAudio == false) {
      return false;
    }
    int count = getCount();
    YWMessage message;
    for (int i = currentAudioPosition + 1; i < count; i++) {
      message = messages.get(i);
      int subType = message.getSubType();
      String authorUserId = message.getAuthorUserId();
      if (subType == 2
          && authorUserId != null
          && !TextUtils.equals(authorUserId, currentUserId)
          && ((YWAudioMessageBody) message.getMessageBody()).getHasRead() != ReadState.read
          && ((YWFileMessageBody) message.getMessageBody())
              .getDownloadState() == DownloadState.success) {
        int childIndex = i + listView.getHeaderViewsCount();
        if (childIndex > listView.getFirstVisiblePosition()
            + visibleCount - 3) {
          listView.setSelection(childIndex);
        }
        // getChildAt takes an index among the attached children, so the first visible position is
        // subtracted; a row that is not attached gives null.
        View childView = listView.getChildAt(childIndex
            - listView.getFirstVisiblePosition());
        // 不可见时先记录下来，等列表刷新后再更新状态
        if (childView != null) {
          playAudio(message, childView, i);
        } else {
          // An off-screen row is played from its cached file without a view. pendingAutoPlay
          // lets bindAudioMessage mark it read once the row is bound.
          pendingAutoPlay = true;
          currentAudioPosition = i;
          currentAudioMessage = message;
          setAutoPlay(false);
          audioPlayer.prepare(activity,
              chattingFragment.getAudioPlayConfig(chattingFragment,
                  message));
          audioPlayer.play(audioPlayPath(message.getMessageBody().getContent()));
        }
        return true;
      }
    }
    return false;
  }

  /**
   * 在此处执行url到网络图片的替换
   */
  private void replaceUrlWithImage(TextView textView, boolean isReceivedMsg,
      boolean fromSelf, YWMessage message) {
    // Works only on spanned text. Each http or https URLSpan gets a UrlClickSpan. A cached card
    // bitmap, keyed by appendSelfFlag of the URL and side, replaces the link with an ImageSpan on
    // a line of its own; missing bitmaps are queued for loadUrlImages.
    CharSequence sequence = textView.getText();
    if (!(sequence instanceof Spannable)) {
      return;
    }
    final int end = sequence.length();
    SpannableStringBuilder builder = new SpannableStringBuilder(
        textView.getText());
    URLSpan[] points = builder.getSpans(0, end, URLSpan.class);
    if (points.length == 0) {
      return;
    }
    for (URLSpan span : points) {
      String url = span.getURL();
      // 在链接位置插入可点击的自定义span
      if (url.contains("http:") || url.contains("https:")) {
        int spanEnd = builder.getSpanEnd(span);
        int spanStart = builder.getSpanStart(span);
        if (spanEnd != -1 && spanStart != -1) {
          builder.setSpan(new UrlClickSpan(url, isReceivedMsg, message),
              spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
      }
      if (!TextUtils.isEmpty(url)) {
        Bitmap iconBitmap = bitmapCache.getBitmap(AppInitializer
            .appendSelfFlag(url, fromSelf));
        if (iconBitmap == null) {
          pendingUrlImages.add(AppInitializer.appendSelfFlag(url, fromSelf));
        } else {
          ImageSpan imageSpan = new ImageSpan(activity, iconBitmap);
          // 图片前后各插入换行,使图片独占一行
          int spanStart = builder.getSpanStart(span);
          if (spanStart != -1 && spanStart != 0) {
            builder.insert(spanStart, "\n");
          }
          int spanEnd = builder.getSpanEnd(span);
          if (spanEnd != -1 && spanEnd != builder.length()) {
            builder.insert(spanEnd, "\n");
          }
          // The span ends are read again after each insert, because the newlines move them.
          int start = builder.getSpanStart(span);
          int end2 = builder.getSpanEnd(span);
          if (start != -1 && end2 != -1) {
            builder.setSpan(imageSpan, start, end2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          }
        }
      }
    }
    textView.setText(builder);
  }

  /**
   * 为整段链接文本设置点击span,并在有缓存时替换为图片
   */
  private void attachLinkSpan(TextView textView, boolean isReceivedMsg,
      boolean fromSelf, String url, YWMessage message) {
    // Treats the whole text as the link, so the spans cover 0 to url.length(). The text is
    // replaced only when the url is not empty.
    SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
    if (url.contains("http:") || url.contains("https:")) {
      builder.setSpan(new UrlClickSpan(url, isReceivedMsg, message),
          0, url.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    if (!TextUtils.isEmpty(url)) {
      Bitmap iconBitmap = bitmapCache.getBitmap(AppInitializer
          .appendSelfFlag(url, fromSelf));
      if (iconBitmap == null) {
        pendingUrlImages.add(AppInitializer.appendSelfFlag(url, fromSelf));
      } else {
        ImageSpan imageSpan = new ImageSpan(activity, iconBitmap);
        builder.setSpan(imageSpan, 0, url.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
      textView.setText(builder);
    }
  }


  /**
   * Synchronized so a write from one thread is seen by a read on another.
   */
  private synchronized boolean isAutoPlay() {
    return autoPlayEnabled;
  }

  private synchronized void setAutoPlay(boolean auto) {
    autoPlayEnabled = auto;
  }

  /**
   * Also passes the count to the emotion cache, so both use the same visible window.
   */
  public void setVisibleCount(int visibleCount) {
    this.visibleCount = visibleCount;
    emotionParser.setVisibleCount(visibleCount);
  }

  public AudioPlayer getAudioPlayer() {
    return audioPlayer;
  }

  /**
   * The headless row is just the inflated container; the fragment's view is put into it on each
   * bind.
   */
  private View createCustomWithoutHeadView() {
    RelativeLayout typeAContainer = (RelativeLayout) View.inflate(
        activity, ResourceUtil.getIdentifier(activity, "layout",
            "aliwx_custom_item_without_head"), null);
    return typeAContainer;
  }

  /**
   * The listeners are attached before the null check, so the row reacts to clicks even when the
   * fragment gives no view. Otherwise the container's children are replaced by the fragment's view
   * on every bind.
   */
  private void bindCustomWithoutHeadView(View messageView, int position) {
    if (messages == null || messages.size() <= position) {
      return;
    }
    final YWMessage message = messages.get(position);
    View contentView = chattingFragment.getCustomViewWithoutHead(
        chattingFragment, message, conversation);
    RelativeLayout typeAContainer=(RelativeLayout) messageView;
    typeAContainer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        chattingFragment.onCustomMessageClick(chattingFragment, message);
      }
    });

    typeAContainer.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        chattingFragment.onCustomMessageLongClick(chattingFragment, message);
        return true;
      }
    });
    if (contentView == null) {
      DiagnosticLog.debug(LOG_TAG + "@custom",
          "handleCustomWithoutHeadView(), mfragment.getCustomMessageViewWithoutHead==null ! ");
      return;
    }
    typeAContainer.removeAllViews();
    typeAContainer.addView(contentView);
  }

  /**
   * 是否需要获取未读数
   */
  private boolean needReadStatus() {
    // Read receipts apply only to person-to-person chats whose conversation id ImUtils.isPublic
    // rejects.
    if(conversation.getConversationType() == YWConversationType.P2P && !ImUtils.isPublic(conversation.getConversationId())){
      return true;
    }
    return false;
  }

  /**
   * 根据会话类型设置文本的最大宽度
   */
  private void applyMaxWidth(MessageViewHolder holder,
      YWMessage message, boolean fromSelf) {
    // Own text is 185 dp wide in tribes when it has an @ flag and 200 dp without one, and 185 dp
    // in person-to-person chats; received text is 200 dp. At density 2, 185 dp is 370 px. Own text
    // in other conversation types keeps the width it already had.
    if (fromSelf) {
      if (conversation.getConversationType() == YWConversationType.Tribe) {
        if (message.getAtFlag() > 0)
          holder.rightText.setMaxWidth((int) (185 * density));
        else
          holder.rightText.setMaxWidth((int) (200 * density));
      } else if(conversation.getConversationType() == YWConversationType.P2P){
        holder.rightText.setMaxWidth((int) (185 * density));
      }
    } else {
      holder.leftText.setMaxWidth((int) (200 * density));
    }
  }

  /**
   * Iterates over a copy of the keys rather than the map's own key set, and skips entries whose
   * view is null.
   */
  public void resumeGifs() {
    if (null == gifViewsByMessage) {
      return;
    }

    for (YWMessage message : new HashSet<YWMessage>(gifViewsByMessage.keySet())) {
      GifView gv = gifViewsByMessage.get(message);
      if (null != gv) {
        gv.startAnimation();
      }
    }
  }

  /**
   * Same copy and null handling as resumeGifs, stopping each animation instead.
   */
  public void pauseGifs() {
    if (null == gifViewsByMessage) {
      return;
    }

    for (YWMessage message : new HashSet<YWMessage>(gifViewsByMessage.keySet())) {
      GifView gv = gifViewsByMessage.get(message);
      if (null != gv) {
        gv.stopAnimation();
      }
    }
  }

  public void setFocusView(boolean focusView) {
  }

  /**
   * 针对超链接的处理，用于从该界面点击打开超链接
   */
  class UrlClickSpan extends ClickableSpan {
    /**
     * The link target, the sender side flag and the message it belongs to, passed on to the
     * fragment and the link handler.
     */
    private String url;
    private boolean fromSelf;
    private YWMessage message;

    public UrlClickSpan(String url, boolean fromSelf,YWMessage message) {
      this.url = url;
      this.fromSelf = fromSelf;
      this.message=message;
    }

    @Override
    public void onClick(View widget) {
      // Handlers run in order and stop at the first that accepts: the fragment callback, the
      // factory link handler, an item detail page when the ImUtils account check and item id
      // extraction both succeed, then any app that can view the URI. If nothing resolves the
      // intent, the click does nothing.
      if(chattingFragment.onUrlClick(message, url, chattingPresenter.getConversation()))
        return;// 先判断是否有外部callback处理
      if(linkHandler!=null){
        boolean flag=linkHandler.handleUrl(url,message, activity);
        if(flag){
          return;
        }
      }

      // 淘宝宝贝链接,解析出itemId后打开商品详情
      if (ImUtils.isTaobao(AccountManager.getInstance().getLongUserId())) {
        String itemId=GoodsCardLoader.initializer.extractItemId(url);
        if(!TextUtils.isEmpty(itemId)){
          if(TaobaoLauncher.openItemDetail(activity, "", itemId)){
            return;
          }
        }
      }

      // 其它链接
      Uri uri = Uri.parse(url);
      // 判断是否有能处理该链接的应用
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // Checking first avoids the ActivityNotFoundException that startActivity throws when no app
      // can handle the URI.
      if (PhotoPickerUtils.canResolveIntent(activity, intent)) {
        activity.startActivity(intent);
      }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      // 保持文本原有样式,不绘制默认的链接样式
    }
  }

  /**
   * References to the parts of a row. A field typed as View may hold a ViewStub until a binder
   * inflates it and stores the result, after which the same field holds the real view; the
   * instanceof ViewStub checks depend on this.
   */
  private class MessageViewHolder {
    // ListItem左右消息项的父容器，用于设置背景气泡等
    private RelativeLayout leftContentLayout;
    private RelativeLayout rightContentLayout;

    private WXNetworkImageView leftHead;
    private WXNetworkImageView rightHead;

    private TextView leftName;

    private ImageView line;
    private TextView showTime;
    private TextView firstNewMessageNotify;

    private TextView leftText;
    private TextView rightText;
    private View leftAudioLayout;
    private View rightAudioLayout;
    private FixedViewFlipper leftAudio;

    private FixedViewFlipper rightAudio;
    private View leftGif;
    private View rightGif;
    private View leftCustomMsg;
    private View centerCustomMsg;
    private View rightCustomMsg;
    private View sysMsg;
    private TextView sysMsgText;
    private View downloadImageProgress;
    private ProgressBar downloadAudioProgress;
    private View audioUnread;
    private ProgressBar downloadRightAudioProgress;
    private View sendStateProgress;
    private View rightImageProgress;

    private View sendState;
    private ImageView downloadAudioFail;
    private ImageView downloadRightAudioFail;
    private TextView leftAudioTime;
    private TextView rightAudioTime;
    private View receiveState;
    private View msgUnreadCount;
    private ImageView leftAudioNotPlaying;
    private ImageView rightAudioNotPlaying;
  }
}
