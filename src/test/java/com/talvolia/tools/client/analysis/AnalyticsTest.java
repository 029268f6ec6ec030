/*
 * Checks that analytics calls reach MobclickAgent's call record in the order they were made, each
 * with its own arguments, once the main looper has run. The calls come through SKAnalysisManager,
 * SKUmengWrapper, the analysis implementation directly and the sample screen's button.
 */
package com.talvolia.tools.client.analysis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvolia.tools.client.analysis.cnumeng.SKUmengWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void callsReachUmengInOrderEachWithItsOwnValues() {
		// Runs the work already queued on the main looper first, so nothing left over from
		// start-up lands in the record after it is cleared.
		shadowOf(Looper.getMainLooper()).idle();
		MobclickAgent.calls.clear();
		SKAnalysisManager.startLevel("1");
		SKUmengWrapper.finishLevel("1");
		SKUmengWrapper.customEvent("boss");
		// A key and value reach Umeng as a one-entry map. The '+' here and the empty value in the
		// next call must come through unchanged, as {item=a+b} and {item=}.
		SKAnalysisManager.getInstance().m_impl.onEvent("buy", "item", "a+b");
		SKAnalysisManager.getInstance().m_impl.onEvent("buy", "item", "");
		SKAnalysisManager.getInstance().m_impl.pay(6, 60, 1);
		SKAnalysisManager.getInstance().m_impl.pay(30, 300, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("startLevel(1)", "finishLevel(1)", "onEvent(boss)", "onEvent(buy, {item=a+b})",
				"onEvent(buy, {item=})", "pay(6, 60, 1)", "pay(30, 300, 2)"), MobclickAgent.calls);
	}

	@Test
	public void analyticsSampleScreenSendsFourEvents() {
		Robolectric.buildActivity(com.example.skanalysis_umeng.MainActivity.class).setup().get()
				.findViewById(com.example.skanalysis_umeng.R.id.button1).performClick();
		MobclickAgent.calls.clear();
		// The events were posted by the click; they reach Umeng on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onEvent(gameopen)", "onEvent(installed)", "onEvent(storeopen)", "onEvent(gem1)"),
				MobclickAgent.calls);
	}
}
