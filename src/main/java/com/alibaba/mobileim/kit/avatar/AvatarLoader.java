/*
 * Puts avatar bitmaps into ImageViews for contacts, conversations and tribes. Each call reads the
 * shared in-memory image cache first; on a miss it shows a placeholder and starts an
 * AsyncHeadLoadTask on the shared executor, unless attachToRunningTask reports one for that URL.
 * When the online flag is false, a greyscale copy is shown instead of the original; it is cached
 * under the URL plus "_offline". While rows are bound, stale contact ids collect in
 * pendingRefreshIds and status keys in offlineKeys. flushPending later hands the ids to
 * HeadLoadHelper and schedules the keys with TaskScheduler, whose task calls back into the
 * HeadLoadCallback.
 */
package com.alibaba.mobileim.kit.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopFragment;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.PointCutFactory;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.contact.ContactBase;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.P2PConversation;
import com.alibaba.mobileim.conversation.TribeConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.tribe.Tribe2;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.common.AsyncHeadLoadTask;
import com.alibaba.mobileim.kit.common.ContactHelper;
import com.alibaba.mobileim.kit.common.HeadLoadCallback;
import com.alibaba.mobileim.kit.common.HeadLoadHelper;
import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.IMSettings;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.AccountCache;
import com.alibaba.mobileim.utility.MemoryUtil;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.alibaba.mobileim.utility.TaskScheduler;
import com.alibaba.wxlib.thread.threadpool.ExecutorManager;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class AvatarLoader extends AopFragment {
	private static final String TAG = "a";
	private Activity activity;
	/**
	 * Passed together with pendingRefreshIds to HeadLoadHelper.loadHeads on every flush; nothing
	 * in this class adds to it.
	 */
	private Set<String> requestedIds = new HashSet<String>();
	/**
	 * Shared cache obtained with argument 4. Original heads and their "_offline" grey copies are
	 * both stored here, keyed by URL.
	 */
	private MemoryUtil imageCache = MemoryUtil.getInstance(4);
	private Bitmap defaultHeadBitmap;
	private Bitmap chattingTribeBitmap;
	private Bitmap tribeDefaultBitmap;
	/**
	 * Contact ids whose profile should be refreshed. A LinkedHashSet keeps binding order and drops
	 * duplicates, so trimming to the first count ids keeps the rows bound first.
	 */
	private Set<String> pendingRefreshIds;
	private HeadLoadCallback callback;
	/**
	 * Read once at construction, so a later settings change does not reach download tasks created
	 * by this instance.
	 */
	private boolean networkAllowed = IMSettings.getInstance().isNetworkAllowed();
	/**
	 * Keys of prefix plus user id collected while binding. Insertion order is kept and a repeated
	 * key is stored once; flushPending passes them to TaskScheduler.
	 */
	private Set<String> offlineKeys;
	private AopBase chattingUiPointCut = PointCutFactory.createPointCut(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT ,this);
	/**
	 * Handed to HeadLoadHelper.loadHeads. It stays 0 until setLoadMode is called.
	 */
	private int loadMode;

	/**
	 * All three placeholders are read from the cache once here, so every setter can show a
	 * placeholder synchronously without touching the cache again.
	 */
	public AvatarLoader(Activity activity,HeadLoadCallback callback) {
		this.activity = activity;
		this.callback = callback;
		defaultHeadBitmap = imageCache.getUserHead(true);
		chattingTribeBitmap = imageCache.getTribeHead(true);
		tribeDefaultBitmap = imageCache.getRoomHead();
		pendingRefreshIds = new LinkedHashSet<String>();
		offlineKeys = new LinkedHashSet<String>();
	}

	/** Keeps only the first count avatars queued for a refresh (the rows on screen). */
	public void setVisibleCount(int count) {
		AppInitializer.trimSet(pendingRefreshIds, count);
	}

	/**
	 * Meant to run after a batch of rows has been bound, and after setVisibleCount if trimming is
	 * wanted. Neither set is cleared here.
	 */
	public void flushPending(){
		HeadLoadHelper.loadHeads(pendingRefreshIds, requestedIds, callback, activity, loadMode);
		// The refresh task is only scheduled when at least one status key was collected.
		if(offlineKeys.size()>0){
			TaskScheduler.getInstance().schedule(1,offlineKeys,refreshTask);
		}
	}
	/**
	 * Checks that the user is known through ContactHelper first, then AccountManager. Either hit
	 * only confirms the user; the head is always drawn from the passed ContactBase itself. An
	 * empty user id or an unknown user ends at the default head.
	 */
	public void setContactHead(final ImageView avatarView, final ContactBase contact){
		String userId = contact.getUserId();
		String prefix, appKey;
		// Only an online status of 0 counts as online here. Only then is the prefixed key added to
		// offlineKeys.
		boolean online = contact.getOnlineStatus() == 0 ? true: false;
		appKey = contact.getAppKey();

		if (!TextUtils.isEmpty(userId)) {
			if(online){
				prefix = AccountCache.getPrefix(appKey);
				offlineKeys.add(prefix+userId);
			}
			// The looked-up ContactInfo is used just as a presence check;
			// loadContactHeadFromSource receives the original contact.
			ContactInfo contactInfo = ContactHelper.getContact(userId, appKey);
			if (contactInfo != null) {
				loadContactHeadFromSource(avatarView, contact);
				return;
			} else {
				DiagnosticLog.warn(TAG,"contact null");
				ContactInfo account = AccountManager.getInstance().findContact(userId);
				if(account != null){
					loadContactHeadFromSource(avatarView, contact);
					return;
				}

			}
		}
		avatarView.setImageBitmap(defaultHeadBitmap);

	}
	/**
	 * Draws through loadContactHeadWithFlag with the ContactInfo from ContactHelper, falling back
	 * to AccountManager.findContact. showOnlineLogo both registers the prefixed key and serves as
	 * the colour flag for contacts that are not IWxContact.
	 */
	public void setHeadByUserId(final ImageView avatarView, final String userId,
			String appKey, boolean showOnlineLogo) {
		String prefix;
		if (!TextUtils.isEmpty(userId)) {
			if(showOnlineLogo){
				prefix = AccountCache.getPrefix(appKey);
				offlineKeys.add(prefix+userId);
			}
			ContactInfo contactInfo = ContactHelper.getContact(userId, appKey);
			if (contactInfo != null) {
				loadContactHeadWithFlag(avatarView, contactInfo, showOnlineLogo);
				return;
			} else {
				DiagnosticLog.warn(TAG,"contact null");
				ContactInfo account = AccountManager.getInstance().findContact(userId);
				if(account != null){
					loadContactHeadWithFlag(avatarView, account, showOnlineLogo);
					return;
				}

			}
		}
		avatarView.setImageBitmap(defaultHeadBitmap);
	}

    /**
     * Same flow as setHeadByUserId, but the caller supplies contactInfo, so the ContactHelper
     * lookup is skipped. A null contactInfo still falls back to AccountManager.
     */
    public void setHeadByContact(final ImageView avatarView, final String userId,
                            String appKey, boolean showOnlineLogo,ContactInfo contactInfo) {
        if (!TextUtils.isEmpty(userId)) {
            if (showOnlineLogo) {
                String prefix = AccountCache.getPrefix(appKey);
                offlineKeys.add(prefix + userId);
            }
            if (contactInfo != null) {
                loadContactHeadWithFlag(avatarView, contactInfo, showOnlineLogo);
                return;
            } else {
                DiagnosticLog.warn(TAG,"contact null");
				ContactInfo account = AccountManager.getInstance().findContact(userId);
				if(account != null){
					loadContactHeadWithFlag(avatarView, account, showOnlineLogo);
					return;
				}
            }

        }
        avatarView.setImageBitmap(defaultHeadBitmap);
    }

	/**
	 * P2P and SHOP conversations go through setHeadByUserId with the app key from AccountCache and
	 * showOnlineLogo true. Tribe conversations use the tribe icon, and any other type leaves the
	 * view unchanged.
	 */
	public void setConversationHead(final ImageView avatarView, Conversation conversation) {
		if(conversation.getConversationType() == YWConversationType.P2P || conversation.getConversationType() == YWConversationType.SHOP){
			ContactInfo contact = ((P2PConversation)conversation.getConversationBody()).getContactInfo();
			setHeadByUserId(avatarView,contact.getUserId(), AccountCache.getAppKey(contact.getUserId()), true);

		}else if (conversation.getConversationType() == YWConversationType.Tribe) {
			Tribe2 tribe = ((TribeConversationBody) conversation.getConversationBody()).getTribe();
			if (!TextUtils.isEmpty(tribe.getTribeIcon())) {
				Bitmap bitmap = imageCache.getBitmap(tribe.getTribeIcon());
				if (bitmap != null) {
					avatarView.setImageBitmap(bitmap);
				} else {
					avatarView.setImageBitmap(chattingTribeBitmap);
					// A new download task is created only when attachToRunningTask returns false
					// for this URL.
					if(!AsyncHeadLoadTask.attachToRunningTask(tribe.getTribeIcon(), true, avatarView)){
						// The two branches differ only in the mode argument (1 with advice, 2
						// without) and in setAdvice. Timeout and image size are the same.
						if(hasAdvice()){
							new AsyncHeadLoadTask(imageCache, null, 1)
									.setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).setAdvice(getAdvice()).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), tribe.getTribeIcon());
						}else{
							new AsyncHeadLoadTask(imageCache, null, 2)
									.setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), tribe.getTribeIcon());
						}
					}
				}

			} else {
				avatarView.setImageBitmap(chattingTribeBitmap);
			}

		}

	}

	/**
	 * The placeholder depends on the tribe type, both when the icon is empty and while it
	 * downloads. CHATTING_TRIBE gets chattingTribeBitmap and every other type gets
	 * tribeDefaultBitmap.
	 */
	public void setTribeHead(final ImageView avatarView, Tribe2 tribe) {

		if (!TextUtils.isEmpty(tribe.getTribeIcon())) {
			Bitmap bitmap = imageCache.getBitmap(tribe.getTribeIcon());
			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			} else {
				if(tribe.getTribeType() == YWTribeType.CHATTING_TRIBE){
					avatarView.setImageBitmap(chattingTribeBitmap);
				}else{
					avatarView.setImageBitmap(tribeDefaultBitmap);
				}
				if(!AsyncHeadLoadTask.attachToRunningTask(tribe.getTribeIcon(), true, avatarView)){
					if(hasAdvice()){
						new AsyncHeadLoadTask(imageCache, null, 1)
								.setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).setAdvice(getAdvice()).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), tribe.getTribeIcon());
					}else{
						new AsyncHeadLoadTask(imageCache, null, 2)
								.setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), tribe.getTribeIcon());
					}
				}
			}
		} else {
			if(tribe.getTribeType() == YWTribeType.CHATTING_TRIBE){
				avatarView.setImageBitmap(chattingTribeBitmap);
			}else{
				avatarView.setImageBitmap(tribeDefaultBitmap);
			}
		}

	}

	public void setDefaultHead(final ImageView avatarView) {
		// Shows the room head read through getRoomHead in the constructor.
		avatarView.setImageBitmap(tribeDefaultBitmap);
	}


	public  void setChattingTribeDefaultHead(final ImageView avatarView) {
		avatarView.setImageBitmap(chattingTribeBitmap);
	}


	public void setTribeDefaultHead(final ImageView avatarView) {
		avatarView.setImageBitmap(defaultHeadBitmap);
	}

	/**
	 * Scheduled by flushPending with the offline keys; does nothing while callback is null.
	 */
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.refresh();
			}

		}
	};
	/**
	 * A cache hit shows the bitmap at once. A miss shows the default head and starts a task that
	 * is given the view. Any non-empty URL then runs the stale-profile check for an IWxContact,
	 * and an empty URL goes to showContactPlaceholder.
	 */
	private void loadContactHead(final ImageView avatarView, ContactInfo contactInfo) {
		if (contactInfo != null) {
			String avatarURL = contactInfo.getAvatarUrl();
			// this particular default avatar URL is swapped for another image
			if(TextUtils.equals(avatarURL, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")){
				avatarURL = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
			}
			if (!TextUtils.isEmpty(avatarURL)) {
				Bitmap head = imageCache.getBitmap(avatarURL);
				if (head != null) {
					avatarView.setImageBitmap(head);
				} else {
					avatarView.setImageBitmap(defaultHeadBitmap);
					if(!AsyncHeadLoadTask.attachToRunningTask(avatarURL, true, avatarView)){
						if(hasAdvice()){
							new AsyncHeadLoadTask(imageCache, avatarView, null, true, 1)
									.setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).setAdvice(getAdvice()).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), avatarURL);
						}else{
							new AsyncHeadLoadTask(imageCache, avatarView, null, true, 2)
									.setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), avatarURL);
						}
					}
				}
				if (contactInfo instanceof IWxContact) {
					queueStaleContact((IWxContact) contactInfo);
				}
			} else {
				showContactPlaceholder(avatarView, contactInfo);
			}
		} else {
			avatarView.setImageBitmap(defaultHeadBitmap);
		}
	}

	/**
	 * Loads the head of a contact; the online flag is taken from the IWxContact state
	 * and defaults to true for other contacts.
	 */
	@Deprecated
	private void loadContactHeadWithFallback(final ImageView avatarView, ContactInfo contactInfo) {
		if (contactInfo != null) {
			String avatarURL = contactInfo.getAvatarUrl();
			if(TextUtils.equals(avatarURL, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")){
				avatarURL = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
			}
			if (!TextUtils.isEmpty(avatarURL)) {
			    boolean isOnlineLogoOn = true;
			    if (contactInfo instanceof IWxContact) {
			        int flag = ((IWxContact)contactInfo).getPresence();
			        isOnlineLogoOn =  flag == 0 ? true : false; 
			    }
				// The cached bitmap may be null; displayContactBitmap then shows the default head
				// and starts the download.
				Bitmap bitmap = imageCache.getBitmap(avatarURL);
				displayContactBitmap(avatarView, contactInfo, avatarURL, bitmap,
						isOnlineLogoOn);
			} else {
				showContactPlaceholder(avatarView, contactInfo);
			}
		} else {
			avatarView.setImageBitmap(defaultHeadBitmap);
		}
	}
	/**
	 * An empty avatar URL only queues a refresh for an IWxContact that reports needUpdateProfile;
	 * any other contact just gets the default head.
	 */
	private void showContactPlaceholder(ImageView avatarView, ContactInfo contactInfo) {
	    if (contactInfo instanceof IWxContact) {
            IWxContact wxContact = (IWxContact) contactInfo;
            if (wxContact.needUpdateProfile()) {
                pendingRefreshIds.add(wxContact.getContactId());
            }
        }
		avatarView.setImageBitmap(defaultHeadBitmap);
	}

	/**
     * load ContactBase head view
     *
     * @param avatarView
     * @param contactInfo
     */
    private void loadContactHeadFromSource(final ImageView avatarView,
                                    ContactBase contactInfo) {
        if (contactInfo != null) {
			String avatarURL = contactInfo.getAvatarUrl();
			if(TextUtils.equals(avatarURL, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")){
				avatarURL = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
			}
			if (!TextUtils.isEmpty(avatarURL)) {
				Bitmap bitmap = imageCache.getBitmap(avatarURL);
				// Unlike loadContactHeadWithFlag, colour or grey here comes from the contact's own
				// online status rather than from a caller's flag.
				displayHeadBitmap(avatarView, contactInfo, avatarURL, bitmap);

			} else {
				showContactPlaceholder(avatarView, contactInfo);
			}
		} else {
			avatarView.setImageBitmap(defaultHeadBitmap);
		}
	}
	
	/**
	 * The flag decides colour only for contacts that are not IWxContact. For an IWxContact,
	 * presence 0 gives the original bitmap and any other value gives the grey copy.
	 */
	private void loadContactHeadWithFlag(final ImageView avatarView, ContactInfo contactInfo, boolean flag) {
		if (contactInfo != null) {
			String avatarURL = contactInfo.getAvatarUrl();
			if(TextUtils.equals(avatarURL, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")){
				avatarURL = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
			}
			if (!TextUtils.isEmpty(avatarURL)) {
				Bitmap bitmap = imageCache.getBitmap(avatarURL);
				boolean isOnlineLogoOn = flag;
				if (contactInfo instanceof IWxContact) {
				    int isOnline = ((IWxContact)contactInfo).getPresence();
				    isOnlineLogoOn = isOnline == 0 ? true : false;
				}
				displayContactBitmap(avatarView, contactInfo, avatarURL,
						bitmap, isOnlineLogoOn);

			} else {
				showContactPlaceholder(avatarView, contactInfo);
			}
		} else {
			avatarView.setImageBitmap(defaultHeadBitmap);
		}
	}

	/**
	 * Online status 0 shows the original bitmap, and every other status shows the grey copy. On a
	 * cache miss, the download task gets the contact and no view.
	 */
	private void displayHeadBitmap(final ImageView avatarView, ContactBase contactInfo,
            String avatarURL, Bitmap originBitmap) {
	    boolean notShowOnlineLogo = contactInfo.getOnlineStatus() == 0 ? true:false;
	    if(originBitmap != null){
            if(notShowOnlineLogo){
                avatarView.setImageBitmap(originBitmap);
            }else {
                // grayscale copy, cached under its own key
                Bitmap bitmap = imageCache.getBitmap(avatarURL+"_offline");
                if (bitmap == null) {
                    bitmap = AsyncHeadLoadTask.toGrayBitmap(originBitmap);
                    imageCache.putBitmap(avatarURL+"_offline", bitmap);
                }
                avatarView.setImageBitmap(bitmap);
            }
        }else{
            avatarView.setImageBitmap(defaultHeadBitmap);
            if(!AsyncHeadLoadTask.attachToRunningTask(avatarURL, notShowOnlineLogo, avatarView)){
                if(hasAdvice()){
                    new AsyncHeadLoadTask(imageCache, null, contactInfo, 1).setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).setAdvice(getAdvice()).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), avatarURL);
                }else{
                    new AsyncHeadLoadTask(imageCache, null, contactInfo, 2).setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), avatarURL);
                }
            }
        }  
	    // The stale-profile check runs whether or not the bitmap was already cached.
	    if (contactInfo instanceof IWxContact) {
            queueStaleContact((IWxContact) contactInfo);
        } 
    }

	/**
	 * contactInfo may be null, as loadAvatar passes it. instanceof is false for null, so only the
	 * stale-profile check is skipped.
	 */
	private void displayContactBitmap(final ImageView avatarView,
			ContactInfo contactInfo, String avatarURL, Bitmap originBitmap,
			boolean notShowOnlineLogo) {
		if (originBitmap != null) {
			if (notShowOnlineLogo) {
				avatarView.setImageBitmap(originBitmap);
			} else {
				// The grey copy is built once per URL and then reused. For example, URL "u" is
				// first converted and stored under "u_offline", and the next bind finds it there.
				Bitmap bitmap = imageCache.getBitmap(avatarURL + "_offline");
				if (bitmap == null) {
					bitmap = AsyncHeadLoadTask.toGrayBitmap(originBitmap);
					imageCache.putBitmap(avatarURL + "_offline", bitmap);
				}
				avatarView.setImageBitmap(bitmap);
			}
		} else {
			avatarView.setImageBitmap(defaultHeadBitmap);
			// The colour flag is passed along with the URL, both when attaching to a running task
			// and when creating a new one.
			if(!AsyncHeadLoadTask.attachToRunningTask(avatarURL, notShowOnlineLogo, avatarView)){
				if(hasAdvice()){
					new AsyncHeadLoadTask(imageCache, avatarView, null,
							notShowOnlineLogo, 1).setNetworkAllowed(networkAllowed)
							.setTimeout(10000).setImageSize(100).setAdvice(getAdvice())
							.executeOnExecutor(ExecutorManager.getInstance().getExecutor(), avatarURL);
				}else{
					new AsyncHeadLoadTask(imageCache, avatarView, null,
							notShowOnlineLogo, 2).setNetworkAllowed(networkAllowed)
							.setTimeout(10000).setImageSize(100)
							.executeOnExecutor(ExecutorManager.getInstance().getExecutor(), avatarURL);
				}
			}
		}
		if (contactInfo instanceof IWxContact) {
			queueStaleContact((IWxContact) contactInfo);
		}
	}

	/**
	 * Queues the contact when more than one day has passed since its last profile update:
	 * 24*60*60*1000 = 86,400,000 ms. A contact last updated 25 hours ago gives 90,000,000, so it
	 * is queued and its timestamp is reset to now; binding it again within the next day does not
	 * queue it twice. A negative interval (a stored time ahead of the clock) is also queued, while
	 * exactly 86,400,000 is not.
	 */
	public void queueStaleContact(IWxContact contact) {
		long lastUpdateInterval = System.currentTimeMillis() - contact.getLastUpdateProfileTime();
		if (lastUpdateInterval > 24 * 60 * 60 * 1000 || lastUpdateInterval < 0) {
			pendingRefreshIds.add(contact.getContactId());
			contact.setLastUpdateProfileTime(System.currentTimeMillis());
		}

	}
	/**
	 * Only affects later flushPending calls.
	 */
	public void setLoadMode(int mode){
		loadMode = mode;
	}

	/**
	 * The head of a user whose avatar URL the caller holds (a tribe member): the URL's picture,
	 * grey unless showOnlineLogo; without a URL the user's contact head (setHeadByUserId).
	 */
	public void loadAvatar(ImageView avatarView, String userId, String avatarUrl, boolean showOnlineLogo) {
		if (TextUtils.isEmpty(avatarUrl)) {
			setHeadByUserId(avatarView, userId, AccountCache.getAppKey(userId), showOnlineLogo);
		} else {
			// With a URL, no key is added to offlineKeys and no stale check runs. The grey choice
			// comes straight from showOnlineLogo.
			displayContactBitmap(avatarView, null, avatarUrl, imageCache.getBitmap(avatarUrl), showOnlineLogo);
		}
	}

	/**
	 * resId is shown while the URL downloads. Without a URL, a non-zero resId is shown; a zero
	 * resId is replaced by the drawable found by name through ResourceUtil.
	 */
	public void setHeadWithFallbackRes(final ImageView avatarView, int resId, String headUrl) {
		if (!TextUtils.isEmpty(headUrl)) {
			Bitmap bitmap = imageCache.getBitmap(headUrl);
			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			} else {
				avatarView.setImageResource(resId);
				// As with tribe icons, the task is created without a view and only when no running
				// task accepted this URL.
				if(!AsyncHeadLoadTask.attachToRunningTask(headUrl, true, avatarView)){
					if(hasAdvice()){
						new AsyncHeadLoadTask(imageCache, null, 1)
								.setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).setAdvice(getAdvice()).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), headUrl);
					}else{
						new AsyncHeadLoadTask(imageCache, null, 2)
								.setNetworkAllowed(networkAllowed).setTimeout(10000).setImageSize(100).executeOnExecutor(ExecutorManager.getInstance().getExecutor(), headUrl);
					}
				}
			}
		} else {
			if(resId != 0){
				avatarView.setImageResource(resId);
			}else{
				avatarView.setImageResource(ResourceUtil.getIdentifier(activity, "drawable", "aliwx_tribe_head_default"));
			}
		}

	}
	@Override
	public void onRelease() {

	}
}
