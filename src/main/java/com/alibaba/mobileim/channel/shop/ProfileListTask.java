/*
 * Loads profiles for a list of user ids by sending one signed request per batch of up to
 * BATCH_SIZE ids on ChannelExecutor, parsing each reply with ContactListPacker into a shared map.
 * The running thread counts answered batches under a private lock and waits on it, and the first
 * error sets failed. If every batch answers in time, the merged map goes to onSuccess; otherwise
 * the callback gets error 6.
 */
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

public class ProfileListTask implements  Runnable {
	
	private WeakReference<List<String>> listRef;
	private CallbackListener callback;
	private Account packer;
	private static final int BATCH_SIZE = 20;
	/**
	 * Written from request callbacks on other threads and read by the waiting thread, which is why
	 * it is volatile.
	 */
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
		// batches answered so far, counted under lock
		final int[] answered = new int[1];

		int idx = 0;
		int i = 0;
		
		//每批最多BATCH_SIZE个uid
		while(i<size) {
			StringBuilder sb = new StringBuilder();
			// With 45 ids, the batches hold indexes 0–19, 20–39 and 40–44, which leaves idx at 3,
			// the number of answers the wait expects.
			while(i<size && i < (idx+1)*BATCH_SIZE) {
				sb.append(WxStringUtil.toServerId(list.get(i)));
				sb.append(",");
				i++;
			}
	
			// Each id is followed by a comma, the last one included, and the string goes as is
			// into the uids parameter.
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
						// A reply that does not parse fails the task as a request error does.
						if(parserRet!=0) {
							onError(6, "");
							return;
						}
						
						Map<String, ShopInfo> _profile = packer.getProfiles();
						profiles.putAll(_profile);
						// The count and the notify happen under lock, so the waiting loop sees
						// each answer as it arrives.
						synchronized(lock) {
							answered[0]++;
							lock.notify();
						}
					}
					
					@Override
					public void onProgress(int progress) {
					}
					
					@Override
					public void onError(int errorCode, String errorString) {
						// A failure wakes the waiter at once instead of leaving it to run until
						// the timeout.
						synchronized(lock) {
							failed = true;
							lock.notify();
						}
					}
				});
				
				ChannelExecutor.getInstance().execute(request);
			}
			idx++;
		}

		// Waits until every batch (idx of them) has answered or one has failed, 15 s at most; on
		// the timeout, batches still out may be filling profiles after it is reported.
		if(!failed && this.callback != null) {
			// Without a callback, run skips the wait and reports nothing, although the requests
			// have still been sent.
			synchronized(lock) {
				try {
					long end = System.currentTimeMillis() + 15000;
					while(!failed && answered[0] < idx && System.currentTimeMillis() < end) {
						// The wait uses the time left, at least 1 ms, because wait(0) would block
						// with no limit.
						lock.wait(Math.max(1, end - System.currentTimeMillis()));
					}
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the outcome then depends only on
					// failed.
					e.printStackTrace();
				}
			}	
			if(!failed) {
				this.callback.onSuccess(profiles);
				return;
			}
		}
		if(this.callback != null) {
			this.callback.onError(6, "");
		}
		
	}



}
