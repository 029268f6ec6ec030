/*
 * Tests app start: the channel SK_IapMgr picks, the pay SDK starting once per process, and the
 * receiver it registers for the plugin-load broadcast. It also covers the product table filled
 * when SkyGame init asks the engine for its products, the SIM-type and channel rules, and a sample
 * buy. pluginReceivers counts the registered receivers that match the plugin-load action.
 */
package com.talvolia.tools.client.IAP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.mellario.pay.sdk.normal.zimon.EpsApplication;
import com.obvovo.dungeonquest.EngineStandIn;
import com.talvolia.dungeonquest.helper.SkyGame;
import com.talvolia.tools.client.utils.ApkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	static final Intent PLUGIN_LOADED = new Intent("Action_Plugin_Load_com.mellario.pay.plugin.main");

	static int pluginReceivers(Application app) {
		return shadowOf(app).getReceiversForIntent(PLUGIN_LOADED).size();
	}

	@Test
	public void appStartPicksTheCmChannelAndStartsThePaySdk() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("cm", SK_IapMgr.m_iapName);
		assertTrue(SK_IapMgr.getInstance().m_iap instanceof com.talvolia.tools.client.IAP.cncm.Sk_Iap);

		// The pay SDK starts once per process: let this start be the first one.
		EpsApplication.initialized = false;
		// Starting the app registers one receiver. Idling delivers the plugin-load broadcast,
		// after which the receiver is gone.
		SK_IapMgr.onCreateApp(app);
		assertTrue(EpsApplication.initialized);
		assertEquals(1, pluginReceivers(app));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the plugin-load broadcast reached the receiver, which let go of itself", 0, pluginReceivers(app));
	}

	@Test
	public void epsApplicationStartsOnceAndTakesInjectedAssets() {
		Application app = RuntimeEnvironment.getApplication();
		EpsApplication.initialized = false;
		// The second onStart is expected to do nothing, so there is still only one receiver.
		new EpsApplication().onStart(app);
		new EpsApplication().onStart(app);
		assertEquals(1, pluginReceivers(app));

		AssetManager assets = app.getAssets();
		EpsApplication eps = EpsApplication.getInstance();
		// The injected AssetManager is expected back as the same object.
		eps.setEpsAssets(assets);
		assertSame(assets, eps.getAssets());
	}

	@Test
	public void sdkStartAsksTheGameForItsProductsAndFillsTheCmTable() {
		// Clearing the pay-info singleton and the recorder makes init's requestRegisterData(cm)
		// the only call seen. The cm table is then expected to price gem1 at "6".
		SkyPayInfoMgr._instance = null;
		EngineStandIn.reset();
		SkyGame.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(1, EngineStandIn.calls("requestRegisterData").size());
		assertEquals("requestRegisterData(cm)", EngineStandIn.calls("requestRegisterData").get(0));
		assertEquals("6", SkyPayInfoMgr.getInstance().getInfo("com.migu.dq.gem1").getFee());
	}

	@Test
	public void registeredProductIsReturnedAndReplacedOnASecondRegister() {
		// A second register of the same id is expected to replace fee 6 with 12. An id never
		// registered gives null.
		SkyGame.RegisterInfo("p.test", "Potion", "6", "a potion", "", "", "", "1");
		assertEquals("6", SkyPayInfoMgr.getInstance().getInfo("p.test").getFee());
		SkyGame.RegisterInfo("p.test", "Potion", "12", "a potion", "", "", "", "1");
		assertEquals("12", SkyPayInfoMgr.getInstance().getInfo("p.test").getFee());
		assertNull(SkyPayInfoMgr.getInstance().getInfo("p.unknown"));
	}

	@Test
	public void simTypeAndChannelRules() {
		Application app = RuntimeEnvironment.getApplication();
		android.telephony.TelephonyManager tm = app.getSystemService(android.telephony.TelephonyManager.class);
		// Per these checks, operator "46001" maps to cu, "46011" to ct, and an operator matching
		// neither falls back to the manifest's default_sim.
		shadowOf(tm).setSimOperator("46001");
		assertEquals("cu", ApkHelper.getSimType());
		shadowOf(tm).setSimOperator("46011");
		assertEquals("ct", ApkHelper.getSimType());
		shadowOf(tm).setSimOperator("31026");
		assertEquals("the manifest's default_sim", "cm", ApkHelper.getSimType());

		// A ct SIM is expected to resolve to the cm channel.
		assertEquals("cm", SK_IapMgr.getInstance().deteminSdk("ct"));
		assertEquals("an unknown SIM type takes default_iap", "cm", SK_IapMgr.getInstance().deteminSdk("xx"));
	}

	@Test
	public void iapSampleBuyOfAnUnknownProductReportsAFailure() {
		final java.util.List<String> results = new java.util.ArrayList<String>();
		// The listener records each outcome as a string. Starting the sample activity and idling
		// is expected to give one failure for product "11".
		com.talvolia.tools.client.SkGameInterface.setPayListener(new com.talvolia.tools.client.SkGameInterface.onResultLitsener() {
			public void onFailed(String product, String reason) { results.add("failed " + product); }
			public void onSuccess(String product) { results.add("success " + product); }
			public void onCancel(String product) { results.add("cancel " + product); }
		});
		Robolectric.buildActivity(com.example.skiap_sp_third.MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList("failed 11"), results);
	}
}
