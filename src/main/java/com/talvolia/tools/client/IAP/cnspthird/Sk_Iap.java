/*
 * Combines two payment backends behind one SK_BaseIAP: one is chosen by the SIM type from
 * ApkHelper, the other by the "thirdpay" meta value, and each is created through SK_IapMgr or else
 * as an SK_GenIap. Purchases flagged free go to the SIM backend and paid ones to the third-party
 * backend. init, uninit and onCreateApp reach both backends, while exitGame, moreGame and
 * PauseGame reach only the third-party one.
 */
package com.talvolia.tools.client.IAP.cnspthird;

import android.util.Log;

import com.talvolia.tools.client.IAP.SK_BaseIAP;
import com.talvolia.tools.client.IAP.SK_GenIap;
import com.talvolia.tools.client.IAP.SK_IapMgr;
import com.talvolia.tools.client.IAP.SkyPayInfoMgr;
import com.talvolia.tools.client.utils.ApkHelper;
import com.talvolia.tools.client.utils.MetaMgr;
import com.talvolia.tools.client.utils.SKLog;

public class Sk_Iap extends SK_BaseIAP
{
	public static final String META_THIRD_PAY = "thirdpay";
	
	/**
	 * SIM-selected backend; of the purchases, it receives only those marked free.
	 */
	SK_BaseIAP m_sp = null;
	/**
	 * Backend selected from the thirdpay meta value; it receives paid purchases plus the exit,
	 * more-games and pause calls.
	 */
	SK_BaseIAP m_third = null;

	int	m_nThirdPayLimit = 3000;

	public Sk_Iap() {
		super();

		SK_IapMgr mgr = SK_IapMgr.getInstance();

		Log.e("", "third Init");

		String sp = ApkHelper.getSimType();

		if (sp != null && sp != "") {
			Log.e("", "createIapInstance = " + sp);
			m_sp = mgr.createIapInstance(sp);
		}
		else {
			SKLog.error("iap mgr init failed 2. It seams you lose the key-pair!");
			m_sp = new SK_GenIap();
		}

		String sThird = MetaMgr.getMeta(META_THIRD_PAY);
		if (sThird != null && sThird != "" && sThird != "none") {

			Log.e("", "createAuthInstance third = " + sThird);
			// The meta value is trimmed first, so stray whitespace around it doesn't change which
			// instance type is requested.
			m_third = mgr.createIapInstance(sThird.trim());

		} else {
			m_third = new SK_GenIap();
		}
	}


	@Override
	public boolean hasNativeExitGame() {
		return true;
	}

	@Override
	public void buyProduct(String productId, boolean bFree) {

		SkyPayInfoMgr.getInstance().getInfo(productId);
		
		// The flag picks the backend and is passed on unchanged: true goes to m_sp, false to
		// m_third.
		if (bFree) {
			if(m_sp != null) m_sp.buyProduct(productId, true);
		} else {
			if(m_third != null) m_third.buyProduct(productId, false);
		}

	}

	@Override
	public void init() {
		if(m_sp != null) m_sp.init();
		if(m_third != null) m_third.init();
	}

	@Override
	public void uninit() {
		if(m_sp != null) m_sp.uninit();
		if(m_third != null) m_third.uninit();
	}

	@Override
	public void exitGame() {
		if(m_third != null) m_third.exitGame();
	}

	@Override
	public void moreGame() {
		if(m_third != null) m_third.moreGame();
	}

	@Override
	public void onCreateApp() {
		// Base-class setup runs before either backend gets its onCreateApp.
		super.onCreateApp();
		Log.e("", "third onCreateApp " + (m_sp!=null) +  " " + (m_third!=null));
		if(m_sp != null) m_sp.onCreateApp();
		if(m_third != null) m_third.onCreateApp();
	}


	@Override
	public void PauseGame() {
		super.PauseGame();
		if(m_third != null) m_third.PauseGame();
	}

}
