/*
 * Reads application meta-data from the manifest, loading the ApplicationInfo once into a static
 * field and reusing it. getMeta(key) returns null when there is no main activity or the info could
 * not be loaded, "none" when the key is absent, and otherwise the value as text. getDefaultSim and
 * getDefaultIap map both null and "none" to "cm".
 */
package com.talvolia.tools.client.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talvolia.tools.client.SkGameInterface;

public class MetaMgr {
	/**
	 * Shared by both getMeta overloads; the Context overload reloads it on each call.
	 */
	static ApplicationInfo info = null;
	protected static final String default_sim = "default_sim";
	protected static final String default_iap = "default_iap";
	public static String getDefaultSim(){
		String strValue = MetaMgr.getMeta(default_sim);
		if(null==strValue || strValue.equals("none")) strValue = "cm";
		return strValue;
	}
	public static String getDefaultIap(){
		String strValue = MetaMgr.getMeta(default_iap);
		if(null==strValue || strValue.equals("none")) strValue = "cm";
		return strValue;
	}
	public static String getMeta(String key)
	{
		// The check uses the main activity, but the load in setMetData uses the main application.
		if (info==null) {
			Activity act = SkGameInterface.getMainActivity();
			if(act==null){
				SKLog.error("packageName is null");
				return null;
			}
			setMetData();
		}
		String str = null;
		Object oValue = null;
		if (info!=null && info.metaData!=null) {
			oValue = info.metaData.get(key);
			if (null==oValue) {
				str = "none";
			}
			else
			{
				// Numeric or boolean meta-data becomes text, for example integer 5 becomes "5".
				str = String.valueOf(oValue);
			}
			SKLog.debug("meta-data key=" + key + " value=" + str);
		}
		return str;
	}
	public static String getMeta(Context con,String strKey)
	{
		if(con==null) return "";
		PackageManager pm = con.getPackageManager();
		String packageName = con.getPackageName();
		int flags = PackageManager.GET_META_DATA;
		try {
			info = pm.getApplicationInfo(packageName, flags);
			// An absent key yields the text "null" here, not the "none" of the other overload.
			return String.valueOf( info.metaData.get(strKey) );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	public static void setMetData() {
		Application app = SkGameInterface.getMainApplication();
		if (app != null) {
			PackageManager pm = app.getPackageManager();
			String packageName = app.getPackageName();
			int flags = PackageManager.GET_META_DATA;

			try {
				info = pm.getApplicationInfo(packageName, flags);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
