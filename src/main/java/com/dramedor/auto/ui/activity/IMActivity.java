/*
 * Gives three buttons that drive an IM kit. One logs in with the visitor credentials, one opens
 * the conversation list, and one opens a chat with the fixed peer "visitor02". imKit is created in
 * initData from the visitor id and the app_key string resource, and every click handler goes
 * through it. The buttons therefore depend on initData having run.
 */
package com.dramedor.auto.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.p;
import com.alibaba.mobileim.w;
import com.alibaba.mobileim.y;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;

public class IMActivity extends BaseActivity implements View.OnClickListener {

	private w imKit;
	private String visitorId;
	private String visitorPassword;

	private Button loginButton;
	private Button conversationButton;
	private Button chattingButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_im);
	}

	@Override
	protected void initData() {
		visitorId = "visitor01";
		visitorPassword = "YOUR_PASSWORD";
		// The kit object is keyed by visitorId together with the app_key string resource.
		imKit = (w) p.b(visitorId,getString(R.string.app_key));
	}

	@Override
	protected void initView() {
		setBackVisible(true);
		setLeftButton(0, null, true, null);
		setTitle(getString(R.string.private_chat).trim(), true);
		setRightButton(0, null, false, null);

		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		conversationButton = (Button) findViewById(R.id.btn_open_conversation);
		conversationButton.setOnClickListener(this);
		chattingButton = (Button) findViewById(R.id.btn_open_chatting);
		chattingButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id, and ids not listed fall through without action.
		switch (v.getId()) {
			case R.id.btn_login :
				login();
				break;
			case R.id.btn_open_conversation :
				openConversation();
				break;
			case R.id.btn_open_chatting :
				openChatting();
				break;
		}
	}

	/**
	 * 登录到IM服务器
	 */
	private void login() {
		// The login call gets a credential built from visitorId and visitorPassword, and its
		// outcome arrives through the three callback methods below.
		imKit.a().a(y.a(visitorId,visitorPassword), new CallbackListener() {
			@Override
			public void onSuccess(Object... results) {

			}

			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onProgress(int progress) {

			}
		});
	}

	/**
	 * 打开会话列表界面
	 */
	private void openConversation(){
		// Starts whatever Intent the kit returns for the conversation list.
		startActivity(imKit.h());
	}

	private void openChatting(){
		// Opens a chat aimed at the fixed id "visitor02".
		startActivity(imKit.a("visitor02"));
	}
}
