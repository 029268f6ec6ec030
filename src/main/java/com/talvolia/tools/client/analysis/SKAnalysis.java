/*
 * Lists the calls an analytics back end must answer: setup and teardown, level start, end and
 * failure, install, game and store opens, lifecycle, real-money payments, purchases with coin or
 * gem, item use, bonuses, profile sign-in and sign-off, player level and custom events.
 * SKAnalysisManager creates the one back end by reflection through a no-argument constructor, so a
 * subclass needs one it can reach.
 */
package com.talvolia.tools.client.analysis;

/**
 * An analytics back end, loaded by SKAnalysisManager.
 */
public abstract class SKAnalysis {
	public abstract void init();

	public abstract void uninit();

	public abstract void startLevel(String strLevel);

	public abstract void endLevel(String strLevel);

	public abstract void failedLevel(String strLevel);

	public abstract void installed();

	public abstract void gameOpen();

	public abstract void storeOpen();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void pay(int nPayMoney, int nCount, int channelId);

	public abstract void pay(int nPayMoney, String strProductId, int nCount, int nCost, int channelId);

	public abstract void buyByCoin(String strProductId, int nCount, int nCostCoin);

	public abstract void buyByGem(String strProductId, int nCount, int nCostGem);

	public abstract void use(String strProductId, int nCount, int nCost);

	public abstract void bonus(int nCoin, int nTrigger);

	public abstract void bonus(String strProductId, int num, double price, int trigger);

	public abstract void onProfileSignIn(String ID);

	public abstract void onProfileSignOff();

	public abstract void setPlayerLevel(int nLevel);

	public abstract void onEvent(String strEventId);

	public abstract void onEvent(String event, String key, String strValue);

	public abstract String getChannelId();

	public abstract void onDestroy();
}
