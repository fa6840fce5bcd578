/*
 * Parses a "peer" settings response. For each entry with a non-empty nick, it builds a
 * PeerSettings, caches it in the global peer cache, sets the receive flag on a known contact and
 * in the settings cache, and queues a database row. After the loop, the listener receives the list
 * of kept settings. The receive flags are then written to the contacts user table, and also to the
 * provider's "user" table when the provider type is 2.
 */
package com.alibaba.mobileim.tribe;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.gingko.model.settings.PeerSettings;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.AccountCache;
import com.alibaba.mobileim.utility.GlobalCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeerSettingsHandler extends SettingsResponseHandler {	
    /**
     * Provider address used only for the extra "user" table update when the provider type is 2.
     */
    final String authority = "com.alibaba.mobileim.gingko.model.provider";
    final Uri contentUri = Uri.parse("content://" + authority);
    final String userTable = "user";

    private TribePresenter account;

    public PeerSettingsHandler(TribePresenter account, CallbackListener listener) {
        super(listener);
        this.account = account;
    }

    @Override
    public void parseBody(String body) {
        JSONObject bodyJson;
        try {
            bodyJson = new JSONObject(body);
            // A missing "peer" array throws and is caught below, so the listener is not called.
            JSONArray bodyNode = bodyJson.getJSONArray("peer");
            // An empty array produces no callback and no database writes.
            if (bodyNode.length() > 0) {
                ContentValues[] valuesArray = new ContentValues[bodyNode.length()];
                List<String[]> userIds = new ArrayList<String[]>(bodyNode.length());
                List<PeerSettings> settingList = new ArrayList<PeerSettings>(bodyNode.length());
                for (int i = 0; i < bodyNode.length(); i++) {
                    JSONObject settingJson = bodyNode.getJSONObject(i);
                    String nick = null;
                    int flag = 0;
                    if (settingJson.has("nick")) {
                        nick = settingJson.getString("nick");
                        // Entries with an empty nick are skipped as well as missing ones, which
                        // AllSettingsHandler's peer parser does not do.
                        if (TextUtils.isEmpty(nick)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    if (settingJson.has("flag")) {
                        // A missing flag is taken as 0.
                        flag = settingJson.getInt("flag");
                    }
                    PeerSettings peerSettings = buildPeerSetting(nick, flag);
                    GlobalCache.getInstance().getPeerCache().put(nick, peerSettings);
                    settingList.add(peerSettings);
                    // The contact object is updated only when the contact manager already knows
                    // this nick.
                    Contact contact = (Contact) account.getContactManager().getContact(nick);
                    if (contact != null) {
						contact.setReceiveFlag(flag);
					}

                    ContentValues values = new ContentValues();
                    values.put("receiveFlag", flag);
                    // Rows are written at the count of kept entries, not i, so skipped entries
                    // leave no gaps before the trim.
                    valuesArray[userIds.size()] = values;
                    userIds.add(new String[] {nick});
                    account.getContactManager().getSettingsCache().getReceiveFlags().put(nick, flag);
                }
                // Example: four entries with one empty nick trim the array to length 3, matching
                // userIds.
                valuesArray = Arrays.copyOf(valuesArray, userIds.size());
                // The listener is notified before the database updates run.
                if (delegate != null) {
                    delegate.onSuccess(settingList);
                }
                // provider 类型为 2 时，同时更新该 provider 下的用户表
                if (ChannelConfig.getProviderType() == 2)
                    DataBaseUtils.updateValues(ChannelConfig.getContext(), Uri.withAppendedPath(
                            contentUri, userTable), account.getSessionId(),
                            "userId=?", userIds, valuesArray);
                DataBaseUtils.updateValues(ChannelConfig.getContext(), ContactsTables.UserContract.contentUri, account.getSessionId(),
                        "userId=?", userIds, valuesArray);
            }
        } catch (JSONException e) {
            // An error partway through leaves earlier entries already in the peer, contact and
            // settings caches, but triggers no callback and no database write.
            DiagnosticLog.debug("GetSettings", "parseTribeSettings error!!!");
        }

    }

    @Override
    public void onResponseBody(String body) {
        parseBody(body);
    }

    private PeerSettings buildPeerSetting(String nick, int flag) {
        // The app key comes from AccountCache and the user id from ImUtils' short form of the
        // nick; the flag is passed through unchanged.
        String appKey = AccountCache.getAppKey(nick);
        String userId = ImUtils.getShortUserId(nick);
        return new PeerSettings(userId, appKey, flag);
    }

}
