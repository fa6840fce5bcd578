/*
 * Fetches product details for one item ID on a background thread and hands them to a listener on
 * the UI thread. doInBackground builds an item page URL from the ID, asks the shared ItemMatcher
 * for the matching info-service URL, then downloads and parses the JSON reply into an ItemInfo.
 * onPostExecute then stores a non-null result in the caller's cache and notifies the listener,
 * which also receives null on failure.
 */
package com.alibaba.mobileim.kit.chat.goodscard;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.gingko.model.item.ItemInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoTask extends AsyncTask<String,Integer,ItemInfo> {
	private static final String TAG = GoodsInfoTask.class.getSimpleName();
	private GoodsInfoListener listener;
	private String itemId;
	/**
	 * Supplied by the caller and written only in deliverResult on the UI thread, keyed by the ID
	 * passed to execute.
	 */
	private Map<String, ItemInfo> cache;
	/**
	 * Shared by every task; its synchronized loadConfig reads the rule file once, on the first
	 * fetch.
	 */
	public static final ItemMatcher matcher=new ItemMatcher();
	public GoodsInfoTask(Map<String, ItemInfo> cache, GoodsInfoListener listener){
		super();
		this.cache = cache;
		this.listener = listener;
	}
	
	protected ItemInfo fetchGoods(String... url){
		matcher.loadConfig();
		// Only a call with exactly one argument is handled; any other count yields null, so the
		// listener gets null.
		if(url!=null && url.length==1){
			itemId = url[0];
			String commodityUrl = ItemMatcher.ITEM_URL_PREFIX + itemId;
			String goodsUrl = matcher.findCommodityUrl(commodityUrl);
			ItemInfo item = parseGoodsInfo(goodsUrl);
			if(item!=null){
				item.setItemId(itemId);
			}
			return item;
		}
		return null;
	}

	private ItemInfo parseGoodsInfo(String url){
		final ItemInfo item = new ItemInfo();
		byte[] body = ChannelClient.getInstance().httpGet(url, null);
		String res = body == null ? null : new String(body, java.nio.charset.Charset.forName("UTF-8"));
		if(TextUtils.isEmpty(res)){
			DiagnosticLog.info(TAG, "get goods info fail url:" + url);
			return null;
		}
		try {
			JSONObject obj;
			obj = new JSONObject(res);
			int status = obj.getInt("status");
			// A non-zero status, or any required key below that is missing (getString and getInt
			// throw JSONException), makes the whole result null.
			if (status != 0) {
				return null;
			}
			item.setImageUrl(obj.getString("picUrl"));
			item.setSubtitle(obj.getString("name"));
			// Without an "online" field the stock defaults to 1.
			if(obj.has("online"))
				item.setStock(obj.getInt("online"));
			else
				item.setStock(1);

			item.setOriginalPrice(obj.getString("postFeeAsString"));
            item.setDiscountPrice(obj.getString("pricingAsString"));
            item.setSalePrice(obj.getString("priceAsString"));
			item.setQuantity(obj.getInt("salesCount"));

            if(obj.has("cateId")){
                item.setRating(obj.getInt("cateId"));
            }
            if(obj.has("subCateId")){
                item.setCategory(obj.getInt("subCateId"));
            }
		} catch (JSONException e) {
			return null;
		}
		return item;
	}


	@Override
	protected ItemInfo doInBackground(String... commodityUrls) {
		return fetchGoods(commodityUrls);
	}

	@Override
	protected void onPostExecute(ItemInfo result) {
		deliverResult(result);
	}
	protected void deliverResult(ItemInfo result) {
		if(result != null){
			// itemId was set in doInBackground, and AsyncTask makes it visible here. Failed
			// fetches are not cached, so a later task can retry the same ID.
			cache.put(itemId, result);
		}
		if(listener!=null)
			listener.onGoodsInfo(result);
		super.onPostExecute(result);
	}
	
	public interface GoodsInfoListener{
		void onGoodsInfo(ItemInfo data);
	}
}
