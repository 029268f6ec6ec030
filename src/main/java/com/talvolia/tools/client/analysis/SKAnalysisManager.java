/*
 * Wraps a single analytics back end chosen when the manager is built. The first getInstance call
 * creates the manager, whose constructor loads a class named from the two constants and
 * instantiates it; if that fails, for example because the class is missing or is not an
 * SKAnalysis, the error is logged and m_impl stays null. The lifecycle methods are instance
 * methods, while the event methods are static and go through impl(), which creates the manager if
 * needed; each checks for null and otherwise forwards its arguments unchanged.
 */
package com.talvolia.tools.client.analysis;

import com.talvolia.tools.client.utils.SKLog;

/**
 * Loads the analytics back end by name, the way SK_IapMgr loads its channel, and forwards to it.
 * Without a back end every call does nothing.
 */
public class SKAnalysisManager {
	/**
	 * The class name is this prefix, analysisName and ".SKAnalysisImpl" concatenated exactly as
	 * they stand.
	 */
	final static String format_analysis = "com.talvolia.tools.client.analysis.cn";
	final static String analysisName = "umeng";

	static SKAnalysisManager _instance = null;
	SKAnalysis m_impl;

	public static SKAnalysisManager getInstance() {
		// Created on first use; every later call returns the same object.
		if (_instance == null) {
			_instance = new SKAnalysisManager();
		}
		return _instance;
	}

	protected SKAnalysisManager() {
		try {
			Class<?> clazz = Class.forName(format_analysis + analysisName + ".SKAnalysisImpl");
			m_impl = (SKAnalysis) clazz.newInstance();
		} catch (Exception e) {
			SKLog.error("analysis mgr init failed: " + e);
		}
	}

	static SKAnalysis impl() {
		return getInstance().m_impl;
	}

	public void init() {
		if (m_impl != null) m_impl.init();
	}

	public void onResume() {
		if (m_impl != null) m_impl.onResume();
	}

	public void onPause() {
		if (m_impl != null) m_impl.onPause();
	}

	public void onDestroy() {
		if (m_impl != null) m_impl.onDestroy();
	}

	public static void onEvent(String strEventId) {
		if (impl() != null) impl().onEvent(strEventId);
	}

	public static void pay(int nPayMoney, int nCount, int channelId) {
		if (impl() != null) impl().pay(nPayMoney, nCount, channelId);
	}

	public static void pay(int nPayMoney, String strProductId, int nCount, int nCost, int channelId) {
		if (impl() != null) impl().pay(nPayMoney, strProductId, nCount, nCost, channelId);
	}

	public static void startLevel(String strLevel) {
		if (impl() != null) impl().startLevel(strLevel);
	}

	public static void endLevel(String strLevel) {
		if (impl() != null) impl().endLevel(strLevel);
	}

	public static void failedLevel(String strLevel) {
		if (impl() != null) impl().failedLevel(strLevel);
	}

	public static void bonus(int nCoin, int nTrigger) {
		if (impl() != null) impl().bonus(nCoin, nTrigger);
	}

	public static void bonus(String strProductId, int num, double price, int trigger) {
		if (impl() != null) impl().bonus(strProductId, num, price, trigger);
	}

	public static void buyByCoin(String strProductId, int nCount, int nCostCoin) {
		if (impl() != null) impl().buyByCoin(strProductId, nCount, nCostCoin);
	}

	public static void buyByGem(String strProductId, int nCount, int nCostGem) {
		if (impl() != null) impl().buyByGem(strProductId, nCount, nCostGem);
	}

	public static void use(String strProductId, int nCount, int nCost) {
		if (impl() != null) impl().use(strProductId, nCount, nCost);
	}

	public static void onProfileSignIn(String ID) {
		if (impl() != null) impl().onProfileSignIn(ID);
	}

	public static void onProfileSignOff() {
		if (impl() != null) impl().onProfileSignOff();
	}

	public static void setPlayerLevel(int nLevel) {
		if (impl() != null) impl().setPlayerLevel(nLevel);
	}

	public static void gameOpen() {
		if (impl() != null) impl().gameOpen();
	}

	public static void installed() {
		if (impl() != null) impl().installed();
	}

	public static void storeOpen() {
		if (impl() != null) impl().storeOpen();
	}
}
