// Stand-in for the IM server's tribe (group chat) service, part of ImServerStandIn (which answers CMD_TRIBE with it): tribes with their name, notice, type, check mode and members (role and tribe nick), in memory; the members are also the receivers ImServerStandIn routes a tribe's messages to.
package com.dramedor.standin.im;

import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.itf.json.TribeMember;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class TribeStandIn {

    /** Error codes of the reply (ImRspTribe retcode). */
    static final int NO_SUCH_TRIBE = 1;
    static final int NOT_A_MEMBER = 2;
    static final int NOT_ALLOWED = 3;
    static final int UNKNOWN_OPERATION = 4;

    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Tribe {
        String name = "";
        String bulletin = "";
        String icon = "";
        int type;
        int checkMode;
        /** member id -> {role, tribe nick} */
        final Map<String, String[]> members = new LinkedHashMap<String, String[]>();
    }

    private final Map<String, Tribe> tribes = new ConcurrentHashMap<String, Tribe>();
    /** The member lists ImServerStandIn routes tribe messages by (tid -> member ids). */
    private final Map<String, Collection<String>> routing;
    private final AtomicLong nextId = new AtomicLong(100000);

    TribeStandIn(Map<String, Collection<String>> routing) {
        this.routing = routing;
    }

    /** The reply JSON of operation op (ChannelDispatcher.TRIBE_) asked by user. */
    synchronized JSONObject answer(String user, int op, JSONObject req) throws Failure, JSONException {
        if (op == ChannelDispatcher.TRIBE_LIST) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Tribe> e : tribes.entrySet()) {
                String[] me = e.getValue().members.get(user);
                if (me != null) {
                    list.put(new JSONObject().put("tid", Long.parseLong(e.getKey())).put("name", e.getValue().name)
                            .put("icon", e.getValue().icon).put("recvFlag", 0).put("atFlag", 0).put("sign", "")
                            .put("tribeType", e.getValue().type).put("role", me[0]));
                }
            }
            return new JSONObject().put("tribes", list).put("lastModified", 0);
        }
        if (op == ChannelDispatcher.TRIBE_CREATE) {
            Tribe tribe = new Tribe();
            tribe.name = req.optString("name");
            tribe.bulletin = req.optString("bulletin");
            tribe.type = req.optInt("tribeType");
            tribe.members.put(user, new String[] { TribeMember.ROLE_HOST, "" });
            addMembers(tribe, req.optJSONArray("members"));
            String tid = String.valueOf(nextId.incrementAndGet());
            tribes.put(tid, tribe);
            route(tid, tribe);
            return new JSONObject().put("tid", Long.parseLong(tid)).put("tribeName", tribe.name)
                    .put("bulletin", tribe.bulletin);
        }
        String tid = String.valueOf(req.getLong("tid"));
        Tribe tribe = tribes.get(tid);
        if (tribe == null) {
            throw new Failure(NO_SUCH_TRIBE, "no tribe " + tid);
        }
        if (op == ChannelDispatcher.TRIBE_JOIN) {
            if (!tribe.members.containsKey(user)) {
                tribe.members.put(user, new String[] { TribeMember.ROLE_NORMAL, "" });
            }
            route(tid, tribe);
            return new JSONObject();
        }
        String[] me = tribe.members.get(user);
        if (me == null) {
            throw new Failure(NOT_A_MEMBER, user + " is not in tribe " + tid);
        }
        if (op == ChannelDispatcher.TRIBE_MEMBERS) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String[]> m : tribe.members.entrySet()) {
                list.put(new JSONObject().put("uid", m.getKey()).put("role", m.getValue()[0])
                        .put("nick", m.getValue()[1]));
            }
            return new JSONObject().put("members", list).put("lastModified", 0).put("tid", Long.parseLong(tid));
        }
        if (op == ChannelDispatcher.TRIBE_INFO) {
            return new JSONObject().put("tid", Long.parseLong(tid)).put("icon", tribe.icon).put("name", tribe.name)
                    .put("bulletin", tribe.bulletin).put("memberCount", tribe.members.size()).put("lastModified", 0)
                    .put("checkMode", tribe.checkMode);
        }
        if (op == ChannelDispatcher.TRIBE_INVITE) {
            addMembers(tribe, req.optJSONArray("invitees"));
        } else if (op == ChannelDispatcher.TRIBE_QUIT) {
            tribe.members.remove(user);
        } else if (op == ChannelDispatcher.TRIBE_NICK) {
            String[] target = tribe.members.get(WxStringUtil.decodeUid(req.getString("uid")));
            if (target == null) {
                throw new Failure(NOT_A_MEMBER, "no such member");
            }
            target[1] = req.optString("nick");
        } else if (op == ChannelDispatcher.TRIBE_DISMISS || op == ChannelDispatcher.TRIBE_MODIFY
                || op == ChannelDispatcher.TRIBE_MEMBER_LEVEL) {
            if (!TribeMember.ROLE_HOST.equals(me[0])) {
                throw new Failure(NOT_ALLOWED, "only the host may");
            }
            if (op == ChannelDispatcher.TRIBE_DISMISS) {
                tribes.remove(tid);
                routing.remove(tid);
                return new JSONObject();
            } else if (op == ChannelDispatcher.TRIBE_MODIFY) {
                tribe.name = req.optString("name", tribe.name);
                tribe.bulletin = req.optString("bulletin", tribe.bulletin);
                tribe.checkMode = req.optInt("checkmode", tribe.checkMode);
            } else {
                String[] target = tribe.members.get(WxStringUtil.decodeUid(req.getString("member")));
                if (target == null) {
                    throw new Failure(NOT_A_MEMBER, "no such member");
                }
                target[0] = req.getInt("level") == 3 ? TribeMember.ROLE_HOST
                        : req.getInt("level") == 2 ? TribeMember.ROLE_MANAGER : TribeMember.ROLE_NORMAL;
            }
        } else {
            throw new Failure(UNKNOWN_OPERATION, "unknown operation " + op);
        }
        route(tid, tribe);
        return new JSONObject();
    }

    private static void addMembers(Tribe tribe, JSONArray members) throws JSONException {
        for (int i = 0; members != null && i < members.length(); i++) {
            String uid = WxStringUtil.decodeUid(members.getJSONObject(i).getString("uid"));
            if (!tribe.members.containsKey(uid)) {
                tribe.members.put(uid, new String[] { TribeMember.ROLE_NORMAL, "" });
            }
        }
    }

    private void route(String tid, Tribe tribe) {
        routing.put(tid, new ArrayList<String>(tribe.members.keySet()));
    }
}
