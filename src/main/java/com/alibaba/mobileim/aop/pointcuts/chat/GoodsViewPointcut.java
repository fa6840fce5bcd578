/*
 * Contract keyed by message, goods id and conversation. It returns either a GoodsInfo model, whose
 * toJson serialises its text fields, or a ready-made View.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface GoodsViewPointcut {
    GoodsInfo createGoodsInfo(Fragment fragment, YWMessage msg, String goodsId, Conversation conversation);
    View createGoodsView(final Fragment fragment, YWMessage msg, String goodsId, Conversation conversation);
}
