/*
 * Gives fixed, neutral answers to the chat page's customization hooks: avatars, bubbles, toolbar,
 * backgrounds, reply bar, title bar, activity results, error tips and lifecycle events. The two
 * avatar processors hand back the bitmap they receive, and no other method reads its arguments.
 * Int getters return 0, the corner radius is 0.0F, view and string getters return null, every
 * boolean hook returns false and void callbacks do nothing. The class declares no fields, so the
 * methods share no state and may be called in any order.
 */
package com.alibaba.mobileim.aop.defaults;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileim.aop.spi.chatting.ActivityResultAdvice;
import com.alibaba.mobileim.aop.spi.chatting.AvatarAdvice;
import com.alibaba.mobileim.aop.spi.chatting.BubbleAdvice;
import com.alibaba.mobileim.aop.spi.chatting.ChattingBackgroundAdvice;
import com.alibaba.mobileim.aop.spi.chatting.ChattingLifecycleAdvice;
import com.alibaba.mobileim.aop.spi.chatting.ChattingToolbarAdvice;
import com.alibaba.mobileim.aop.spi.chatting.ErrorTipAdvice;
import com.alibaba.mobileim.aop.spi.chatting.ReplyBarAdvice;
import com.alibaba.mobileim.aop.spi.chatting.TitleBarAdvice;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;

/**
 * Aop默认实现
 */
public class DefaultChatFragmentAop extends AopBase implements AvatarAdvice,
                                                        BubbleAdvice,
														ChattingToolbarAdvice,
														ChattingBackgroundAdvice,
														ReplyBarAdvice,
														TitleBarAdvice,
														ActivityResultAdvice,
														ErrorTipAdvice,
														ChattingLifecycleAdvice {
	public DefaultChatFragmentAop(AopContext aopContext) {
		super(aopContext);
	}

	/**
	 * Returns the same Bitmap reference it was given, so a null photo comes back as null and no
	 * copy, scaling or rounding is applied.
	 */
	@Override
	public Bitmap processLeftAvatar(Bitmap photo){
		return photo;
	}

	/**
	 * Mirrors processLeftAvatar for the right-hand side: the input bitmap passes through
	 * untouched.
	 */
	@Override
	public Bitmap processRightAvatar(Bitmap photo){
		return photo;
	}

	@Override
	public float getAvatarCornerRadius(){
		return 0.0F;
	}

	@Override
	public int getAvatarSize(){
		return 0;
	}

	@Override
	public boolean isLeftAvatarHidden(){
		return false;
	}

	/**
	 * The fragment is not read, so every back press gets the same false answer.
	 */
	@Override
	public boolean handleBackPressed(Fragment fragment){
		return false;
	}

	@Override
	public boolean isRightAvatarHidden(){
		return false;
	}

	@Override
	public int getRightTextColor(){
		return 0;
	}

	@Override
	public View getCustomReplyBarView(){
		return null;
	}

	@Override
	public int getMenuIconResId(){
		return 0;
	}

	@Override
	public boolean isVoiceButtonHidden(){
		return false;
	}

	@Override
	public boolean isExpressionButtonHidden(){
		return false;
	}

	@Override
	public boolean isSenderNameHidden(){
		return false;
	}

	@Override
	public int getLeftTextColor(){
		return 0;
	}

	@Override
	public int getBackIconResId(){
		return 0;
	}

	@Override
	public int getRightBubbleResId(){
		return 0;
	}

	/**
	 * The conversation argument is ignored, so every conversation receives the same background
	 * value 0.
	 */
	@Override
	public int getChatBackgroundResId(Conversation conversation){
		return 0;
	}

	@Override
	public int getLeftBubbleResId(){
		return 0;
	}

	@Override
	public int getSendButtonResId(){
		return 0;
	}

	@Override
	public int getSystemTipBackgroundResId(){
		return 0;
	}

	@Override
	public int getLeftLinkColor(){
		return 0;
	}

	@Override
	public int getRightLinkColor(){
		return 0;
	}

	@Override
	public int getInputHintColor(){
		return 0;
	}

	@Override
	public int getBackgroundResId(){
		return 0;
	}

	@Override
	public int getSystemTipTextColor(){
		return 0;
	}

	@Override
	public int getTimeTextColor(){
		return 0;
	}

	@Override
	public int getExpressionButtonResId(){
		return 0;
	}

	@Override
	public int getPluginButtonResId(){
		return 0;
	}

	/**
	 * Neither the fragment nor the message is inspected, so every resend click yields false.
	 */
	@Override
	public boolean handleResendClick(Fragment fragment, YWMessage ywMsg){
		return false;
	}

	/**
	 * Yields null rather than an empty string, so code comparing or measuring the tip must allow
	 * for null.
	 */
	@Override
	public String getMessageTip(Fragment fragment, YWMessage ywMsg){
		return null;
	}

	@Override
	public boolean handleTitleClick(Fragment fragment, Conversation conversation){
		return false;
	}

	/**
	 * Inflates nothing: the inflater, context and conversation are unused and the result is null.
	 */
	@Override
	public View createCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, Conversation conversation){
		return null;
	}

	/**
	 * Empty callback; the bundle, fragment and conversation are neither read nor stored.
	 */
	@Override
	public void onChatPageCreated(Bundle bundle, Fragment fragment, Conversation conversation){
	}

	/**
	 * Leaves the passed layout unchanged and adds no child views; decorateRightMessageLayout below
	 * is empty in the same way.
	 */
	@Override
	public void decorateLeftMessageLayout(YWMessage message, RelativeLayout toolbarLayout, Fragment fragment, Conversation conversation){
	}

	@Override
	public void decorateRightMessageLayout(YWMessage message, RelativeLayout layout, Fragment fragment, Conversation conversation){
	}

	@Override
	public boolean handleActivityResult(Fragment fragment, Intent resultData){
		return false;
	}

	/**
	 * Paired with handleActivityResult above: neither the fragment nor resultData is read, and no
	 * result view is built.
	 */
	@Override
	public View createResultView(Fragment fragment, Intent resultData){
		return null;
	}

	@Override
	public int getTitleStyle(Conversation conversation){
		return 0;
	}

	@Override
	public int getInputMode(Conversation conversation){
		return 0;
	}

	@Override
	public int getTitleBarColor(){
		return 0;
	}

	@Override
	public int getTitleTextColor(){
		return 0;
	}

	@Override
	public int getReplyBarBackgroundResId(){
		return 0;
	}

	@Override
	public int getVoiceButtonResId(){
		return 0;
	}

	@Override
	public int getReplyBarStyle(Conversation conversation){
		return 0;
	}

	/**
	 * The isSdkError flag does not change the outcome; SDK and non-SDK errors both map to 0.
	 */
	@Override
	public int getMessageErrorType(Conversation conversation, YWMessage ywMsg, boolean isSdkError){
		return 0;
	}

	@Override
	public void onInputReset(){
	}

	@Override
	public void onChatPageResumed(Fragment fragment, Conversation conversation){
	}

	/**
	 * Neither the intent nor the presenter is touched by this method.
	 */
	@Override
	public void handleIntent(Fragment fragment, Intent intent, BaseChatPresenter presenter){
	}

	/**
	 * Like onChatPageResumed and onChatPageDestroyed, a no-op that keeps no reference to the
	 * fragment or conversation.
	 */
	@Override
	public void onChatPagePaused(Fragment fragment, Conversation conversation){
	}

	@Override
	public void onChatPageDestroyed(Fragment fragment, Conversation conversation){
	}
}
