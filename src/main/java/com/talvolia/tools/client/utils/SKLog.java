package com.talvolia.tools.client.utils;

import android.util.Log;

/**
 * The SDK's log over android.util.Log; debug lines only while enabled.
 */
public class SKLog {
	static final String TAG = "skycn";
	static boolean m_bEnable = true;

	public static boolean isEnable() {
		return m_bEnable;
	}

	public static void debug(String msg) {
		if (m_bEnable) {
			Log.d(TAG, msg);
		}
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
