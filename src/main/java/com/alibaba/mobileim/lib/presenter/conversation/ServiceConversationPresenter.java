/*
 * Runs a service conversation whose message target can move between agents. The constructor picks
 * the last id in the model's user list. chooseTarget keeps a requested target that is online;
 * otherwise it searches recent members, then message authors, for an online contact, falling back
 * to the conversation id. updateConversation moves the newest author who is not the current user
 * to the end of the user list and may retarget to that author. refreshTarget re-runs chooseTarget
 * and, when updateTarget set the flag, adds a system message.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import java.util.List;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

public class ServiceConversationPresenter extends P2PConversationPresenter
		implements ServiceConversationContext {
	/**
	 * Set by updateTarget when the target is not the conversation itself; refreshTarget reads it
	 * and then resets it.
	 */
	private boolean needsRefresh;

	public ServiceConversationPresenter(TribePresenter presenter, ConversationItem.ConversationItemListener listener, ConversationModel model, Context context) {
		super(presenter, listener, model, context);
		String[] userIds = model.getUserIds();
		if (userIds != null && userIds.length > 0) {
			chooseTarget(userIds[userIds.length - 1]);
		}
	}
	
	@Override
	public void chooseTarget(String newTargetId) {
		if (!TextUtils.isEmpty(newTargetId) && !TextUtils.equals(newTargetId, imContext.getUserId())) {
			IWxContact target = contactPresenter.getContact(newTargetId);
			if (target == null || target.getOnlineStatus() != 0) { //targetId的状态不在线
				String userIds[] = model.getUserIds(); //检查最近的成员中是否有在线的，有的话改变targetId
				for (int i = (userIds == null ? -1 : userIds.length - 1); i >= 0; i--) {
					String userId = userIds[i];
					// Skips the requested target and the conversation id, which is the final
					// fallback.
					if (TextUtils.equals(newTargetId, userId) || TextUtils.equals(model.getConversationId(), userId)) continue;
					target = contactPresenter.getContact(userId);
					if (target != null && target.getOnlineStatus() == 0) {
						setTargetId(userId);
						return;
					}
				}
				// Second pass: authors of loaded messages, in list order, excluding the current
				// user, the requested target and the conversation id.
				List<YWMessage> msgs = messageManager.getMessages();
				for (YWMessage msg : msgs) {
					ChatMessage cmsg = (ChatMessage) msg;
					if (ImUtils.isSameUser(cmsg.getAuthorId(), imContext.getUserId()) || TextUtils.equals(cmsg.getAuthorId(), newTargetId) || TextUtils.equals(cmsg.getAuthorId(), model.getConversationId())) {
						continue;
					}
					target = contactPresenter.getContact(cmsg.getAuthorId());
                    if (target != null && target.getOnlineStatus() == 0) {
                    	setTargetId(cmsg.getAuthorId());
                        return;
                    }
                }
                setTargetId(model.getConversationId());
				return;
			} 
			setTargetId(newTargetId);
		}
	}
	
	public void setTargetId(String uId) {
    	targetId = uId;
	}

	@Override
    protected ChatMessage updateConversation(int newTime, boolean load, int beginIndex, int endIndex) {
    	ChatMessage message = super.updateConversation(newTime, load, beginIndex, endIndex);
    	ChatMessage cMsg = (ChatMessage) messageManager.getLastMessage();
    	if (cMsg != null && !ImUtils.isSameUser(imContext.getUserId(), cMsg.getAuthorId())) { 
        	String authorId = cMsg.getAuthorId();
			// 将最新发言者移到成员列表末尾
        	String[] userIds = model.getUserIds();
        	if (userIds == null || userIds.length == 0) {
        		String[] newUserIds = new String[1];
        		newUserIds[0] = authorId;
        		model.setUserIds(newUserIds);
        	} else if (!TextUtils.equals(userIds[userIds.length - 1], authorId)) { //userId不是最后一个
        		boolean done = false;
        		int length = userIds.length;
				for (int i = 0; i < length; i++) {
					String userId = userIds[i];
        			if (!done && TextUtils.equals(userId, authorId)){
        				done = true;
        			}
        			if (done) {
        				int next = i + 1;
        				if (next < length) {
        					userIds[i] = userIds[next];
        				} else {
        					userIds[i] = authorId;
        				}
        			}
				}
				if (!done) {
					String newUserIds[] = new String[userIds.length + 1];
					newUserIds[userIds.length] = authorId;
					length = userIds.length;
					for (int i = 0; i < length; i++) {
						newUserIds[i] = userIds[i];
					}
					model.setUserIds(newUserIds);
				} else {
					model.setUserIds(userIds);
				}
        	}
            // Only loads with a positive newTime switch the target to the latest author.
            if (load && newTime > 0) {
            	if (!TextUtils.equals(authorId, imContext.getUserId())) {
            		setTargetId(authorId);
            	}
            }
    	}
    	return message;
	}

	@Override
	public void refreshTarget() {
		String oldTargetId = targetId;
    	chooseTarget(targetId);
    	if (needsRefresh) {
    		if (TextUtils.equals(oldTargetId, targetId)) {
				IWxContact newContact = contactPresenter.getContact(targetId);
    			messageManager.addSystemMessage(oldTargetId, newContact.getShowName() + "\u4e3a\u60a8\u670d\u52a1");
    		} else {
    			IWxContact oldContact = contactPresenter.getContact(oldTargetId);
    			messageManager.addSystemMessage(oldTargetId, oldContact.getShowName() + "\u4e0d\u5728\u7ebf\uff0c\u5c06\u5206\u914d\u5176\u5b83\u5ba2\u670d\u4e3a\u60a8\u670d\u52a1");
    		}
    	}
    	needsRefresh = false;
	}

	/**
	 * Sets the target without the online search that chooseTarget performs.
	 */
	protected void updateTarget(String newTargetId) {
    	targetId = newTargetId;
    	if (!TextUtils.equals(model.getConversationId(), newTargetId)) { //目标不是会话本身时需要刷新提示
    		needsRefresh = true;
    	}
	}
	
	@Override
	public boolean isTop() {
		return(true);
	}

}
