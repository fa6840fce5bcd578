/*
 * Static helpers for an Android messaging client: chat timestamp labels, polling intervals,
 * one-line message summaries, storage and screen checks, self/other markers on app keys, and
 * rendering text into drawables. The two time formatters build on toDayStartMillis, which finds
 * the start of a day at a fixed UTC+8 offset and compares the message time against it.
 * fetchPrefixRules picks a base URL from the environment, fetches JSON through ChannelClient and
 * flattens it into a map. Debug-only failures are reported through showToast, which posts to a
 * handler bound to the main looper. Static state is limited to that handler, the shared
 * SimpleDateFormat instances and the marker constants.
 */
package com.alibaba.mobileim.utility;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.message.profilecard.ProfileCardDecoder;
import com.alibaba.mobileim.channel.message.share.ShareMessageDecoder;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.ProfileCardMessage;
import com.alibaba.mobileim.lib.model.message.ShareMessage;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.model.network.NetworkStateHolder;
import com.alibaba.mobileim.lib.presenter.config.ConfigRepository;
import com.alibaba.tcms.env.EnvResolver;
import com.alibaba.tcms.env.YWEnvType;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInitializer {

    public static final String TAG = "t";
    private static final String DATE_KEY_FORMAT = "yyyyMMdd";
    /**
     * 时间常量（8小时）
     */
    private static final long TIMEZONE_OFFSET_MS = 8 * 3600 * 1000;

    private static final String TIME_OF_DAY_FORMAT = "HH:mm";
    private static final String MONTH_DAY_FORMAT = "MM月dd日";
    private static final String YEAR_MONTH_DAY_FORMAT = "yyyy年MM月dd日";

    private static String lastValue;

    /**
     * Marker suffixes added to an app key by appendSelfFlag; stripSelfFlags removes both, so a key
     * carries at most one of them after appendSelfFlag.
     */
    private static final String SELF_FLAG = "&!@#wxSelfFlag_SELF";

    private static final String OTHER_FLAG = "&!@#wxSelfFlag_OTHER";
    /**
     * Bound to the main looper, so showToast can be called from any thread and the Toast is still
     * created on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void showToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Formats with the default time zone, so the same instant can give different yyyyMMdd keys on
     * devices in different zones.
     */
    private static String formatDateKey(long timestamp) {
        Date lastmsgDate = new Date(timestamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_KEY_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(lastmsgDate);
    }

    /**
     * Shared formatter instances reused by every call; all use the default locale and time zone,
     * unlike the fixed UTC+8 day arithmetic in toDayStartMillis.
     */
    private static SimpleDateFormat timeOfDayFormat = new SimpleDateFormat(TIME_OF_DAY_FORMAT, Locale.getDefault());
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(MONTH_DAY_FORMAT, Locale.getDefault());
    private static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT, Locale.getDefault());

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    /**
     * 基于lastmessage设置消息的时间文本
     *
     * @return the text
     */
    public static String formatChatTime(long timestamp, long readTimeStamp) {
        // Stays empty when timestamp is zero or negative.
        String dateStr = "";
        if (timestamp > 0) {

            Date lastmsgDate = new Date(timestamp);

            long nowTimeStamp = readTimeStamp;
            long nowDayStamp = toDayStartMillis(nowTimeStamp);
            // Positive means the message is before the start of the reference day; for example a
            // message 3 hours before that start gives dayDiff of 3 hours and the label "昨天HH:mm".
            long dayDiff = nowDayStamp - timestamp;
            // Messages more than two days before the reference day, or a full day or more after
            // its start, get the month-day-time form instead of a relative label.
            if (dayDiff > DateUtils.DAY_IN_MILLIS * 2 || dayDiff <= -DateUtils.DAY_IN_MILLIS) {
                dateStr = AppInitializer.dateTimeFormat.format(new Date(timestamp));
            } else {
                dateStr = AppInitializer.timeFormat.format(lastmsgDate);
                // A message at or after the start of the reference day (dayDiff zero or negative,
                // but above minus one day) counts as today.
                if (dayDiff <= 0) {
                    dateStr = "今天" + dateStr;
                } else if (dayDiff <= DateUtils.DAY_IN_MILLIS) {
                    dateStr = "昨天" + dateStr;
                } else if (dayDiff <= 2 * DateUtils.DAY_IN_MILLIS) {
                    dateStr = "前天" + dateStr;
                }
            }
        }
        return dateStr;
    }

    /**
     * Shorter variant of formatChatTime: recent messages show a bare or prefixed clock time with
     * no "今天" label, older ones show a date only.
     */
    public static String formatTimeShort(long timestamp, long readTimeStamp) {
        String dateStr = "";
        if (timestamp > 0) {

            long nowTimeStamp = readTimeStamp;
            long nowDayStamp = toDayStartMillis(nowTimeStamp);
            long dayDiff = nowDayStamp - timestamp;
            if (dayDiff > DateUtils.DAY_IN_MILLIS * 2 || dayDiff <= -DateUtils.DAY_IN_MILLIS) {
                // Built from the current clock, not readTimeStamp; setting January and day 0 makes
                // the lenient calendar roll back to the last day of the previous December, keeping
                // the current time of day, which serves as the year threshold below.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                if (cal != null) {
                    cal.set(Calendar.DAY_OF_MONTH, 0);
                    cal.set(Calendar.MONTH, Calendar.JANUARY);
                    nowTimeStamp = cal.getTimeInMillis();
                }
                Date lastmsgDate = new Date(timestamp);
                // 同一年
                if (nowTimeStamp - timestamp < 0) {
                    dateStr = monthDayFormat.format(lastmsgDate);
                } else {
                    dateStr = yearMonthDayFormat.format(lastmsgDate);
                }
            } else {
                // Clock time is derived by arithmetic at UTC+8 rather than with a formatter; the
                // hour is not zero-padded, so 09:05 at UTC+8 prints "9:05".
                long delta = timestamp + TIMEZONE_OFFSET_MS;
                long hour = (delta % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS;

                long minute = (delta % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
                StringBuilder sb = new StringBuilder();
                sb.append(hour);
                sb.append(":");
                if (minute < 10) {
                    sb.append("0");
                    sb.append(minute);
                } else {
                    sb.append(minute);
                }
                dateStr = sb.toString();

                // Only earlier days get a prefix; a message from today returns the bare time.
                if (dayDiff > 0) {
                    if (dayDiff <= DateUtils.DAY_IN_MILLIS) {
                        dateStr = "昨天" + dateStr;
                    } else if (dayDiff <= 2 * DateUtils.DAY_IN_MILLIS) {
                        dateStr = "前天" + dateStr;
                    }
                }
            }
        }
        return dateStr;
    }


    /**
     * 基于网络状态送新数据时间间隔
     */
    public static long getUpdateInterval() {
        // Returns milliseconds: 10 minutes by default, 10 seconds on Wi-Fi, and Integer.MAX_VALUE
        // (about 24.8 days) when there is no connection.
        AppContext context = AppContext.getInstance();
        long interval = DateUtils.MINUTE_IN_MILLIS * 10;

        NetworkStateHolder networkStateHolder = context.getNetworkState();
        if (networkStateHolder.isCommuNull()) {
            interval = Integer.MAX_VALUE;
        } else if (networkStateHolder.isWifi()) {
            interval = DateUtils.SECOND_IN_MILLIS * 10;
        }
        return interval;
    }

    /**
     * 基于网络状态送新数据时间间隔
     */
    public static long getStatusInterval(boolean isHotChatting, ConfigRepository configRepository) {

        // Config values are read as seconds and multiplied by 1000 in int arithmetic before
        // widening; with no connection the interval is Integer.MAX_VALUE.
        AppContext context = AppContext.getInstance();
        NetworkStateHolder networkStateHolder = context.getNetworkState();
        long interval = Integer.MAX_VALUE;

        if (!networkStateHolder.isCommuNull()) {
            if (isHotChatting) {
                interval = configRepository.getInt(ChannelConfig.getContext(), "StatusInChattingDlgInterval") * 1000;
            } else {
                interval = configRepository.getInt(ChannelConfig.getContext(), "StatusInMsgListInterval") * 1000;
            }
        }
        return interval;
    }

    /**
     * Returns the start of the day containing timestamp at fixed UTC+8: timestamp 0 gives delta
     * 28,800,000, hour 8, minute 0, second 0, and result -28,800,000, which is midnight UTC+8 of
     * that day.
     */
    private static long toDayStartMillis(long timestamp) {

        long delta = timestamp + TIMEZONE_OFFSET_MS;
        long hour = (delta % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS;
        long minute = (delta % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
        long second = (delta % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS;

        // The millisecond remainder within the second is not subtracted, so timestamp 1,500
        // returns -28,799,500 rather than -28,800,000.
        delta = delta - hour * DateUtils.HOUR_IN_MILLIS - minute * DateUtils.MINUTE_IN_MILLIS - second * DateUtils.SECOND_IN_MILLIS
                - TIMEZONE_OFFSET_MS;
        return delta;
    }


    /**
     * 检查目标hashset,大于指定值,清理
     *
     * @param set     the set
     * @param maxSize the max size
     */
    public static void trimSet(Set set, int maxSize) {
        // Null sets and sets already at or below maxSize are left unchanged.
        if (set != null) {
            if (set.size() > maxSize) {
                // Removes the first (size - maxSize) elements in the set's iteration order; a set
                // of 12 with maxSize 10 loses the first 2 it yields. They are collected first and
                // removed afterwards, so the set is not changed during iteration.
                int num = set.size() - maxSize;
                Object[] objs = new Object[num];
                int index = 0;
                for (Object obj : set) {
                    if (index >= objs.length) {
                        break;
                    }
                    objs[index] = obj;
                    index++;
                }
                for (Object obj : objs) {
                    set.remove(obj);
                }
            }
        }
    }

    /**
     * 更新消息摘要
     *
     * @param message  the message
     * @param fromUser the current user id
     */
    public static String getMessageSummary(YWMessage message, String fromUser, YWConversationType conversationType) {
        String summary = "";
        // A null message yields an empty summary rather than an exception.
        if (null == message) {
            return summary;
        }
        int msgType = message.getSubType();
        // These subtypes use the body's own summary; the next branches map other subtypes to fixed
        // bracketed labels.
        if (msgType == 0 || msgType == -1 || msgType == 66 || msgType == 17) {
            summary = message.getMessageBody().getSummary();
        } else if (msgType == 1
                || msgType == 6
                || msgType == 4) {
            summary = "[图片]";
        } else if (msgType == 2) {
            summary = "[语音]";
        } else if (msgType == 8) {
            summary = "[位置]";
        } else if (msgType == 9) {
            summary = "[宝贝信息]";
        } else if (msgType == 56) {
            summary = "[订单信息]";
        } else if (msgType == 20) {
            summary = "[贺卡]";
        } else if (msgType == 65) {
            // Falls back from the template summary to its title, then back to the original summary
            // if both are empty; a message that is not a TemplateMessage keeps the empty summary.
            if (message instanceof TemplateMessage) {
                TemplateMessage templateMsg = (TemplateMessage) message;
                String templateSummary = templateMsg.getSummary();
                summary = templateSummary;
                if (TextUtils.isEmpty(summary)) {
                    summary = templateMsg.getTitle();
                    if (TextUtils.isEmpty(summary)) {
                        summary = templateSummary;
                    }
                }
            }
        } else if (msgType == 52) {
            // When the message is not already a ProfileCardMessage, a fresh one is filled by
            // decoding the raw body content.
            ProfileCardMessage profileCard = new ProfileCardMessage();
            if (message instanceof ProfileCardMessage) {
                profileCard = (ProfileCardMessage) message;
            } else {
                profileCard.setContent(message.getMessageBody().getContent());
                ProfileCardDecoder decoder = new ProfileCardDecoder(profileCard);
                decoder.decode(message.getMessageBody().getContent());
            }
            String showName = "";
            // Profile type 1 shows the card's display name; every other type shows the short form
            // of the card's user id.
            if (profileCard.getProfileType() == 1) {
                showName = profileCard.getProfileCardShowName();
            } else {
                showName = ImUtils.getShortUserId(profileCard.getProfileCardUserId());
            }
            // Outgoing cards (author equals fromUser) use the "你向…推荐" phrasing; in a tribe the
            // card user id is shown instead of showName. Incoming cards name the author, falling
            // back to the short author id when the name is empty.
            if (TextUtils.equals(message.getAuthorUserId(), fromUser)) {
                //你向谁推荐xx
                if (conversationType == YWConversationType.Tribe) {
                    summary = String.format("你向该群推荐了%1$s", ImUtils.getShortUserId(profileCard.getProfileCardUserId()));
                } else {
                    summary = String.format("你向%1$s推荐了%2$s", ImUtils.getShortUserId(message.getConversationId()), showName);
                }
            } else {
                //xx向你推荐了XX
                String authorName = message.getAuthorUserName();
                summary = String.format("%1$s向你推荐了%2$s", TextUtils.isEmpty(authorName) ? ImUtils.getShortUserId(message.getAuthorUserId()) : authorName, showName);
            }

        } else if (msgType == 55) {
            // Same decode-if-needed pattern as the profile card branch, using ShareMessageDecoder.
            ShareMessage shareMessage = new ShareMessage();
            if (message instanceof ShareMessage) {
                shareMessage = (ShareMessage) message;
            } else {
                shareMessage.setContent(message.getMessageBody().getContent());
                com.alibaba.mobileim.channel.message.share.ShareMessageDecoder shareMessageDecoder = new ShareMessageDecoder(shareMessage);
                shareMessageDecoder.decode(message.getMessageBody().getContent());

            }
            long snsID = shareMessage.getSnsId();
            long feedID = shareMessage.getFeedId();
            // The "[微淘]" prefix is added only when both ids are non-zero; the text or title is
            // then appended to whatever summary holds.
            if (snsID != 0 && feedID != 0) {
                summary = "[微淘]";
            }
            int shareMsgSubtype = shareMessage.getShareMsgSubtype();
            if (shareMsgSubtype == 9) {
                summary += shareMessage.getText();
            } else if (shareMsgSubtype == 10) {
                summary += shareMessage.getTitle();
            } else if (shareMsgSubtype == 11) {
                summary += shareMessage.getTitle();
            } else {
                summary = "您的软件版本较老，不支持对方发送的消息，请升级后查看该消息。";
            }

        } else if (msgType == -4) {
            // The body is JSON holding drawed_num and has_drawable_ticket; the four true/false
            // combinations give four texts, for example drawed_num 2 with a ticket gives
            // "已领2张优惠券,有新优惠券可领!".
            String redEnvelopeBody = message.getMessageBody().getContent();
            StringBuilder builder = new StringBuilder();
            try {
                JSONObject redEnvelopeJson = new JSONObject(redEnvelopeBody);
                Integer drawedNum = redEnvelopeJson.getInt("drawed_num");
                boolean hasDrawablePacket = redEnvelopeJson.getBoolean("has_drawable_ticket");
                if (drawedNum > 0 && hasDrawablePacket) {
                    builder.append(String.format("已领%d张优惠券", drawedNum));
                    builder.append(",");
                    builder.append("有新优惠券可领");
                    builder.append("!");
                } else if (drawedNum <= 0 && hasDrawablePacket) {
                    builder.append("有新优惠券可领");
                } else if (drawedNum > 0 && !hasDrawablePacket) {
                    builder.append(String.format("已领%d张优惠券", drawedNum));
                } else {
                    builder.append("当前无优惠券信息");
                }
            } catch (JSONException ex) {
            }
            summary = builder.toString();

        } else {
            summary = "您的软件版本较老，不支持对方发送的消息，请升级后查看该消息。";
        }
        return summary;
    }

    public static long getAvailableDataSize(Context context) {
        File cacheDir = Environment.getDataDirectory();
        StatFs cacheStatFs = new StatFs(cacheDir.getPath());
        int cacheBlockSize = cacheStatFs.getBlockSize();
        int cacheAvailBlocks = cacheStatFs.getAvailableBlocks();
        // Both values are widened before multiplying so a large partition does not overflow int
        // arithmetic.
        return (long) cacheBlockSize * (long) cacheAvailBlocks;
    }

    public static String getChatTag(int chatType) {
        return "WangXin_Chat";
    }

    public static void assertMainProcess() {
        // Checked only in debug builds; Android names secondary processes with a ":" suffix, so
        // any such process name throws, while a null name passes.
        if (ChannelConfig.debug) {
            String name = SysUtil.getProcessName(SysUtil.appContext);
            if (name != null) {
                int separator = name.indexOf(":");
                if (separator != -1) {
                    throw new RuntimeException("不能在其他进程调用:" + name);
                }
            }
        }
    }

    public static boolean isMainThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    public static long getSdcardAvailableMb() {

        String sdcard = Environment.MEDIA_MOUNTED;
        String state = Environment.getExternalStorageState();

        if (sdcard.equals(state)) {

            File dir = Environment.getExternalStorageDirectory();

            StatFs sdcardStats = new StatFs(dir.getPath());
            long blockSize, availblocks, availSpace = 0;
            availblocks = sdcardStats.getAvailableBlocks();
            blockSize = sdcardStats.getBlockSize();
            // Long arithmetic with integer division, so the result is whole megabytes rounded
            // down; 0 is returned when external storage is not mounted.
            availSpace = availblocks * blockSize / 1024 / 1024;
            return availSpace;
        } else {
            return 0;
        }

    }

    public static String extractPhoneNumber(String param) {
        // Matches 11 digits starting with 1 then 3, 5 or 8, optionally preceded by 86; the
        // lookarounds reject matches that sit inside a longer run of digits. Only the first match
        // is returned, or null if none.
        String regex = "(?<!\\d)(?:(?:1[358]\\d{9})|(?:861[358]\\d{9}))(?!\\d)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(param);
        String ret = null;
        if (m.find()) {
            ret = m.group();
        }
        return ret;
    }

    /**
     * stacktrace转string
     *
     * @return 当前的堆栈string
     */
    public static String stackTraceToString(Throwable tr) {
        // A null Throwable or any failure while printing is caught and yields null.
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            return sw.toString();
        } catch (Throwable tout) {
        }
        return null;
    }

    /**
     * 通讯录分组用：a-z/A-Z 才算字母，其他字符归入 "#"
     */
    public static boolean isLetter(char c) {
        return isAsciiLetter(c);
    }

    public static final boolean isAsciiLetter(char c) {
        if ('a' <= c && c <= 'z') {
            return true;
        }
        return 'A' <= c && c <= 'Z';
    }

    public static String appendSelfFlag(String appkey, boolean appendSelfFlag) {
        // Null or empty keys give "" with no marker.
        if (TextUtils.isEmpty(appkey)) {
            return "";
        }
        // Existing markers are stripped first, so calling again with the other boolean swaps the
        // marker instead of stacking a second one.
        appkey = stripSelfFlags(appkey);
        if (appendSelfFlag) {
            appkey += SELF_FLAG;
        } else {
            appkey += OTHER_FLAG;
        }
        return appkey;
    }

    private static String stripSelfFlags(String appkey) {
        if (TextUtils.isEmpty(appkey)) {
            return "";
        }
        appkey = appkey.replace(SELF_FLAG, "");
        appkey = appkey.replace(OTHER_FLAG, "");
        return appkey;
    }

    public static boolean hasSelfFlag(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // Looks for the self marker anywhere in the string, not only at its end.
        return userId.indexOf(SELF_FLAG) != -1;
    }

    public static Map<String, String> fetchPrefixRules(String appkey) {

        // The base URL depends on the environment type; the system property below overrides
        // whatever was chosen.
        YWEnvType ywEnvType = EnvResolver.getEnvType(AppContext.getContext());
        String url = "http://prefix-service.example/";
        if (ywEnvType == YWEnvType.DAILY) {
            url = "http://203.0.113.10:7011/";
        } else if (ywEnvType == YWEnvType.PRE) {
            url = "http://prefix-service.example/";
        } else if (ywEnvType == YWEnvType.SANDBOX) {
            url = "http://203.0.113.20/";
        } else if (ywEnvType == YWEnvType.TEST) {
            url = "http://203.0.113.30:7011/";
        }
        url = System.getProperty("dramedor.im.prefix.url", url);

        url += "getapprule?";
        url += "appkey=" + appkey;
        DiagnosticLog.info(TAG, "start getPrefix appkey=" + appkey + " url=" + url);
        ChannelClient mClient = ChannelClient.getInstance();
        // The response body is returned directly by httpGet, so this method waits for the network
        // call to finish; null is treated as a failed request.
        byte[] bytes = mClient.httpGet(url, null);
        // Result map: the requested appkey to its own prefix when non-empty, "APPID_FROM_SRV" to
        // the server appid, plus one entry per rule; a rule key equal to appkey overwrites the
        // top-level prefix.
        Map<String, String> map = new HashMap<String, String>();
        try {
            if (bytes != null) {
                JSONObject jo = new JSONObject(new String(bytes, "utf-8"));
                String prefix = "";
                if (jo.has("prefix")) {
                    prefix = jo.getString("prefix");
                }
                if (!TextUtils.isEmpty(prefix)) {
                    map.put(appkey, prefix);
                }
                if (jo.has("appid")) {
                    map.put("APPID_FROM_SRV", jo.getString("appid"));
                } else {
                    DiagnosticLog.error(TAG, "get appid http fail " + url);
                    if (ChannelConfig.debug) {
                        showToast("获取appid失败" + url);
                    }
                }
                JSONArray mJsonArray = null;
                // getString throws when "rules" is absent, ending parsing in the JSON catch; an
                // empty value or the literal string "null" means there are no rules.
                String rules = jo.getString("rules");
                if (!TextUtils.isEmpty(rules) && !rules.equals("null")) {
                    mJsonArray = jo.getJSONArray("rules");
                }

                if (mJsonArray != null && mJsonArray.length() > 0) {
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject jsonObject = mJsonArray.getJSONObject(i);
                        if (jsonObject != null && jsonObject.getString("appkey") != null) {
                            map.put(jsonObject.getString("appkey"), jsonObject.getString("prefix"));
                        }
                    }
                }
                DiagnosticLog.info(TAG, " end getPrefix prefix=" + prefix);
            } else {
                DiagnosticLog.error(TAG, "get prefix http fail " + url + " ---请确认网络是否正常，比如有无设置代理");
                if (ChannelConfig.debug) {
                    showToast("获取前缀失败" + url);
                }
            }
            // On encoding or JSON errors the catch blocks log, the finally block logs, and the map
            // is still returned with whatever entries were added before the failure.
            return map;
        } catch (UnsupportedEncodingException e) {
            DiagnosticLog.warnThrowable(TAG, e);
        } catch (JSONException e) {
            DiagnosticLog.warnThrowable(TAG, e);
        } finally {
            DiagnosticLog.info(TAG, " end getPrefix appKey=" + appkey);
        }
        DiagnosticLog.warn(TAG, "prefix is emptry :" + url);
        return map;
    }


    public static boolean isAppOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and compares the package of its top activity with
        // this app's package.
        List<ActivityManager.RunningTaskInfo> rt = activityManager.getRunningTasks(1);
        if (!rt.isEmpty()) {
            ComponentName topActivity = rt.get(0).topActivity;
            DiagnosticLog.debug("dev_user", "topactivity:" + topActivity.getPackageName() + " packagename:"
                    + context.getPackageName());
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOn() {
        if (ChannelConfig.getContext() == null) {
            return false;
        }
        try {
            // Called through reflection; any exception, including a missing method, is logged and
            // gives false, as does a null context.
            return (Boolean) PowerManager.class.getMethod("isScreenOn").invoke(
                    (PowerManager) ChannelConfig.getContext().getSystemService(Context.POWER_SERVICE));
        } catch (Exception e) {
            DiagnosticLog.debug(TAG, "API < 7," + e);
        }
        return false;
    }

    /**
     * 判断屏幕是否锁屏
     */
    public static final boolean isScreenLocked() {
        // A null context is treated as locked, the opposite of isScreenOn's null default.
        if (ChannelConfig.getContext() == null) {
            return true;
        }
        KeyguardManager keyguardManager = (KeyguardManager) ChannelConfig.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static Bitmap viewToBitmap(View view, int length) {

        // UNSPECIFIED specs let the view measure to its natural size; layout at that size must
        // happen before the drawing cache can be built.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static Drawable textToDrawable(String prefix, String suffix, String text, TextView view) {

        int textLength = text.length();
        String content = new StringBuilder(prefix).append(text).append(suffix).toString();
        view.setText(content);
        // Color 0 is fully transparent, so the resulting bitmap has no background behind the text.
        view.setBackgroundDrawable(new ColorDrawable(0));
        Bitmap bitmap = viewToBitmap(view, textLength);
        return new BitmapDrawable(bitmap);
    }

    public static Drawable textToDrawableWithWidth(String prefix, String suffix, String groupName, TextView groupNameTV,
                                                   int maxWidth) {
        int groupNameLength = groupName.length();
        groupNameTV.setText(new StringBuilder(prefix).append(groupName).append(suffix).toString());
        // Max width, single line and middle ellipsis are set before measuring so a long name is
        // shortened in the middle to fit maxWidth.
        groupNameTV.setMaxWidth(maxWidth);
        groupNameTV.setSingleLine(true);
        groupNameTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        Bitmap bitmap = viewToBitmap(groupNameTV, groupNameLength);
        return new BitmapDrawable(bitmap);
    }

    public static String formatFileSize(long fileS) {
        BigDecimal file = new BigDecimal(fileS);
        BigDecimal megaByte = new BigDecimal(1024 * 1024);
        // Rounds up to two decimals: 1,048,577 bytes gives 1.01 and "1.01M", while exactly
        // 1,048,576 gives 1.00, which is not above 1, so it falls through to "1024.0K".
        float returnValue = file.divide(megaByte, 2, BigDecimal.ROUND_UP).floatValue();
        if (returnValue > 1) {
            return (returnValue + "M");
        }
        BigDecimal kiloByte = new BigDecimal(1024);
        returnValue = file.divide(kiloByte, 2, BigDecimal.ROUND_UP).floatValue();
        return (returnValue + "K");
    }


    public static int spToPx(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; the same
        // applies in dpToPx and pxToDp.
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

}
