package com.talvolia.tools.client.utils;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.talvolia.tools.client.SkGameInterface;

/**
 * Facts about this app and the phone's SIM.
 */
public class ApkHelper {
	public static String getAppName() {
		Application app = SkGameInterface.getMainApplication();
		return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
	}

	public static int getResId(String type, String name) {
		Application app = SkGameInterface.getMainApplication();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	/**
	 * "cm", "cu" or "ct" from the SIM operator (the IMSI's MCC and MNC), else the default SIM from
	 * the meta-data.
	 */
	public static String getSimType() {
		TelephonyManager tm = (TelephonyManager) SkGameInterface.getMainApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		if (op != null) {
			if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
				return "cm";
			}
			if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
				return "cu";
			}
			if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
				return "ct";
			}
		}
		return MetaMgr.getDefaultSim();
	}
}
