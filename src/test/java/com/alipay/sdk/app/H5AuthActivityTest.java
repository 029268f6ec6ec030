package com.alipay.sdk.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5AuthActivityTest {
	@Test
	public void quitUrlWithEndCodeSetsTheResultAndFinishes() {
		H5AuthActivity page = Robolectric.buildActivity(H5AuthActivity.class,
				new Intent().putExtra("url", "https://auth.example/h5")).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		// The WebView is found as the first child of the first child of the content frame, so this
		// lookup depends on that nesting.
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("https://auth.example/h5", shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isFinishing());

		// The result parameter is sent percent-encoded as auth%3Dok and is expected back decoded
		// as auth=ok, together with end code 9000.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sdklite://h5quit?result=auth%3Dok&end_code=9000");
		assertEquals(p.a(9000, q.SUCCEEDED.b(), "auth=ok"), p.a);
		assertTrue(page.isFinishing());

		page = Robolectric.buildActivity(H5AuthActivity.class,
				new Intent().putExtra("url", "https://auth.example/h5")).setup().get();
		web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// A fresh activity is built because the first one is already finishing. End code 6001 is
		// expected to become 4000 with an empty result text.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sdklite://h5quit?result=x&end_code=6001");
		assertEquals("another end code is a failure", p.a(4000, q.FAILED.b(), ""), p.a);
	}

	@Test
	public void missingOrBadUrlFinishesAtOnce() {
		// create() alone is enough here, because the activity is already finishing before start or
		// resume.
		assertTrue(Robolectric.buildActivity(H5AuthActivity.class, new Intent()).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(H5AuthActivity.class,
				new Intent().putExtra("url", "javascript:alert(1)")).create().get().isFinishing());
	}
}
