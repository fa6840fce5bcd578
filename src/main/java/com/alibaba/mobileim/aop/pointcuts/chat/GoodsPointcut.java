/*
 * Plugin contract built around GoodsDetails. It provides a list per fragment and conversation, a
 * selection callback, and two no-argument getters for a default item and a selected item.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.aop.model.GoodsDetails;
import com.alibaba.mobileim.conversation.Conversation;

import java.util.List;

public interface GoodsPointcut extends Plugin {
    List<GoodsDetails> getGoodsList(Fragment fragment, Conversation  conversationId);
    void onGoodsSelected(Fragment fragment,GoodsDetails goodsDetails, Conversation  conversationId);
    GoodsDetails getDefaultGoods();
    GoodsDetails getSelectedGoods();
}
