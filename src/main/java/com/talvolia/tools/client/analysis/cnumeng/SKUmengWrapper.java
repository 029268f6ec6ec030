/*
 * Static pass-throughs that forward custom events, payments, and level start, finish and failure
 * to SKAnalysisManager. getInstance creates one shared instance on first call, though every
 * forwarder is static and needs none.
 */
package com.talvolia.tools.client.analysis.cnumeng;

import com.talvolia.tools.client.analysis.SKAnalysisManager;

public class SKUmengWrapper {

	static SKUmengWrapper _instance = null;

	public static SKUmengWrapper getInstance() {
		if (_instance == null) {
			_instance = new SKUmengWrapper();
		}
		return _instance;
	}

	public static void customEvent(String strEvent) {
		SKAnalysisManager.onEvent(strEvent);
	}

	public static void pay(int nMoney, int nHCorSCcount, int fromType) {
		SKAnalysisManager.pay(nMoney, nHCorSCcount, fromType);
	}


	public static void startLevel(String strLevelId) {
		SKAnalysisManager.startLevel(strLevelId);
	}

	/**
	 * A finish here is reported to the manager as endLevel.
	 */
	public static void finishLevel(String strLevelId) {
		SKAnalysisManager.endLevel(strLevelId);
	}

	public static void failedLevel(String strLevelId) {
		SKAnalysisManager.failedLevel(strLevelId);
	}

}
