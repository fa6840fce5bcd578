/*
 * Builds the chat screen only after its ChattingPresenter has set up the conversation. When that
 * set-up fails, the bare layout is returned and adapter stays null, and the later lifecycle
 * methods and onActivityResult check that before using the presenter. The presenter loads and
 * sends, and it calls back through the ChatView and ChatViewCallback methods; the row click
 * handlers given to the adapter pass taps back to it. Two request codes share onActivityResult:
 * one puts picked member nicks into the input, the other turns an album picture into an image
 * message. Typing state goes both ways only when the conversation is a ConversationPresenter.
 */
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.conversation.InputStatusListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.model.conversation.ConversationTypes;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationPresenter;
import com.alibaba.mobileim.utility.MediaPaths;
import com.alibaba.mobileim.utility.PhotoPickerUtils;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.dialog.WxAlertDialogBuilder;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;
import com.alibaba.mobileim.kit.chat.presenter.ChattingPresenter;
import com.alibaba.mobileim.kit.chat.view.ChatView;
import com.alibaba.mobileim.kit.chat.view.ChatViewCallback;
import com.alibaba.mobileim.ui.chat.common.ChatInputListener;
import com.alibaba.mobileim.ui.chat.common.VoiceRecordController;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * The chat of WxChattingActvity: the messages (ChattingListAdapter), a text input with its send
 * button and the hold-to-talk button; its ChattingPresenter finds or makes the conversation from
 * the arguments, loads and sends. A pull at the top of the list pages in older messages (the
 * roaming password is asked for when the history wants it). A picture picked from the album is
 * sent as an image message; the peer's typing state shows above the input, and the own typing is
 * told to the peer.
 */
public class ChattingFragment extends AspectChattingFragment implements ChatView, ChatViewCallback,
		ChatInputListener {

	private ChattingPresenter presenter;
	private ChattingListAdapter adapter;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private EditText input;
	private VoiceRecordController voiceController;
	/**
	 * The same list the adapter shows; the row click handlers index it by the position kept in
	 * each view's tag.
	 */
	private List<YWMessage> messages;
	/** How many of the messages were unread when the chat opened (the list marks the first). */
	private int newMessageCount;
	/** The request code of the album pick. */
	private static final int REQUEST_ALBUM = 72;
	/** The request code of the tribe member picker (an @ typed in a tribe chat). */
	private static final int REQUEST_AT_MEMBER = 73;
	/** Where the picked member's nick goes: just after the @ typed. */
	private int atEnd;
	/**
	 * Null until onCreateView finds it, which is why the status callback checks it before use.
	 */
	private TextView typingView;
	/** The list of the @-messages received in a tribe chat. */
	private static final String AT_MESSAGES_ACTIVITY = "com.alibaba.mobileim.ui.atmessage.AtMsgListActivity";
	/** Whether the peer was last told that the user types. */
	private boolean typingSent;
	/**
	 * Lets the status callback change the typing view on the main thread, whatever thread the
	 * callback is called on.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final InputStatusListener inputStatusListener = new InputStatusListener() {
		@Override
		public void onInputStatus(final byte status) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (typingView != null) {
						// Status 0 hides the hint; any other value shows it.
						typingView.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
					}
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(id("layout", "aliwx_chatting_fragment"), container, false);
		listView = (ListView) view.findViewById(id("id", "aliwx_chatting_list"));
		input = (EditText) view.findViewById(id("id", "aliwx_chat_input"));
		// The presenter reads the fragment arguments to find or make the conversation, and it
		// reports back through this fragment as its view.
		presenter = new ChattingPresenter(getActivity(), getArguments(), view, this);
		// When set-up fails nothing else is wired and adapter stays null; onResume, onPause,
		// onDestroy and onActivityResult test adapter to skip their work.
		if (!presenter.init()) {
			return view;
		}
		// Read before loadMessages runs; getNewMessageCount and setNewMessageCount expose it
		// afterwards.
		newMessageCount = presenter.getConversation().getMessageCount();
		messages = presenter.loadMessages(this);
		adapter = new ChattingListAdapter(this, getActivity(), messages, listView, null, null, null, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The resend and reload handlers take the message from the clicked view's
						// tag.
						presenter.showResendDialog((YWMessage) v.getTag());
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.showReloadDialog((YWMessage) v.getTag());
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Here the tag holds the row position instead: rows of subtype 2 play
						// their audio in place, and any other subtype opens the image preview.
						int position = (Integer) v.getTag();
						if (messages.get(position).getSubType() == 2) {
							adapter.playAudio(messages.get(position), v, position);
						} else {
							presenter.openImagePreview(position, v);
						}
					}
				}, new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so the row's normal click does
						// not also fire.
						presenter.showMessageMenu((Integer) v.getTag(), v);
						return true;
					}
				}, presenter, getActivity().getPackageName(), presenter.getConversation());
		presenter.setAdapter(adapter);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the adapter's queued loads (pictures, goods cards ...) are kept for the rows in view
				adapter.setVisibleCount(visibleItemCount);
			}
		});
		refreshLayout = (SwipeRefreshLayout) view.findViewById(id("id", "aliwx_chatting_refresh"));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The presenter starts the page load; onLoadMoreStarted and onRefreshComplete
				// below drive the spinner.
				presenter.loadOlderMessages();
			}
		});
		view.findViewById(id("id", "aliwx_chat_send")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Input that is only whitespace is not sent, but text that is sent keeps its own
				// spaces. Clearing the input also fires the typing watcher, which tells the peer
				// that typing stopped.
				if (!TextUtils.isEmpty(text.trim())) {
					presenter.sendPlainText(text);
					input.setText("");
				}
			}
		});
		view.findViewById(id("id", "aliwx_chat_album")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pick comes back to onActivityResult with REQUEST_ALBUM.
				PhotoPickerUtils.openAlbum(getActivity(), ChattingFragment.this, REQUEST_ALBUM);
			}
		});
		if (presenter.getConversation().getConversationType() == YWConversationType.Tribe) {
			// an @ typed in a tribe chat opens the member picker; the chosen nick follows the @
			input.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only a single typed character counts, so pasted text with an @ does not open
					// the picker, and neither do the nicks inserted later, which are longer than
					// one character. atEnd is the index just after the @: typing @ at index 3 sets
					// it to 4.
					if (count == 1 && s.charAt(start) == '@') {
						atEnd = start + 1;
						String conversationId = presenter.getConversation().getConversationId();
						Intent intent = new Intent(getActivity(), SelectTribeMemberActivity.class);
						// The conversation id is ConversationTypes.tribeId followed by the tribe
						// number; the part after the prefix must parse as a long.
						intent.putExtra(SelectTribeMemberActivity.EXTRA_TRIBE_ID,
								Long.parseLong(conversationId.substring(ConversationTypes.tribeId.length())));
						startActivityForResult(intent, REQUEST_AT_MEMBER);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		if (presenter.getConversation().getConversationType() == YWConversationType.Tribe) {
			// the @-messages the user received in this tribe (ui/atmessage/AtMsgListActivity)
			View atMessages = view.findViewById(id("id", "aliwx_chat_at_messages"));
			atMessages.setVisibility(View.VISIBLE);
			atMessages.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is named by a string, so it is looked up only when the intent
					// is started.
					Intent intent = new Intent().setClassName(getActivity(), AT_MESSAGES_ACTIVITY);
					intent.putExtra(BaseChatPresenter.EXTRA_CONVERSATION_ID, presenter.getConversation().getConversationId());
					startActivity(intent);
				}
			});
		}
		typingView = (TextView) view.findViewById(id("id", "aliwx_chat_typing"));
		// Typing state is exchanged only with a ConversationPresenter; other conversations get
		// neither the peer's hint nor the user's own updates.
		if (presenter.getConversation() instanceof ConversationPresenter) {
			final ConversationPresenter conversation = (ConversationPresenter) presenter.getConversation();
			// Removed again in onDestroy.
			conversation.addInputStatusListener(inputStatusListener);
			input.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					boolean typing = s.length() > 0;
					// Only a change between empty and non-empty input is sent. Typing "hi" sends
					// true once, at the first letter, and clearing the field sends false once.
					if (typing != typingSent) {
						typingSent = typing;
						conversation.setTyping(typing, null);
					}
				}
			});
		}
		// This fragment is passed as the controller's ChatInputListener; onMessageSelected sends
		// what it delivers.
		voiceController = new VoiceRecordController(getActivity(),
				(RecordButton) view.findViewById(id("id", "aliwx_record_button")),
				(ViewStub) view.findViewById(id("id", "aliwx_record_stub")), this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Runs only after a successful set-up; onPause undoes it.
			presenter.setCurrentConversation();
		}
	}

	@Override
	public void onPause() {
		if (adapter != null) {
			// Reset before super.onPause, mirroring onResume.
			presenter.resetConversation();
		}
		super.onPause();
	}

	/** A picture picked from the album: copied into the kit's image folder and sent. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Joining with " @" gives each nick after the first its own @. With "hi @" typed (atEnd 4)
		// and the nicks Ann and Bo, the text becomes "hi @Ann @Bo ". Math.min keeps the index
		// inside text that was shortened while the picker was open, and returning here keeps the
		// album branch from running.
		if (requestCode == REQUEST_AT_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
			List<String> nicks = data.getStringArrayListExtra(SelectTribeMemberActivity.EXTRA_NICKS);
			if (nicks != null && !nicks.isEmpty()) {
				input.getText().insert(Math.min(atEnd, input.length()), TextUtils.join(" @", nicks) + " ");
			}
			return;
		}
		// Any other request code, a cancelled pick, a missing uri or a failed set-up ends here.
		if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null
				|| data.getData() == null || adapter == null) {
			return;
		}
		File file = copyPicture(data.getData());
		if (file == null) {
			return;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the size and type are read, not the pixels. When decoding fails, outWidth and
		// outHeight are -1, and the Math.max calls below turn them into 0.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		Message image = new Message(ChannelUtil.newMsgId());
		image.setSubType(1);
		image.setContent(file.getAbsolutePath());
		image.setWidth(Math.max(bounds.outWidth, 0));
		image.setHeight(Math.max(bounds.outHeight, 0));
		image.setFileSize((int) file.length());
		// Only a reported type ending in png gives png; every other type, and an unreadable file
		// with no type, is sent as jpg.
		image.setMimeType(bounds.outMimeType != null && bounds.outMimeType.endsWith("png") ? "png" : "jpg");
		presenter.sendMessage(image);
	}

	private File copyPicture(Uri uri) {
		File dir = new File(MediaPaths.IMAGE_DIR);
		dir.mkdirs();
		// The file is named after a fresh message id, so each pick gets its own file; mkdirs may
		// return false when the folder already exists, and that is ignored.
		File file = new File(dir, ChannelUtil.newMsgId() + ".img");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getActivity().getContentResolver().openInputStream(uri);
			// The output file is not opened yet, so there is nothing to delete here.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			// The partial copy is removed, so no broken picture is left in the folder.
			file.delete();
			return null;
		} finally {
			// Also runs after the return in the try, so both streams are closed before the caller
			// uses the file.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener added in onCreateView, so status updates stop reaching this
		// fragment.
		if (presenter != null && presenter.getConversation() instanceof ConversationPresenter) {
			((ConversationPresenter) presenter.getConversation()).removeInputStatusListener(inputStatusListener);
		}
		// The adapter and the voice controller exist only after a successful set-up, so they are
		// released only then.
		if (adapter != null) {
			presenter.registerListeners();
			adapter.release();
			voiceController.clearRecord();
		}
		super.onDestroy();
	}

	/** The nicks of the tribe's members shown in a tribe chat; none here. */
	public HashMap<String, String> getTribeMemberNicks() {
		return null;
	}

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMessageCount(int count) {
		newMessageCount = count;
	}

	/**
	 * Resources are looked up by type and name at run time through ResourceUtil.
	 */
	private int id(String type, String name) {
		return ResourceUtil.getIdentifier(getActivity(), type, name);
	}

	// ---- ChatView ----

	@Override
	public void showLoading() {
	}

	@Override
	public void onLoadMoreStarted() {
		// Shows the pull spinner; onRefreshComplete hides it.
		refreshLayout.setRefreshing(true);
	}

	@Override
	public void onRefreshComplete() {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void setNoMoreMessages(boolean noMore) {
	}

	@Override
	public void showSyncProgress() {
	}

	@Override
	public void hideSyncProgress() {
	}

	@Override
	public void scrollToPosition(int position) {
		listView.setSelection(position);
	}

	@Override
	public void scrollToBottom() {
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void setSelection(int position) {
		listView.setSelection(position);
	}

	// ---- ChatViewCallback ----

	/** The history wants the roaming password: the one entered is checked (sendText), then the page reloaded. */
	@Override
	public void onLoadFailed() {
		final EditText password = new EditText(getActivity());
		new WxAlertDialogBuilder(getActivity()).setTitle(id("string", "aliwx_roaming_password")).setView(password)
				.setNegativeButton(id("string", "aliwx_cancel"), null)
				.setPositiveButton(id("string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel has no listener and just closes the dialog.
						presenter.sendText(password.getText().toString(), false);
					}
				}).show();
	}

	@Override
	public void onPreviewImage() {
	}

	@Override
	public void onNeedAuthCheck(long msgId, String sessionId, String authKey) {
	}

	// ---- ChatInputListener (the voice input) ----

	@Override
	public void onPanelOpened() {
	}

	@Override
	public void onPanelClosed() {
	}

	@Override
	public void onPositionSelected(int position) {
	}

	@Override
	public void onMessageSelected(YWMessage message) {
		// A message handed over by the voice input is sent as it is.
		presenter.sendMessage(message);
	}

	@Override
	public void onPositionChanged(int position) {
	}
}
