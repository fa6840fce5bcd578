package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.json.TribeInvitePacket;
import com.alibaba.mobileim.channel.tribe.TribeResponseHandler;

import java.util.List;

/** Tribe operations that need only the channel account. */
public class TribeOperationMgr {

	private TribeOperationMgr() {
	}

	/**
	 * Invites userIds into the tribe; callback gets onSuccess(the ImRspTribe reply) or onError
	 * with the server's code.
	 */
	public static void inviteMembers(Account account, CallbackListener callback, long tribeId, List<String> userIds) {
		TribeInvitePacket packet = new TribeInvitePacket();
		packet.setTid(tribeId);
		packet.setInvitees(userIds);
		ChannelDispatcher.getInstance().requestTribe(account, ChannelDispatcher.TRIBE_INVITE, packet.packData(), 0,
				new TribeResponseHandler(callback));
	}
}
