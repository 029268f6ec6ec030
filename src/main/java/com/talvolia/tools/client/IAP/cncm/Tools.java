package com.talvolia.tools.client.IAP.cncm;

import android.content.Context;

import com.talvolia.tools.client.utils.MetaMgr;

/**
 * Merchant and app settings for the third-party pay SDK.
 */
public class Tools {
	/** A merchant id set in the client; null means it is read from the manifest. */
	static String merchantId = null;
	static boolean testEnvironment = false;

	public static String getMerchantId() {
		return merchantId;
	}

	public static String getAppId(Context context) {
		return MetaMgr.getMeta(context, "ZMAppId");
	}

	public static boolean isTestEnvironment() {
		return testEnvironment;
	}
}
