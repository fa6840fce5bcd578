package com.alibaba.mobileim.channel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.mobileim.IMSettings;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.lib.presenter.config.AccountSession;

/**
 * The reconnect alarm, started after a login: every RECONNECT_INTERVAL_MS it logs in again each
 * account that logged in (IMSettings.getAccounts) and whose connection has since dropped.
 */
public class AlarmReceiver extends BroadcastReceiver {

	static final String ACTION_RECONNECT = "com.alibaba.mobileim.channel.RECONNECT_ALARM";
	static final long RECONNECT_INTERVAL_MS = 5 * 60 * 1000L;

	/** Starts (or restarts) the repeating alarm; the receiver must be declared in the manifest. */
	public static void startAlarm(Context context) {
		if (context == null) {
			return;
		}
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class).setAction(ACTION_RECONNECT);
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + RECONNECT_INTERVAL_MS, RECONNECT_INTERVAL_MS, operation);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_RECONNECT.equals(intent.getAction())) {
			return;
		}
		for (AccountSession session : IMSettings.getAccounts().values()) {
			Account account = session.getChannelSession();
			if (account != null && account.getLoginParam() != null && !account.isConnected()
					&& account.getLoginState() == WXLoginState.idle) {
				session.sendPacketWithTimeout(null, AccountSession.DEFAULT_TIMEOUT_MS);
			}
		}
	}
}
