/*
 * Sends vehicle-related queries to the app server and turns the replies into model objects for an
 * HttpCallback. Each public request method builds a request object, serializes it with Gson or
 * sends an empty string, and passes it to requestDVRServer with a string key and a ReqCategory.
 * The key travels with the callback, and parseJsonResponse uses it to pick a parser. Every parser
 * reads errcode and errmsg, treats errcode "0" as success and turns other codes and exceptions
 * into onFailure. The org-list parser also rewrites the local CarOrgDao on a background thread,
 * and five parsers open LoginActivity for errcode "010101".
 */
package com.dramedor.auto.api.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dramedor.auto.R;
import com.dramedor.auto.api.IQuery;
import com.dramedor.auto.dao.CarOrgDao;
import com.dramedor.auto.constant.ReqCategory;
import com.dramedor.auto.model.TrafficCarCategoryListInfo;
import com.dramedor.auto.model.TrafficCarListInfo;
import com.dramedor.auto.model.TrafficHistoryInfo;
import com.dramedor.auto.model.TrafficQueryInfo;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.HttpClient;
import com.dramedor.auto.net.request.QueryAddCarReq;
import com.dramedor.auto.net.request.QueryCarInfoReq;
import com.dramedor.auto.net.request.QueryHistoryReq;
import com.vallator.tdraccount.sdk.net.responsemodel.BaseRspWarp;
import com.dramedor.auto.net.response.QueryCarInfoRsp;
import com.dramedor.auto.net.response.QueryHistoryRsp;
import com.dramedor.auto.net.response.QueryListCarCategoryRsp;
import com.dramedor.auto.net.response.QueryListCarRsp;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class QueryImp implements IQuery {

	/**
	 * Shared instance created by getInstance; this class keeps no other state, so callers share
	 * nothing beyond it.
	 */
	private static IQuery instance;

	private QueryImp() {
	}

	/**
	 * Creates the instance on first use; the second null check inside the lock stops two threads
	 * that both passed the first check from building two instances.
	 */
	public static IQuery getInstance() {
		if (null == instance) {
			synchronized (QueryImp.class) {
				if (null == instance) {
					instance = new QueryImp();
				}
			}
		}
		return instance;
	}

	@Override
	public void requestSupportCarOrg(Context context, HttpCallback callback) {
		// No request body is needed, so an empty string is sent as the Json value; the key routes
		// the reply to parseCarOrgData.
		String key = "queryTrafficOrg";

		requestDVRServer(context, key, "", ReqCategory.QUERY_TRAFFIC_ORG, callback);
	}

	@Override
	public void requestQueryCarInfo(Context context, String userId, String token, TrafficCarListInfo info, HttpCallback callback) {

		// Every field is read from the stored TrafficCarListInfo, with its id passed last; the key
		// routes the reply to parseCarInfoData.
		QueryCarInfoReq req = new QueryCarInfoReq(userId, token, info.getLastCarOrg(), info.getPlateType(), info.getPrefixPlateNumber(),
				info.getSuffixPlateNumber(), info.getFrameNo(), info.getEngineNo(), info.getCarorgProvince(), info.getCarorgCity(), info.getId());

		String key = "queryTraffic";
		String json = new Gson().toJson(req);
		requestDVRServer(context, key, json, ReqCategory.QUERY_TRAFFIC, callback);
	}

	@Override
	public void requestHistoryCarInfo(Context context, String userId, String token, int pageNum, int pageSize, HttpCallback callback) {
		// pageNum and pageSize are passed through unchanged; no range check happens here.
		QueryHistoryReq req = new QueryHistoryReq(userId, token, pageNum, pageSize);
		String key = "queryTrafficHistory";
		String json = new Gson().toJson(req);
		requestDVRServer(context, key, json, ReqCategory.QUERY_TRAFFIC_HISTORY, callback);
	}
	
	@Override
	public void requestListCarCategory(Context context, HttpCallback callback) {
		// Sends an empty Json value like requestSupportCarOrg; the reply goes to
		// parseListCarCategoryData.
		String key = "listCarCategory";
		requestDVRServer(context, key, "", ReqCategory.QUERY_TRAFFIC_LIST_CAR_CATEGORY, callback);
	}
	
	@Override
	public void requestAddCarInfo(Context context, String userId, String token, TrafficQueryInfo info, HttpCallback callback) {
		// The car details come from the TrafficQueryInfo, and null is passed in the slot where
		// requestModifyCarInfo passes the car id.
		QueryAddCarReq req = new QueryAddCarReq(userId, token, info.getLsprefix(), info.getLsnum(), info.getFrameno(), info.getEngineno(),
				info.getLstype(), null, info.getCarorg(), info.getProvince(), info.getCity());
		String key = "addCar";
		String json = new Gson().toJson(req);
		requestDVRServer(context, key, json, ReqCategory.QUERY_TRAFFIC_ADD_CAR, callback);
	}

	@Override
	public void requestDeleteCarInfo(Context context, String userId, String token, String id, HttpCallback callback) {
		// Only userId, token and id are given; every other constructor argument is null.
		QueryAddCarReq req = new QueryAddCarReq(userId, token, null, null, null, null, null, id, null, null, null);
		String key = "deleteCar";
		String json = new Gson().toJson(req);
		requestDVRServer(context, key, json, ReqCategory.QUERY_TRAFFIC_DELETE_CAR, callback);
	}
	
	@Override
	public void requestModifyCarInfo(Context context, String userId, String token, String id, TrafficQueryInfo info, HttpCallback callback) {
		// Same arguments as requestAddCarInfo, except that the id slot carries the car id.
		QueryAddCarReq req = new QueryAddCarReq(userId, token, info.getLsprefix(), info.getLsnum(), info.getFrameno(), info.getEngineno(),
				info.getLstype(), id, info.getCarorg(), info.getProvince(), info.getCity());
		String key = "modifyCar";
		String json = new Gson().toJson(req);
		requestDVRServer(context, key, json, ReqCategory.QUERY_TRAFFIC_MODIFY_CAR, callback);
	}

	@Override
	public void requestListCarInfo(Context context, String userId, String token, HttpCallback callback) {
		// Only userId and token are given; all other constructor arguments are null.
		QueryAddCarReq req = new QueryAddCarReq(userId, token, null, null, null, null, null, null, null, null, null);
		String key = "listCar";
		String json = new Gson().toJson(req);
		requestDVRServer(context, key, json, ReqCategory.QUERY_TRAFFIC_LIST_CAR, callback);
	}

	/**
	 * Puts the JSON under the form field "Json" and posts it for the category; the reply and
	 * reqKey go to parseJsonResponse, and onBefore and onAfter are passed on to the callback.
	 */
	private void requestDVRServer(final Context context, final String reqKey, String json, ReqCategory category, final HttpCallback callback) {
		Map<String, String> map = new HashMap<>();
		map.put("Json", json);
		HttpClient.post(category, map, new StringCallback() {
			@Override
			public void onResponse(String rawJsonResponse) {
				Logger.log("CarJsonResponse ==" + rawJsonResponse);
				parseJsonResponse(context, rawJsonResponse, reqKey, callback);
			}

			@Override
			public void onError(Call call, Exception e) {
				// onNetWorkError fires first; the exception message, or fixed text when it or its
				// message is null, is then logged.
				callback.onNetWorkError();
				if (null != e) {
					Logger.log(e.getMessage() == null ? "null" : e.getMessage());
				} else {
					Logger.log("onError(Call call, Exception e) e is null");
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				callback.onBefore();
			}

			@Override
			public void onAfter() {
				super.onAfter();
				callback.onAfter();
			}
		});
	}

	/**
	 * Compares reqKey with the strings set by the request methods, and each branch returns after
	 * its parser runs; a key with no match gives no callback at all.
	 */
	protected void parseJsonResponse(Context context, String rawJsonResponse, String reqKey, HttpCallback callback) {
		Logger.print("CarJsonResponse ==== " + rawJsonResponse);
		if ("queryTraffic".equals(reqKey)) {
			parseCarInfoData(context, rawJsonResponse, callback);
			return;
		}

		if ("queryTrafficOrg".equals(reqKey)) {
			parseCarOrgData(context, rawJsonResponse, callback);
			return;
		}

		if ("queryTrafficHistory".equals(reqKey)) {
			parseCarHistoryData(context, rawJsonResponse, callback);
			return;
		}
		
		if ("listCarCategory".equals(reqKey)) {
			parseListCarCategoryData(context, rawJsonResponse, callback);
			return;
		}
		
		if ("addCar".equals(reqKey)) {
			parseAddCarData(context, rawJsonResponse, callback);
			return;
		}
		
		if ("deleteCar".equals(reqKey)) {
			parseDeleteCarData(context, rawJsonResponse, callback);
			return;
		}
		
		if ("modifyCar".equals(reqKey)) {
			parseModifyCarData(context, rawJsonResponse, callback);
			return;
		}
		
		if ("listCar".equals(reqKey)) {
			parseListCarData(context, rawJsonResponse, callback);
			return;
		}
		
	}

	/**
	 * The jsonData string is parsed into a BaseRspWarp for the total, then its items are parsed
	 * again as a typed list of TrafficHistoryInfo.
	 */
	private void parseCarHistoryData(Context context, String rawJsonResponse, HttpCallback callback) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(rawJsonResponse);
			// getString throws JSONException when a key is missing, so such a reply reaches the
			// catch and reports the generic failure text with an empty code.
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			if ("0".equals(errorCode)) {
				String json = jsonObject.getString("jsonData");
				Gson gson = new Gson();
				BaseRspWarp warp = gson.fromJson(json, BaseRspWarp.class);
				QueryHistoryRsp rsp = new QueryHistoryRsp();
				rsp.setTotal(warp.getTotal());
				// The anonymous TypeToken subclass keeps the generic element type that erasure
				// would drop, so Gson builds TrafficHistoryInfo objects for the list.
				Type historyType = new TypeToken<List<TrafficHistoryInfo>>() {
				}.getType();
				rsp.setItems((List<TrafficHistoryInfo>) gson.fromJson(warp.getItems(), historyType));
				callback.onSuccess(rsp);
			} else {
				callback.onFailure(errorMsg, errorCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}

	}

	/**
	 * 解析支持的服务的结果
	 * 
	 * @param rawJsonResponse
	 * @param callback
	 */
	private void parseCarOrgData(final Context context, String rawJsonResponse, final HttpCallback callback) {
		// On success the org list is parsed and saved away from the calling thread, and the
		// callback only learns that saving has finished; the data itself is read from CarOrgDao.
		// The outer catch covers only the envelope parsing, because the thread's work runs after
		// this method returns.
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(rawJsonResponse);
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			if ("0".equals(errorCode)) {
				// These locals are final because the anonymous Runnable captures them.
				final String json = jsonObject.getString("jsonData");
				final Gson gson = new Gson();
				final Type orgType = new TypeToken<List<TrafficQueryInfo>>() {}.getType();
				// The org list is stored on a background thread. onSuccess is posted to the main
				// thread once the save has finished.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Locking on CarOrgDao.class keeps two runs of this block from
						// interleaving their clear and save steps.
						synchronized (CarOrgDao.class) {
						CarOrgDao dao = CarOrgDao.getInstance();
						// Clearing comes first, so the stored orgs match this reply; when Gson
						// yields null, nothing is saved and onSuccess is still posted.
						dao.clearInfos(context);
						List<TrafficQueryInfo> infos = gson.fromJson(json, orgType);
						for (int i = 0; null != infos && i < infos.size(); i++) {
							TrafficQueryInfo info = infos.get(i);
							dao.saveInfo(info, context);
							// Each top-level entry is saved, then its direct children from
							// getList; deeper levels are not walked. For example, two entries with
							// 3 and 0 children give 5 saveInfo calls.
							if (null == info.getList() || 0 == info.getList().size()) {
								
							} else {
								List<TrafficQueryInfo> infosSon = info.getList();
								for (int j = 0; j < infosSon.size(); j++) {
									dao.saveInfo(infosSon.get(j), context);
								}
							}
						}
						}
						// Posted after the lock is released, so onSuccess runs on the main thread
						// once every save has completed; it carries null.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(null);
							}
						});
					}
				}).start();
			} else {
				// A failure is reported straight away on the calling thread, and no thread is
				// started.
				callback.onFailure(errorMsg, errorCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}
	}



	/**
	 * 解析查询的车辆的结果
	 * 
	 * @param rawJsonResponse
	 * @param callback
	 */
	private void parseCarInfoData(Context context, String rawJsonResponse, HttpCallback callback) {
		try {
			JSONObject jsonObject = new JSONObject(rawJsonResponse);
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			if ("0".equals(errorCode)) {
				String json = jsonObject.getString("jsonData");
				// A Gson parse error raises JsonSyntaxException, which the first catch turns into
				// the query_car_info_no_data message; that catch must come before the Exception
				// catch because it is a subclass.
				QueryCarInfoRsp mCheckVersionEntity = new Gson().fromJson(json, QueryCarInfoRsp.class);
				callback.onSuccess(mCheckVersionEntity);
			} else {
				// onFailure runs first; for errcode "010101" the rem_token_out_time toast is then
				// shown and LoginActivity is started from the given context.
				callback.onFailure(errorMsg, errorCode);
				
				if (errorCode.equals("010101")) {
					ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);
					context.startActivity(new Intent(context, LoginActivity.class));
				}
				
			}
		} catch (JsonSyntaxException j) {
			j.printStackTrace();
			callback.onFailure(context.getString(R.string.query_car_info_no_data), "");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}
	}
	
	/**
	 * Follows the same two-step parse as the history parser: BaseRspWarp supplies the total, and
	 * its items become a TrafficCarCategoryListInfo list.
	 */
	private void parseListCarCategoryData(Context context, String rawJsonResponse, HttpCallback callback) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(rawJsonResponse);
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			if ("0".equals(errorCode)) {
				String json = jsonObject.getString("jsonData");
				Gson gson = new Gson();
				BaseRspWarp warp = gson.fromJson(json, BaseRspWarp.class);
				QueryListCarCategoryRsp rsp = new QueryListCarCategoryRsp();
				rsp.setTotal(warp.getTotal());
				Type trafficCarCategoryListInfosType = new TypeToken<List<TrafficCarCategoryListInfo>>() {}.getType();
				rsp.setItems((List<TrafficCarCategoryListInfo>) gson.fromJson(warp.getItems(), trafficCarCategoryListInfosType));
				callback.onSuccess(rsp);
			} else {
				callback.onFailure(errorMsg, errorCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}
	}
	
	/**
	 * jsonData is not read here; errcode "0" alone gives onSuccess(null).
	 */
	private void parseAddCarData(Context context, String rawJsonResponse, HttpCallback callback) {
		try {
			JSONObject jsonObject = new JSONObject(rawJsonResponse);
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			if ("0".equals(errorCode)) {
				callback.onSuccess(null);
			} else {
				callback.onFailure(errorMsg, errorCode);
				
				// Besides onFailure, errcode "010101" shows the rem_token_out_time toast and
				// starts LoginActivity.
				if (errorCode.equals("010101")) {
					ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);
					context.startActivity(new Intent(context, LoginActivity.class));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}
	}
	
	/**
	 * Handled the same way as adding: onSuccess(null) for "0", otherwise onFailure and, for
	 * "010101", the login screen.
	 */
	private void parseDeleteCarData(Context context, String rawJsonResponse, HttpCallback callback) {
		try {
			JSONObject jsonObject = new JSONObject(rawJsonResponse);
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			if ("0".equals(errorCode)) {
				callback.onSuccess(null);
			} else {
				callback.onFailure(errorMsg, errorCode);
				
				if (errorCode.equals("010101")) {
					ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);
					context.startActivity(new Intent(context, LoginActivity.class));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}
	}
	
	/**
	 * Handled the same way as adding and deleting; the reply carries no payload that is read.
	 */
	private void parseModifyCarData(Context context, String rawJsonResponse, HttpCallback callback) {
		try {
			JSONObject jsonObject = new JSONObject(rawJsonResponse);
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			if ("0".equals(errorCode)) {
				callback.onSuccess(null);
			} else {
				callback.onFailure(errorMsg, errorCode);
				
				if (errorCode.equals("010101")) {
					ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);
					context.startActivity(new Intent(context, LoginActivity.class));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}
	}
	
	/**
	 * Unlike the wrapped replies, jsonData here is a bare JSON array of TrafficCarListInfo.
	 */
	private void parseListCarData(Context context, String rawJsonResponse, HttpCallback callback) {
		try {
			JSONObject jsonObject = new JSONObject(rawJsonResponse);
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			if ("0".equals(errorCode)) {
				String json = jsonObject.getString("jsonData");
				Gson gson = new Gson();
				QueryListCarRsp rsp = new QueryListCarRsp();
				List<TrafficCarListInfo> items = gson.fromJson(json, new TypeToken<List<TrafficCarListInfo>>() {}.getType());
				// When Gson returns null, for example for a JSON null, rsp is passed on with items
				// and total left unset.
				if (null != items) {
					rsp.setItems(items);
					// The total is counted locally, not taken from the server; for example, 3
					// listed cars give a total of 3.
					rsp.setTotal(items.size());
				}
				callback.onSuccess(rsp);
			} else {
				callback.onFailure(errorMsg, errorCode);
				
				if (errorCode.equals("010101")) {
					ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);
					context.startActivity(new Intent(context, LoginActivity.class));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}
	}
}
