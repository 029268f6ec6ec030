/*
 * Base for a payment channel: a subclass implements buying, setup, teardown, exit and more-games,
 * and may override hooks that default to no action or to fixed answers (no native exit, no
 * launcher activity, music on, not using the SDK's music, enabled). An auth item can be attached
 * for the channel to use.
 */
package com.talvolia.tools.client.IAP;

import com.talvolia.tools.client.SkGameInterface;

/**
 * A payment channel. buySuccess, buyFailed and buyCancel hand the result on to SK_IapMgr's pay
 * listener.
 */
public abstract class SK_BaseIAP {
	protected Sk_BaseAuth m_authItem;

	public abstract void buyProduct(String sProductId, boolean bUseSMS);

	public abstract void init();

	public abstract void uninit();

	public abstract void exitGame();

	public abstract void moreGame();

	public boolean hasNativeExitGame() {
		return false;
	}

	public String getLauncherActivity() {
		return null;
	}

	public boolean isMusicOn() {
		return true;
	}

	public boolean useSDKMusic() {
		return false;
	}

	public void onCreateApp() {
	}

	public void PauseGame() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public boolean isEnable() {
		return true;
	}

	public void setAttatchAuthItem(Sk_BaseAuth authItem) {
		m_authItem = authItem;
	}

	public Sk_BaseAuth getAttatchAuthItem() {
		return m_authItem;
	}

	/**
	 * The pay listener is looked up on each call, so one set after the channel was created still
	 * gets the result; with no listener the result is dropped.
	 */
	public void buySuccess(String strProduct) {
		SkGameInterface.onResultLitsener litsener = SK_IapMgr.getInstance().getPayListener();
		if (litsener != null) {
			litsener.onSuccess(strProduct);
		}
	}

	public void buyFailed(String strProduct, String reason) {
		SkGameInterface.onResultLitsener litsener = SK_IapMgr.getInstance().getPayListener();
		if (litsener != null) {
			litsener.onFailed(strProduct, reason);
		}
	}

	public void buyCancel(String strProduct) {
		SkGameInterface.onResultLitsener litsener = SK_IapMgr.getInstance().getPayListener();
		if (litsener != null) {
			litsener.onCancel(strProduct);
		}
	}
}
