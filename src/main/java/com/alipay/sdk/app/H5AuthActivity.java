/*
 * Shows the URL from the launching intent's "url" extra in a WebView and closes itself when the
 * page navigates to a quit address, setting p.a before it closes. onCreate checks the extra,
 * builds a full-screen WebView and loads the URL. AuthWebViewClient then catches every navigation:
 * it hands two deep-link prefixes to an external app, parses quit URLs, and shows a loading dialog
 * guarded by a 30-second timer. Each call to finish notifies a thread waiting on the AuthTask.a_3
 * lock.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * h5鉴权页面。入参为url
 */
@SuppressLint("DefaultLocale")
public class H5AuthActivity extends Activity {
	private WebView webView;
	private Handler handler;
	/**
	 * Set by onReceivedError and never cleared. onBackPressed reads it to decide whether a back
	 * press with history closes the page.
	 */
	private boolean pageError;
	boolean ignoreSslError;
	com.alipay.sdk.widget.a loadingDialog;
	/**
	 * Posted with a 30000 ms delay on each page start and removed when a page finishes, so it
	 * fires only for slow loads. It only hides the dialog and does not stop the load.
	 */
	private Runnable timeoutRunnable = new LoadTimeout(this);

	/**
	 * 通知在AuthTask锁上等待的线程
	 */
	private static void wakeAuthTask() {
		// Locks the same object the waiting side uses, since notify needs that object's monitor.
		// notify wakes just one waiter.
		synchronized (AuthTask.a_3) {
			try {
				AuthTask.a_3.notify();
			} catch (Exception e) {

			}
		}
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new com.alipay.sdk.widget.a(this, "正在加载");
		}
		// If showing fails, the dialog is dropped so the next page start builds a fresh one.
		try {
			loadingDialog.a();
		} catch (Exception e) {
			loadingDialog = null;
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.b();
		}
		loadingDialog = null;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url;

		try {
			Bundle p = this.getIntent().getExtras();
			if (p != null) {
				url = p.getString("url");
			} else {
				finish();
				return;
			}
		} catch (Exception e) {
			finish();
			return;
		}

		// Finishes without building any UI unless i.b accepts the url. A bundle without the extra
		// passes null to i.b as is.
		if (!com.alipay.sdk.util.i.b(url)) {
			finish();
			return;
		}

		// Window features must be requested before setContentView runs below.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Bound to the main looper so the timeout runnable runs on the UI thread, where the dialog
		// can be touched.
		handler = new Handler(getMainLooper());

		LinearLayout contentView = new LinearLayout(this.getApplicationContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(contentView, lp);

		webView = new WebView(this.getApplicationContext());
		lp.weight = 1;
		webView.setVisibility(View.VISIBLE);
		contentView.addView(webView, lp);

		WebSettings webSettings = webView.getSettings();
		webSettings.setUserAgentString(webSettings.getUserAgentString() + com.alipay.sdk.util.i.c(getApplicationContext()));
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
		webSettings.setAllowFileAccess(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.setDownloadListener(new OpenDownloadListener(this));

		webView.loadUrl(url);
		webView.setDownloadListener(new OpenDownloadListener(this));

		// setDomStorageEnabled is looked up by reflection from API 7; any failure leaves DOM
		// storage at its default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			try {
				Method m = webView.getSettings().getClass().getMethod("setDomStorageEnabled", new Class[] { Boolean.TYPE });
				if (m != null) {
					m.invoke(webView.getSettings(), true);
				}
			} catch (Exception e) {

			}
		}

		// The Throwable catch also covers platforms where the direct method is absent, and falls
		// back to a reflective attempt.
		try {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		} catch (Throwable tr) {
			try {
				Method localMethod = webView.getClass().getMethod("removeJavascriptInterface");
				if (localMethod != null) {
					localMethod.invoke(webView, "searchBoxJavaBridge_");
					localMethod.invoke(webView, "accessibility");
					localMethod.invoke(webView, "accessibilityTraversal");
				}
			} catch (Throwable e) {
			}
		}

		// From API 19, cached copies are served even when stale, and the network is used only when
		// nothing is cached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	@Override
	public void onBackPressed() {
		// With no history, a back press sets p.a from p.a() and closes. With history, it closes
		// only after a load error, storing q's NETWORK_ERROR values.
		if (webView.canGoBack()) {
			if (pageError) {
				q status = q.a(q.NETWORK_ERROR.a());
				p.a = p.a(status.a(), status.b(), "");
				finish();
			}
		} else {
			p.a = p.a();
			finish();
		}
	}

	@Override
	public void finish() {
		// Wakes the waiter before the activity closes, so even the early exits in onCreate release
		// it.
		wakeAuthTask();
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Children are removed before destroy, a failing destroy is ignored, and the field is
		// nulled so the view is not touched again.
		if (webView != null) {
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Throwable t) {

			}
			webView = null;

		}
	}

	final class AuthWebViewClient extends WebViewClient {

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			pageError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");

			if (ignoreSslError) {
				handler.proceed();
				ignoreSslError = false;
			} else {
				runOnUiThread(new SslErrorPrompt(this, handler));
			}
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

			// Returning true for every URL keeps all navigation in this WebView. The two deep-link
			// prefixes go to an external app, quit URLs end the page, and anything else is loaded
			// here by loadUrl. An empty URL does nothing.
			if (!TextUtils.isEmpty(url)) {
				// 跳转支付宝拦截
				if (url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) ||
						url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {

					try {
						// Nothing is launched when the package lookup returns null. When i.a gives
						// a value that differs from the constant, the mismatch is reported and the
						// link is dropped. A null value skips the comparison.
						com.alipay.sdk.util.i.a info = com.alipay.sdk.util.i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
						if (info != null) {
							String sig = com.alipay.sdk.util.i.a(info.a);
							if (sig != null) {
								if (!TextUtils.equals(sig,
										"b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")) {
									com.alipay.sdk.app.statistic.a.a("biz", "ClientSignError", sig);
									return true;
								}
							}

							// This check is case-sensitive. A match has its intent prefix replaced
							// so the ACTION_VIEW intent carries the other scheme.
							if (url.startsWith("intent://platformapi/startapp")) {
								url = url.replaceFirst(Pattern.quote("intent://platformapi/startapp?"), "alipays://platformapi/startApp?");
							}

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							H5AuthActivity.this.startActivity(intent);
						}
					} catch (Throwable ex) {
					}

					return true;
				}

				if (TextUtils.equals(url, "sdklite://h5quit") || TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
					p.a = p.a();
					H5AuthActivity.this.finish();
				} else if (url.startsWith("sdklite://h5quit?result=")) {
					try {
						String result = url.substring(url.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length());
						int endCode = Integer.parseInt(result.substring(result.lastIndexOf("&end_code=") + "&end_code=".length()));

						if (endCode != q.SUCCEEDED.a()) {
							q status = q.a(q.FAILED.a());
							p.a = p.a(status.a(), status.b(), "");
						} else {
							// The payload is cut from the decoded URL between the prefix and the
							// last marker, so result=a%3Db&end_code=42 yields a=b. The
							// one-argument decode uses the platform default charset.
							String res = URLDecoder.decode(url);
							res = res.substring(res.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length(), res.lastIndexOf("&end_code="));

							q status = q.a(endCode);
							p.a = p.a(status.a(), status.b(), res);
						}
					} catch (Exception e) {
						p.a = p.b();
					}

					// Finishing is posted through runOnUiThread after p.a has been set in each
					// branch above.
					QuitPage quitRunnable = new QuitPage(this);
					H5AuthActivity.this.runOnUiThread(quitRunnable);
				} else {
					webView.loadUrl(url);
				}
			}

			return true;
		}

		@Override
		public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
			H5AuthActivity.this.showLoading();
			// Each start posts another timer. removeCallbacks in onPageFinished drops every
			// pending post of this runnable, so redirects leave no stacked timeouts once a page
			// finishes.
			handler.postDelayed(timeoutRunnable, 30000);
			super.onPageStarted(webView, url, favicon);
		}

		@Override
		public final void onPageFinished(WebView webView, String s) {
			H5AuthActivity.this.dismissLoading();
			handler.removeCallbacks(timeoutRunnable);
		}

	}

	/** Download listener: opens the downloaded url in a viewer. */
	final class OpenDownloadListener implements android.webkit.DownloadListener {
		private final H5AuthActivity page;

		OpenDownloadListener(H5AuthActivity page) {
			this.page = page;
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			try {
				// A missing viewer or a bad URL throws, and the error is ignored, leaving the page
				// as it is.
				page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Throwable t) {
			}
		}
	}

	/** Load timeout: takes the loading dialog away. */
	final class LoadTimeout implements Runnable {
		private final H5AuthActivity page;

		LoadTimeout(H5AuthActivity page) {
			this.page = page;
		}

		@Override
		public void run() {
			page.dismissLoading();
		}
	}

	/** SSL error: asks whether to go on with the bad certificate. */
	final class SslErrorPrompt implements Runnable {
		private final SslErrorHandler sslHandler;

		SslErrorPrompt(AuthWebViewClient client, SslErrorHandler sslHandler) {
			this.sslHandler = sslHandler;
		}

		@Override
		public void run() {
			new android.app.AlertDialog.Builder(H5AuthActivity.this)
					.setTitle("证书错误")
					.setMessage("页面证书无效，是否继续？")
					.setCancelable(false)
					.setPositiveButton("继续", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							ignoreSslError = true;
							sslHandler.proceed();
						}
					})
					.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							sslHandler.cancel();
						}
					})
					.show();
		}
	}

	/** Quit: closes the page once the result is set. */
	final class QuitPage implements Runnable {
		QuitPage(AuthWebViewClient client) {
		}

		@Override
		public void run() {
			H5AuthActivity.this.finish();
		}
	}
}
