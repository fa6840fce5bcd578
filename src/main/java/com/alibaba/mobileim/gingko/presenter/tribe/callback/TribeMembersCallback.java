/*
 * Turns the channel's reply to a tribe-members request into WXTribeMember objects and hands them
 * to a MembersListener. A successful reply must be exactly one ImRspTribe, whose data is unpacked
 * into a TribeMembersPacket. Each non-null member gets a converted user id, a tribe nickname and a
 * role. A missing, empty or unexpected reply ends in onMembers with a null list, code 0 and "rsp
 * error". The listener may be null, and each call to it is guarded.
 */
package com.alibaba.mobileim.gingko.presenter.tribe.callback;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.json.TribeMember;
import com.alibaba.mobileim.channel.itf.json.TribeMembersPacket;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.lib.presenter.contact.nickcache.TribeNickCache;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.ArrayList;
import java.util.List;

public class TribeMembersCallback implements CallbackListener {
    private long tribeId;
    private TribeNickCache contactPresenter;
    private MembersListener listener;
    public TribeMembersCallback(TribeNickCache contactPresenter, long tribeId, MembersListener listener) {
        this.contactPresenter = contactPresenter;
        this.tribeId=tribeId;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object... objects) {
        if (objects == null || objects.length != 1) {
            if(listener!=null) {
                listener.onMembers(null,0, "rsp error");
            }
            return;
        }
        // Filled only when the packet holds at least one member; otherwise the code falls through
        // to the "rsp error" call below.
        List<WXTribeMember> tribeMember=new ArrayList<WXTribeMember>();
        //只处理ImRspTribe类型的返回
        if (objects[0] instanceof ImRspTribe) {
            ImRspTribe rspTribe = (ImRspTribe) objects[0];
            TribeMembersPacket tribeListPacket = new TribeMembersPacket();
            tribeListPacket.unpackData(rspTribe.getRspData());
            List<TribeMember> members = tribeListPacket.getMembers();
            if (members != null && members.size() > 0) {
                for (TribeMember member : members) {
                    if (member != null) {
                        String uid = member.getUid();
                        WXTribeMember wxMember = new WXTribeMember(WxStringUtil.convertUserId(uid));
                        // The nickname goes through WxStringUtil.convertNick only when the raw uid
                        // starts with "u". Any other uid, or a null one, keeps the nickname
                        // exactly as received.
                        wxMember.setTribeNick(uid!=null&&uid.startsWith("u")?WxStringUtil.convertNick(member.getNick()):member.getNick());
                        wxMember.setRole(member.getRole());
                        tribeMember.add(wxMember);
                    }
                }
                if(listener!=null) {
                    listener.onMembers(tribeMember,0,"");
                }
                // Returning here keeps the failure call below from also firing after a successful
                // delivery.
                return;
            }
        }

        // Reached when the result is not an ImRspTribe, or when it unpacks to a null or empty
        // member list.
        if(listener!=null) {
            listener.onMembers(null,0, "rsp error");
        }
    }

    @Override
    public void onError(int errCode, String message) {
        if(listener!=null) {
            listener.onMembers(null,errCode, message);
        }
    }

    @Override
    public void onProgress(int code) {

    }

    public interface MembersListener{
        public void onMembers(List<WXTribeMember> members, int errCode, String message);

    }

}
