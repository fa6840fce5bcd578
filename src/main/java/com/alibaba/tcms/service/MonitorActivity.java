package com.alibaba.tcms.service;

import android.app.Activity;
import android.os.Bundle;

/**
 * The push service's activity, declared translucent, singleInstance and in ":TcmsService" as
 * ManifestChecker checks: it shows nothing and finishes at once.
 */
public class MonitorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
