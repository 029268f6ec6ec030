/*
 * Checks the package, version and channel facts SkyGame reports for the engine. It also checks the
 * thread registry that SkyThreadManager serves through ISkyGameAndroid.
 */
package com.talvolia.dungeonquest.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.talvolia.tools.client.IAP.SK_IapMgr;
import com.talvolia.tools.client.utils.MetaMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyGameFactsTest {
	@Test
	public void deviceFactsForTheEngine() {
		// Clearing the singleton leaves no activity, so the package name is expected to be empty.
		SkyGame._instance = null;
		assertEquals("no activity yet", "", SkyGame.getPackageName());

		SkyGame.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("com.obvovo.dungeonquest", SkyGame.getPackageName());
		assertEquals("other packages than youku give the plain versionCode", "1", SkyGame.getVersionCode());
		assertEquals("cm", SkyGame.getChannelName());

		Application app = RuntimeEnvironment.getApplication();
		// The meta-data is edited in the shadow package manager, and MetaMgr.setMetData reads it
		// again. With the channel set to spthird, getChannelName gives the thirdpay value and
		// getSDKName gives the channel name. m_iapName is restored in finally.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("thirdpay", "alipay");
		MetaMgr.setMetData();
		String channel = SK_IapMgr.m_iapName;
		SK_IapMgr.m_iapName = "spthird";
		try {
			assertEquals("alipay", SkyGame.getChannelName());
			assertEquals("spthird", SkyGame.getSDKName());
		} finally {
			SK_IapMgr.m_iapName = channel;
		}
	}

	@Test
	public void threadRegistryGivesStatusAndDataUntilReleased() {
		SkyThreadManager mgr = SkyThreadManager.getInstance();
		// add returns the id used as the threadsPool key. Releasing an entry is expected to reset
		// its status to 0 and its data to "".
		int id = mgr.add();
		mgr.threadsPool.get(id).setThreadStatus(2);
		mgr.threadsPool.get(id).setData("level-3");
		ISkyGameAndroid game = mgr;
		assertEquals(2, game.getThreadStatus(id));
		assertEquals("level-3", game.getThreadData(id));
		game.releaseThreadData(id);
		assertEquals(0, game.getThreadStatus(id));
		assertEquals("", game.getThreadData(id));
	}
}
