/*
 * P2P context whose send target can be chosen and re-evaluated.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

public interface ServiceConversationContext extends P2PConversationContext{
    public void chooseTarget(String targetId);
    public void refreshTarget();
}
