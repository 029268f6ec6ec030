/*
 * The application subclass that records itself for static access and hands app-level startup to
 * SkGameInterface.onCreateApp before any activity runs.
 */
package com.talvolia.tools.client;

import android.app.Application;
import android.util.Log;

import com.talvolia.tools.client.IAP.SK_IapMgr;

public class SkApplication extends Application {

	public SkApplication()
	{
		// Set in the constructor, so getSkApplication returns this object even before onCreate
		// runs.
		application = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("", "SkApplication");
		// The class-loader print is diagnostic only; any exception it raises is ignored so startup
		// continues.
		try
		{
			System.out.println("onCreate:" + SkApplication.class.getClassLoader().toString());
		}
		catch( Exception e)
		{
			// no code
		}
		
		SkGameInterface.onCreateApp(this);
	}
	
	public String getChannelName()
	{
		return SK_IapMgr.getInstance().getChannelName();
	}
	
	static SkApplication application = null;
	static public SkApplication getSkApplication()
	{
		return application;
	}
	
	
}
