package com.alibaba.mobileim.aop;

import com.alibaba.mobileim.aop.defaults.DefaultChatFragmentAop;

/**
 * Makes the advice of a point cut for its host. The app registers no plugin of its own, so the
 * host gets the kit's default advice (aop/defaults), installed on it as its plugin: the chat UI
 * point cut gets DefaultChatFragmentAop. Point cuts without a default get none.
 */
public class PointCutFactory {

	public static AopBase createPointCut(PointCutEnum pointCut, AopContext host) {
		AopBase advice = null;
		if (pointCut == PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT) {
			advice = new DefaultChatFragmentAop(host);
		}
		if (advice != null && host != null) {
			host.setPlugin(advice);
		}
		return advice;
	}
}
