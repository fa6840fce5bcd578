package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.Tribe2;

/**
 * Body of a tribe conversation: the tribe it is held in.
 */
public interface TribeConversationBody extends ConversationBody {

	Tribe2 getTribe();
}
