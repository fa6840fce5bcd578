package com.alibaba.mobileim.tribe;

import android.content.ContentValues;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.gingko.model.settings.TribeSettings;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.TribeContracts;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.GlobalCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the "tribe" array of a tribe settings query (tid, flag, atFlag): each entry goes to the
 * global tribe settings cache and to the recType column of the tribe table (atFlag in the high
 * byte, flag in the low byte, as AllSettingsHandler stores it); the delegate gets the list of
 * TribeSettings.
 */
public class TribeSettingsParser extends SettingsResponseHandler {

	private final TribePresenter account;

	public TribeSettingsParser(TribePresenter account, List<Object> tribeIds, CallbackListener listener) {
		super(listener);
		this.account = account;
	}

	@Override
	public void onResponseBody(String body) {
		parseBody(body);
	}

	@Override
	public void parseBody(String body) {
		List<TribeSettings> settingList = new ArrayList<TribeSettings>();
		try {
			JSONArray items = new JSONObject(body).getJSONArray("tribe");
			ContentValues[] valuesArray = new ContentValues[items.length()];
			List<String[]> tids = new ArrayList<String[]>(items.length());
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				long tid = item.getLong("tid");
				int flag = item.optInt("flag");
				int atFlag = item.optInt("atFlag");
				TribeSettings settings = new TribeSettings(tid, flag, atFlag);
				GlobalCache.getInstance().getTribeCache().put(tid, settings);
				settingList.add(settings);
				ContentValues values = new ContentValues();
				values.put("recType", (atFlag << 8) | flag);
				valuesArray[i] = values;
				tids.add(new String[] { String.valueOf(tid) });
			}
			if (items.length() > 0) {
				DataBaseUtils.updateValues(ChannelConfig.getContext(), TribeContracts.TribeDbColumns.contentUri,
						account.getSessionId(), "tribeid=?", tids, valuesArray);
			}
		} catch (JSONException e) {
			DiagnosticLog.debug("GetSettings", "parseTribeSettings error!!!");
			if (delegate != null) {
				delegate.onError(-1, "tribe settings unreadable");
			}
			return;
		}
		if (delegate != null) {
			delegate.onSuccess(settingList);
		}
	}
}
