/*
 * Keeps four in-memory settings maps (peer, tribe, the user's common settings and custom
 * key-values) in one process-wide instance and routes settings reads and writes through
 * ChannelDispatcher. Each setter packs the new value into a one-entry map and gives it, with the
 * presenter and the caller's callback, to the listener passed to the dispatcher. Each query first
 * looks in the matching map and, when every requested item is found, calls onSuccess at once and
 * returns; otherwise queryByType picks a response handler by type string and sends one
 * querySettings request. The CommonSettings readers fall back to per-user preferences, stored
 * under the user id followed by the setting name. This class never puts entries into the maps
 * itself; they are reached through the public getters.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.gingko.model.settings.CommonSettings;
import com.alibaba.mobileim.gingko.model.settings.PeerSettings;
import com.alibaba.mobileim.gingko.model.settings.TribeSettings;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.tribe.AllSettingsHandler;
import com.alibaba.mobileim.tribe.CommonSettingsHandler;
import com.alibaba.mobileim.tribe.ContactFlagUpdater;
import com.alibaba.mobileim.tribe.CustomSettingsHandler;
import com.alibaba.mobileim.tribe.CustomSettingsWriter;
import com.alibaba.mobileim.tribe.PeerSettingsHandler;
import com.alibaba.mobileim.tribe.SettingsResponseHandler;
import com.alibaba.mobileim.tribe.SettingsValuesApplier;
import com.alibaba.mobileim.tribe.TribeRecTypeUpdater;
import com.alibaba.mobileim.tribe.TribeSettingsParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCache {

    /**
     * The constructor is private and SingletonHolder is only touched in getInstance, so the JVM
     * creates INSTANCE once, the first time getInstance runs.
     */
    private GlobalCache() {
    }

    public static GlobalCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final GlobalCache INSTANCE = new GlobalCache();
    }

    /**
     * 设置上线模式 keepOnline
     *
     * @param keepOnline 上线模式
     */
    public void setKeepOnline(final UserSession session, int keepOnline,
                              int taskID, CallbackListener callback) {
        // The same key and value sent to the server are handed to SettingsValuesApplier, so the
        // listener carries exactly what was requested.
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("keepOnline", keepOnline);
        ChannelDispatcher.getInstance().setKeepOnline(session.getPresenter().getChannelSession(), keepOnline,
                taskID, new SettingsValuesApplier(session.getPresenter(), params, callback));
    }

    /**
     * 是否开启PC在线时推送
     */
    public void setPushWwPcOL(final UserSession session,
                              int pushWwPcOL, int taskID, CallbackListener callback) {
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("pushWwPcOL", pushWwPcOL);
        ChannelDispatcher.getInstance().setPushWwPcOL(session.getPresenter().getChannelSession(), pushWwPcOL, taskID,
                new SettingsValuesApplier(session.getPresenter(), params, callback));
    }

    /**
     * 是否开启夜里不接收推送
     */
    public void setNonPushAtNight(final UserSession session,
                                  int nonPushAtNight, int taskID, CallbackListener callback) {
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("nonPushAtNight", nonPushAtNight);
        ChannelDispatcher.getInstance().setNonPushAtNight(session.getPresenter().getChannelSession(), nonPushAtNight,
                taskID, new SettingsValuesApplier(session.getPresenter(), params, callback));
    }

    /**
     * 是否在PC在线时接收推送
     */
    public void setReceiveWwPcOL(final UserSession session,
                                 int receiveWwPcOL, int taskID, CallbackListener callback) {
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("receiveWwPcOL", receiveWwPcOL);
        ChannelDispatcher.getInstance().setReceiveWwPcOL(session.getPresenter().getChannelSession(), receiveWwPcOL,
                taskID, new SettingsValuesApplier(session.getPresenter(), params, callback));
    }


    /**
     * 工作在线不推送设置，以 type|start|end 形式保存
     */
    public void setMsgRemindNoDisturb(final UserSession session, int type, String start, String end, int taskID, CallbackListener callback) {
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        // The value is stored as type, start and end joined by pipes, e.g. type 1, start "2200",
        // end "0800" gives "1|2200|0800".
        params.put("msgRemindNoDisturb", type + "|" + start + "|" + end);
        ChannelDispatcher.getInstance().setMsgRemindNoDisturb(session.getPresenter().getChannelSession(), type, start, end,
                taskID, new SettingsValuesApplier(session.getPresenter(), params, callback));
    }


    // 按类型查询设置项；peer 类型时先把联系人转换为带前缀的用户id
    private void queryByType(TribePresenter tribeConfig, String type,
                             List<Object> ids, int taskId, final CallbackListener callback) {
        // For "peer" each ContactInfo becomes prefix + user id, the prefix coming from
        // getPrefixByAppKey on the avatar URL. Elements that are not ContactInfo are dropped, so
        // idList can be shorter than ids; a null ids leaves idList null.
        List<Object> idList = null;
        if ("peer".equals(type)) {
            if (ids != null) {
                idList = new ArrayList<Object>(ids.size());
                for (int i = 0; i < ids.size(); i++) {
                    Object oj = ids.get(i);
                    if (oj instanceof ContactInfo) {
                        ContactInfo contactInfo = (ContactInfo) oj;
                        String userId = (AccountCache.getPrefixByAppKey(contactInfo
                                .getAvatarUrl())) + contactInfo.getUserId();
                        // Ids with the "cnhhupan" prefix go through ImUtils.toTaobaoUserId before
                        // being sent.
                        if (userId.startsWith("cnhhupan")) {
                            userId = ImUtils.toTaobaoUserId(userId);
                        }
                        idList.add(userId);
                    }
                }
            }
        } else {
            // Every other type sends the caller's list unchanged, and null stays null.
            idList = ids;
        }
        // The type string picks the handler. "common" and "extra" turn each id into a string with
        // String.valueOf, "tribe" keeps the raw list, and "all" and "peer" get no ids. An unknown
        // type sends the request with a null handler.
        SettingsResponseHandler dataHandler;
        if ("common".equals(type)) {
            if (idList != null) {
                List<String> userIdList = new ArrayList<String>(idList.size());
                for (Object userId : idList) {
                    userIdList.add(String.valueOf(userId));
                }
                dataHandler = new CommonSettingsHandler(tribeConfig, userIdList,
                        callback);
            } else {
                dataHandler = new CommonSettingsHandler(tribeConfig, null,
                        callback);
            }
        } else if ("all".equals(type)) {
            dataHandler = new AllSettingsHandler(tribeConfig, callback);
        } else if ("extra".equals(type)) {
            if (idList != null) {
                List<String> userIdList = new ArrayList<String>(idList.size());
                for (Object userId : idList) {
                    userIdList.add(String.valueOf(userId));
                }
                dataHandler = new CustomSettingsHandler(tribeConfig,
                        userIdList, callback);
            } else {
                dataHandler = new CustomSettingsHandler(tribeConfig, null,
                        callback);
            }
        } else if ("tribe".equals(type)) {
            dataHandler = new TribeSettingsParser(tribeConfig, idList,
                    callback);
        } else if ("peer".equals(type)) {
            dataHandler = new PeerSettingsHandler(tribeConfig,
                    callback);
        } else {
            dataHandler = null;
        }
        // Callers in this class pass their timeoutMS value into the taskId parameter, and it is
        // forwarded unchanged.
        ChannelDispatcher.getInstance().querySettings(tribeConfig.getChannelSession(), dataHandler, type,
                idList, taskId);
    }

    /**
     * 查询设置项的快捷接口：群组相关设置项
     *
     * @param tribeConfig 配置信息
     * @param tribeIds    群组id列表
     * @param timeoutMS   超时时间（单位毫秒）
     * @param callback    回调
     */
    public void queryTribeSettings(TribePresenter tribeConfig,
                                   List<Long> tribeIds, int timeoutMS, CallbackListener callback) {
        // 同步缓存
        if (tribeIds != null) {
            // Only non-null cache entries are collected, so an id mapped to null counts as a miss.
            List<TribeSettings> list = new ArrayList<TribeSettings>();
            for (Long id : tribeIds) {
                if (getTribeCache().containsKey(id) && getTribeCache().get(id) != null) {
                    list.add(getTribeCache().get(id));
                }
            }
            // The cached answer is used only when the hit count equals the id count and a callback
            // exists. An empty id list therefore gets an empty success list with no request. A
            // single miss re-queries every id, not only the missing ones.
            if (list.size() == tribeIds.size() && callback != null) {
                callback.onSuccess(list);
                return;
            }
        }
        queryByType(tribeConfig, "tribe",
                tribeIds != null ? new ArrayList<Object>(tribeIds) : null,
                timeoutMS, callback);
    }

    /**
     * 查询设置项的快捷接口：联系人相关设置项
     *
     * @param tribeConfig 配置信息
     * @param contacts    联系人列表
     * @param timeoutMS   超时时间（单位毫秒）
     * @param callback    回调
     */
    public void queryPeerSettings(TribePresenter tribeConfig,
                                  List<ContactInfo> contacts, int timeoutMS, CallbackListener callback) {
        // The cache key is prefix + user id, without the "cnhhupan" conversion that queryByType
        // applies before sending.
        if (contacts != null) {
            List<PeerSettings> list = new ArrayList<PeerSettings>();
            for (ContactInfo contactInfo : contacts) {
                // Null contacts are skipped but still count in contacts.size(), so a list holding
                // a null never matches in full and always goes to the server.
                if (contactInfo != null) {
                    String userId = AccountCache.getPrefixByAppKey(contactInfo
                            .getAvatarUrl()) + contactInfo.getUserId();
                    if (getPeerCache().containsKey(userId) && getPeerCache().get(userId) != null) {
                        list.add(getPeerCache().get(userId));
                    }
                }
            }
            if (list.size() == contacts.size() && callback != null) {
                callback.onSuccess(list);
                return;
            }
        }


        queryByType(tribeConfig, "peer",
                contacts != null ? new ArrayList<Object>(contacts) : null,
                timeoutMS, callback);
    }

    /**
     * 获取用户设置项
     *
     * @param session 用户信息
     * @return CommonSettings 用户设置项
     */
    public CommonSettings getSettings(UserSession session) {

        // Every CommonSettings reader here delegates to buildSettings, so they return the same
        // result for the same session.
        return buildSettings(session);

    }

    /**
     * Like getSettings, this goes through buildSettings and reads preferences when the user is not
     * in userCache.
     */
    public CommonSettings getCachedSettings(UserSession session) {
        return buildSettings(session);
    }


    public CommonSettings loadSettings(UserSession session) {
        return buildSettings(session);
    }

    public CommonSettings fetchSettings(UserSession session) {
        return buildSettings(session);
    }

    public CommonSettings readSettings(UserSession session) {

        return buildSettings(session);

    }

    /**
     * 全部设置项查询
     *
     * @param session   用户信息
     * @param timeoutMS 超时时间（单位毫秒）
     * @param callback  回调
     */
    public void queryAll(UserSession session, int timeoutMS,
                         CallbackListener callback) {
        // "all" has no cache check and always sends a request with no ids.
        queryByType(session.getPresenter(), "all", null, timeoutMS, callback);
    }


    /**
     * 通用设置项查询
     *
     * @param session   用户信息
     * @param timeoutMS 超时时间（单位毫秒）
     * @param callback  回调
     */
    public void queryCommon(UserSession session, int timeoutMS,
                            CallbackListener callback) {

        // The cache answer is used only when a callback is given. With a null callback the method
        // still queries the server, even on a hit.
        if (getUserCache().containsKey(session.getUserId()) && getUserCache().get(session.getUserId()) != null) {
            CommonSettings cachedUserSettings = getUserCache().get(session.getUserId());
            if (callback != null) {
                // The single cached object is wrapped in a one-element list, the same shape
                // onSuccess gets elsewhere for common settings.
                List<CommonSettings> commonSettingsList = new ArrayList<>();
                commonSettingsList.add(cachedUserSettings);
                callback.onSuccess(commonSettingsList);
                return;
            }
        }

        queryByType(session.getPresenter(), "common", null, timeoutMS, callback);
    }


    /**
     * 查询自定义设置项
     *
     * @param session   用户信息
     * @param keys      key列表
     * @param timeoutMS 超时时间（单位毫秒）
     * @param callback  回调
     */
    public void queryExtra(final UserSession session, List<String> keys,
                           int timeoutMS, final CallbackListener callback) {
        if (keys != null) {
            HashMap<String, String> cachedCustomSettings = new HashMap<>();

            for (String key : keys) {
                // customSettings is keyed by setting key alone, not by user, while the preference
                // fallback below prefixes keys with the user id.
                if (getCustomSettings().containsKey(key) && getCustomSettings().get(key) != null) {
                    cachedCustomSettings.put(key, getCustomSettings().get(key));
                }
            }

            //从缓存中找不到,就从本地获取
            if (cachedCustomSettings.size() == 0) {
                // The stored set lists the custom keys saved for this user. Each value is read
                // from a preference named user id + key, and every listed key is loaded, not only
                // the requested ones.
                Set<String> customSettingKeySet = PreferenceUtils.getStringSet(ChannelConfig.getContext(), session.getUserId() + "customSettingsKeySet");
                if (customSettingKeySet != null) {
                    for (String settingKey : customSettingKeySet) {
                        cachedCustomSettings.put(settingKey, PreferenceUtils.getString(ChannelConfig.getContext(), session.getUserId() + settingKey));
                    }
                }
            }

            // This check compares only the entry count with the number of requested keys. If it
            // fails, all keys are sent to the server.
            if (callback != null && cachedCustomSettings.size() == keys.size()) {
                callback.onSuccess(cachedCustomSettings);
                return;
            }

        }

        ArrayList<Object> idList = null;
        if (keys != null) {
            idList = new ArrayList<Object>(keys);
        }
        queryByType(session.getPresenter(), "extra", idList, timeoutMS, callback);
    }


    /**
     * 更新群组设置项
     *
     * @param session    用户信息
     * @param tribeId    群id
     * @param recInfoKey 消息接收类型枚举
     * @param recType    消息接收类型
     * @param timeoutMS  超时时间（单位毫秒）
     * @param callback   回调
     */
    public void setTribeOption(final UserSession session, long tribeId,
                               int recInfoKey, int recType, int timeoutMS, CallbackListener callback) {
        // TribeRecTypeUpdater gets the same tribe id, key and type that are sent, so the result
        // handler works on the values of this request.
        ChannelDispatcher.getInstance().setTribeSettings(session.getPresenter().getChannelSession(), tribeId,
                recInfoKey, recType, timeoutMS,
                new TribeRecTypeUpdater(session.getPresenter(), tribeId,
                        recInfoKey, recType, callback));
    }

    /**
     * 更新联系人设置项
     *
     * @param tribeConfig 配置信息
     * @param appKey     联系人应用类型
     * @param uid        联系人id
     * @param blockFlag  联系人设置标志
     * @param timeoutMS  超时时间（单位毫秒）
     * @param callback   回调
     */
    public void queryPeerByKey(final TribePresenter tribeConfig,
                               final String appKey, final String uid, int blockFlag, int timeoutMS,
                               final CallbackListener callback) {

        // A uid that already starts with the prefix is kept, so passing an id that already has the
        // prefix does not double it. uid must be non-null, because startsWith is called on it.
        String prefix = AccountCache.getPrefixByAppKey(appKey);
        String userId = uid;
        if (!userId.startsWith(prefix)) {
            userId = prefix + userId;
        }

        // Ids with the "cnhhupan" prefix are converted before use. The converted id is used both
        // for the server call and for ContactFlagUpdater.
        String imSessionId = userId;
        if (userId.startsWith("cnhhupan")) {
            imSessionId = ImUtils.toTaobaoUserId(userId);
        }

        // This path writes blockFlag through setPeerSettings; it sends no query.
        ChannelDispatcher.getInstance().setPeerSettings(tribeConfig.getChannelSession(), imSessionId,
                blockFlag, timeoutMS, new ContactFlagUpdater(tribeConfig,
                        imSessionId, blockFlag, callback));
    }

    /**
     * 设置自定义命名空间key-value
     *
     * @param session   用户信息
     * @param kv        自定义key-value
     * @param timeoutMS 超时时间（单位毫秒）
     * @param callback  回调
     */
    public void setCustomSettings(final UserSession session,
                                  final HashMap<String, String> kv, int timeoutMS,
                                  final CallbackListener callback) {
        // The same kv map object goes both to the dispatcher and to CustomSettingsWriter.
        ChannelDispatcher.getInstance().setCustomSettings(session.getPresenter().getChannelSession(), kv,
                timeoutMS,
                new CustomSettingsWriter(session.getPresenter(), kv, callback));
    }


    /**
     * Each getter returns the map object itself, not a copy, so entries that callers put here are
     * what the query methods and buildSettings later read.
     */
    public HashMap<String, CommonSettings> getUserCache() {
        return userCache;
    }

    public HashMap<String, String> getCustomSettings() {
        return customSettings;
    }

    public HashMap<String, PeerSettings> getPeerCache() {
        return peerCache;
    }

    public HashMap<Long, TribeSettings> getTribeCache() {
        return tribeCache;
    }


    /**
     * Keys are the prefixed peer user id, the tribe id, the session user id, and the bare custom
     * setting key.
     */
    private HashMap<String, PeerSettings> peerCache = new HashMap<>();
    private HashMap<Long, TribeSettings> tribeCache = new HashMap<>();
    private HashMap<String, CommonSettings> userCache = new HashMap<>();
    private HashMap<String, String> customSettings = new HashMap<>();


    /**
     * 从缓存或本地存储构建用户设置项
     *
     * @param session 用户信息
     * @return 用户设置项
     */
    private CommonSettings buildSettings(UserSession session) {
        // A user id mapped to null returns null here, unlike queryCommon, which treats a null
        // entry as a miss. The object built below on a miss is not stored in userCache, so each
        // miss reads preferences again.
        if (getUserCache() != null && getUserCache().containsKey(session.getUserId())) {
            return getUserCache().get(session.getUserId());
        }


        CommonSettings settings = new CommonSettings();
        List<String> keys = new ArrayList<>();
        keys.add("receiveWwPcOL");
        keys.add("keepOnline");
        keys.add("pushWwPcOL");
        keys.add("nonPushAtNight");
        keys.add("msgRemindNoDisturb");

        // Preference names are user id + setting name, e.g. user "abc" reads "abckeepOnline".
        int receiveWwPcOL = PreferenceUtils.getInt(ChannelConfig.getContext(), session.getUserId()
                + "receiveWwPcOL");
        int keepOnline = PreferenceUtils.getInt(ChannelConfig.getContext(), session.getUserId()
                + "keepOnline");
        int pushWwPcOL = PreferenceUtils.getInt(ChannelConfig.getContext(), session.getUserId()
                + "pushWwPcOL");
        int nonPushAtNight = PreferenceUtils.getInt(ChannelConfig.getContext(), session.getUserId()
                + "nonPushAtNight");

        String jsonStr = PreferenceUtils.getString(ChannelConfig.getContext(), session.getUserId()
                + "msgRemindNoDisturb");

        // The defaults are type 0 with start and end "0000". They stay when the stored string does
        // not parse, since the catch block only prints the trace.
        int msgRemindNoDisturbType = 0;
        String msgRemindNoDisturbTimeStart = "0000";
        String msgRemindNoDisturbTimeEnd = "0000";

        try {
            //jsonStr = {"type":0,"start":"0000","end":"0000"}
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Each field is read only when present, so {"type":2} yields type 2 with start and end
            // still "0000".
            if (jsonObject.has("type")) {
                msgRemindNoDisturbType = jsonObject.getInt("type");
            }

            if (jsonObject.has("start")) {
                msgRemindNoDisturbTimeStart = jsonObject.getString("start");
            }

            if (jsonObject.has("end")) {
                msgRemindNoDisturbTimeEnd = jsonObject.getString("end");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Values read from preferences go into the new object unchanged; the build applies no
        // range checks.
        settings.setKeepOnline(keepOnline);
        settings.setNonPushAtNight(nonPushAtNight);
        settings.setPushWwPcOL(pushWwPcOL);
        settings.setReceiveWwPcOL(receiveWwPcOL);
        settings.setMsgRemindNoDisturbType(msgRemindNoDisturbType);
        settings.setMsgRemindNoDisturbTimeEnd(msgRemindNoDisturbTimeEnd);
        settings.setMsgRemindNoDisturbTimeStart(msgRemindNoDisturbTimeStart);
        return settings;
    }

}
