package com.alibaba.mobileim.channel.shop;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelExecutor;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.sync.SignTokenRequest;
import com.alibaba.wxlib.util.WxStringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches profiles for a uid list in batches of 20 and reports one merged map. The list is held
 * weakly, so if it is collected before run the task reports error 6.
 */
public class ProfileListTask implements  Runnable {
	
	private WeakReference<List<String>> listRef;
	private CallbackListener callback;
	private Account packer;
	private static final int BATCH_SIZE = 20;
	private volatile boolean failed = false;
	
	public ProfileListTask(Account packer, List<String> list,CallbackListener callback) {
		listRef = new WeakReference<List<String>>(list);
		this.callback = callback;
		this.packer = packer;
	}

	@Override
	public void run() {
		if(listRef==null) {
			if(callback != null) {
				callback.onError(6, "");
			}		
			return;
		}
		
		List<String> list = listRef.get();
		if(list==null || list.size()==0) {
			if(callback != null) {
				callback.onError(6, "");
			}
			return;
		}
		
		int size = list.size(); 
		
		//资料
		final Map<String, ShopInfo> profiles = new  HashMap<String, ShopInfo>();
		final Object lock = new Object();  

		int idx = 0;
		int i = 0;
		
		//每批最多BATCH_SIZE个uid
		while(i<size) {
			StringBuilder sb = new StringBuilder();
			// Fills batch idx with indices idx*20 up to idx*20+19; 45 uids give batches of 20, 20
			// and 5. Each uid keeps a trailing comma.
			while(i<size && i < (idx+1)*BATCH_SIZE) {
				sb.append(WxStringUtil.toServerId(list.get(i)));
				sb.append(",");
				i++;
			}
	
			String uids = sb.toString();
			if(uids.length()> 0){
				Map<String, String> params = new HashMap<String, String>();
				params.put("uids", uids);
				
				final String url = ChannelClient.getApiBaseUrl()+"api/profile/getUserList.json?";
				SignTokenRequest request = new SignTokenRequest(packer, url, params, new CallbackListener() {
					
					@Override
					public void onSuccess(Object... result) {
						ContactListPacker packer = new ContactListPacker();
						int parserRet = packer.unpackData((String)result[0]);
						// A failed parse neither sets failed nor notifies, so the waiting thread
						// only resumes on the 15 s timeout.
						if(parserRet!=0) {
							return;
						}
						
						Map<String, ShopInfo> _profile = packer.getProfiles();
						profiles.putAll(_profile);
						synchronized(lock) {
							// Each batch notifies once, but only one wait is made below, so the
							// first finished batch releases it. Later batches may still be filling
							// profiles after it is reported.
							lock.notify();
						}
					}
					
					@Override
					public void onProgress(int progress) {
					}
					
					@Override
					public void onError(int errorCode, String errorString) {
						failed = true;
					}
				});
				
				ChannelExecutor.getInstance().execute(request);
			}
			idx++;
		}

		// failed is read only before waiting; an error arriving during the wait still ends in
		// onSuccess with whatever profiles were gathered.
		if(!failed && this.callback != null) {
			synchronized(lock) {
				try {
					lock.wait(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			this.callback.onSuccess(profiles);
			return;
		}
		if(this.callback != null) {
			this.callback.onError(6, "");
		}
		
	}



}
