/*
 * Makes blocking HTTP requests: request opens one connection, may write a UTF-8 JSON body,
 * requires status 200 and returns the body decoded as UTF-8. doRequest runs request on a new
 * thread up to tries times and reports the start, the first success or the last error through
 * IDownloadDCListener; all three callbacks run on that background thread, not on the main thread.
 */
package com.talvolia.tools.client.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs an HTTP request in the background, trying it up to the given number of times.
 */
public class SkyHttpRquest {
	public interface IDownloadDCListener {
		public void onDownloadStart();

		public void onDownloadSuccess(String content);

		public void onDownloadFailed(String strErrorCode);
	}

	public void doRequest(final String method, final String url, final String data, Context context,
			final int tries, final IDownloadDCListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadStart();
				String error = "";
				// With tries of 0 or less the loop is skipped, and onDownloadFailed gets the empty
				// string.
				for (int i = 0; i < tries; i++) {
					try {
						String content = request(method, url, data);
						listener.onDownloadSuccess(content);
						return;
					} catch (Exception e) {
						SKLog.error("request " + url + " failed: " + e);
						error = e.toString();
					}
				}
				listener.onDownloadFailed(error);
			}
		}).start();
	}

	/**
	 * The response body; throws on a connection error or an HTTP status other than 200.
	 */
	static String request(String method, String url, String data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows 10 s to connect and 15 s between reads, so a stalled try fails instead of
			// hanging the thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			// The headers are set before getOutputStream, which starts the connection; a null or
			// empty data sends no body.
			if (data != null && data.length() > 0) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			// Any other status, even another 2xx code, is thrown as an Exception that names the
			// code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs after a success and after every exception.
			conn.disconnect();
		}
	}
}
