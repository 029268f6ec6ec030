package com.talvolia.tools.client.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * POSTs a JSON body in the background and answers on the main thread with the response body,
 * or "" when the request failed.
 */
public class SdkHttpTask {
	Context mContext;

	public SdkHttpTask(Context context) {
		mContext = context;
	}

	public void doPost(final SdkHttpListener listener, final String body, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = SkyHttpRquest.request("POST", url, body);
				} catch (Exception e) {
					SKLog.error("post " + url + " failed: " + e);
					response = "";
				}
				final String result = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(result);
					}
				});
			}
		}).start();
	}
}
