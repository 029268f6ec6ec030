package com.talvolia.tools.client.IAP;

import com.talvolia.tools.client.SkGameInterface;

/**
 * The game's products and app identity, as the game registers them.
 */
public class Configure {
	static String m_strAppName;
	static String m_strAppUserName;
	static String m_strAppUserId;

	/**
	 * Asks the game for its products through the listener given to SkGameInterface.init.
	 */
	public static void init() {
		SkGameInterface.onGetRegisterDatasLitsener litsener = SkGameInterface.getGetRegisterDatasLitsener();
		if (litsener != null) {
			litsener.onAskRegisterData(SK_IapMgr.getInstance().getChannelName());
		}
	}

	public static void RegisterInfo(String strIAPID, String strProductName, String cost, String strDesc,
			String paycode_CM, String paycode_CT, String paycode_CU, String paycode_Other) {
		SkyPayInfoMgr.getInstance().register(new SkPayInfo(strIAPID, strProductName, cost, strDesc,
				paycode_CM, paycode_CT, paycode_CU, paycode_Other));
	}

	public static void setAppName(String strAppName) {
		m_strAppName = strAppName;
	}

	public static void setAppUserName(String strUserName) {
		m_strAppUserName = strUserName;
	}

	public static void setAppUserId(String strUserId) {
		m_strAppUserId = strUserId;
	}
}
