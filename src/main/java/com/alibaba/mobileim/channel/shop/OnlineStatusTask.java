/*
 * Fetches online status for a list of user ids in batches of MAX_PER_BATCH, sending one blocking
 * request per batch through ChannelClient. It joins the semicolon-separated replies and hands them
 * to OnlineStatusPacker, whose status map goes to onSuccess. The list is held weakly, so a list
 * that has been collected, or is empty, gets error 6 without any request being sent.
 */
package com.alibaba.mobileim.channel.shop;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.ImUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

public class OnlineStatusTask implements Runnable {
	
	private WeakReference<List<String>> listRef;
	private CallbackListener callback;
	private static final int MAX_PER_BATCH = 50;
	
	public OnlineStatusTask(List<String> list, CallbackListener callback)
	{
		this.listRef = new WeakReference<List<String>>(list);
		this.callback = callback;
		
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
		
		StringBuilder buffer = new StringBuilder();
		int size = list.size();
		
		int idx = 0;
		int i=0;
		String url = null;
		
		while(i<size) {
			StringBuilder sb = new StringBuilder();
			// The inner loop stops at the batch's upper bound: with 120 ids, the batches cover
			// indexes 0–49, 50–99 and 100–119.
			while(i < size && i<(idx+1)*MAX_PER_BATCH) {//50个uid一组。
				String uid = list.get(i);
				sb.append(ImUtils.toTaobaoUserId(uid));
				sb.append(";");
				i++;
			}

			if(sb.length()<=0) {
				break;
			}
			
			url = generateOnlineStatusRequest(sb, idx*MAX_PER_BATCH);
			byte[] ret = ChannelClient.getInstance().sendRequest(url);
			// A batch with no reply is dropped, so the joined text simply lacks its entries.
			if(ret!=null){
				String s = new String(ret);

				// A reply without a trailing ';' gets one placed before it, which keeps batch
				// replies apart; as a result the buffer may start with ';'.
				if(s.endsWith(";")) {
					buffer.append(s);
				}else{
					buffer.append(";");
					buffer.append(s);
				}
			}
			idx++;
		}
		
		OnlineStatusPacker packer = new OnlineStatusPacker(list);
		int result = packer.unpackData(buffer.toString());
		if(result==0) {
			if(callback!=null) {
				callback.onSuccess(packer.getStatusMap());
			}
			return;
		}
		
		if(callback != null) {
			callback.onError(6, "");
		}
	}
	
	private String generateOnlineStatusRequest(StringBuilder sb, int begin) {
		StringBuilder url = new StringBuilder();
		url.append(ChannelClient.getStatusBaseUrl());
		url.append("mullidstatus.aw?");
		url.append("charset=utf-8");
		url.append("&beginnum=");
		url.append(begin);
	
		url.append("&uids=");
		// The ';' after the last id is cut off before encoding, and beginnum carries the batch
		// offset, for example 50 for the second batch.
		String uids = sb.substring(0, sb.length()-1).toString();
		try {
			url.append(URLEncoder.encode(uids, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.toString();
	}

}
