/*
 * Picks a payment channel from the SIM type and the app metadata, loads that channel's Sk_Iap
 * class by reflection, and routes game calls to it through a lazily created singleton. Setup runs
 * in a fixed order: initIapChannel sets m_iapName, initIapClass builds m_iap from that name, and
 * initSDK initialises Configure and then m_iap. Flags make the first two steps run once, even
 * though both the Application path and the Activity path call them. Purchases, more-games, music
 * queries and lifecycle calls act only when both this manager and m_iap report enabled.
 */
package com.talvolia.tools.client.IAP;

import android.app.Activity;
import android.app.Application;

import com.talvolia.tools.client.SKManager;
import com.talvolia.tools.client.SkGameInterface;
import com.talvolia.tools.client.utils.ApkHelper;
import com.talvolia.tools.client.utils.MetaMgr;
import com.talvolia.tools.client.utils.SKLog;

import java.util.HashMap;
import java.util.Locale;

public class SK_IapMgr extends SKManager {
	public SK_IapMgr() 
	{
		
	}
	
	public void setPayListener(SkGameInterface.onResultLitsener litsener)
	{
		m_litsener = litsener;
	}
	public SkGameInterface.onResultLitsener getPayListener()
	{
		return m_litsener;
	}
	/**
	 * Set and read back only through setPayListener and getPayListener.
	 */
	SkGameInterface.onResultLitsener m_litsener;
	
	/**
	 * Result codes for a purchase outcome.
	 */
	public static final int BUY_RES_SUCCESS = 0;
	public static final int BUY_RES_FAILED = 1;
	public static final int BUY_RES_CANCEL = 2;

	/**
	 * The active channel implementation chosen by initIapClass; every forwarding method below
	 * dereferences it.
	 */
	SK_BaseIAP m_iap;
	
	
	/**
	 * Lower-cased, trimmed channel name, shared statically so getChannelName works without the
	 * instance.
	 */
	public static String m_iapName;
	public static String m_SIMType;
	static SK_IapMgr m_instance;
	public static SK_IapMgr getInstance() {
		if( m_instance == null )
		{
			m_instance = new SK_IapMgr();
		}
		return m_instance;
	}
	/**
	 * Each flag is set before its work runs, so a second call from onCreateApp or init skips the
	 * work.
	 */
	static boolean hasInitChannel = false;
	static boolean hasInitIapClass = false;
	/**
	 * The order matters: the class lookup needs m_iapName from the channel step, and initSDK needs
	 * m_iap from the class step.
	 */
	public static void init(Activity act) 
	{
		initIapChannel();
		initIapClass();
		initSDK();
	}
	
	/**
	 * Forwards to the channel only once m_iap exists; before initIapClass the call is silently
	 * dropped.
	 */
	public void setAttatchAuthItem(Sk_BaseAuth authItem) {
		if (m_iap != null) {
			m_iap.setAttatchAuthItem(authItem);
		}
	}
	
	public Sk_BaseAuth getAttatchAuthItem() {
		if (m_iap != null) {
			return m_iap.getAttatchAuthItem();
		} else {
			return null;
		}
	}	
	public static void initIapChannel() 
	{		
		if( !hasInitChannel )
		{
			hasInitChannel = true;
			SK_IapMgr singleton = SK_IapMgr.getInstance();
			singleton.createSdkMap();
			m_SIMType =  ApkHelper.getSimType();
			// The SIM type is looked up in sdkMap first; if it has no entry, the metadata default
			// channel is used.
			m_iapName = singleton.deteminSdk(m_SIMType);
			SKLog.debug("iapname = " + m_iapName);
			// A usable name is normalised, for example " CM " becomes "cm", so it matches the
			// lower-case package suffix built in createIapInstance.
			if( m_iapName != null && m_iapName != "")
			{
				m_iapName = m_iapName.trim().toLowerCase(Locale.CHINA);
			}
			else
			{
				// With no channel name there is nothing to load, so the game is asked to exit.
				SkGameInterface.exitGame();
			}
		}
	}
	
	public static boolean hasNativeExitGame()
	{
		SK_IapMgr singleton = SK_IapMgr.getInstance();
		// Checks only the channel's own enabled state, not this manager's.
		if( singleton.m_iap.isEnable() )
		{
			return singleton.m_iap.hasNativeExitGame();
		}
		return false;
	}
	public static void initIapClass()
	{
		if( !hasInitIapClass )
		{
			hasInitIapClass = true;
			SK_IapMgr singleton = SK_IapMgr.getInstance();
			singleton.m_iap = singleton.createIapInstance(m_iapName);
		}
	}
	/**
	 * sdkMap maps a SIM type to a channel name; iapMap caches one channel instance per name.
	 */
	HashMap<String, String> sdkMap = new HashMap<String, String>();
	HashMap<String, SK_BaseIAP> iapMap = new HashMap<String, SK_BaseIAP>();
	
	/**
	 * The channel name is appended to this prefix, e.g. "cm" loads
	 * com.talvolia.tools.client.IAP.cncm.Sk_Iap.
	 */
	final static String format_iap = "com.talvolia.tools.client.IAP.cn";
	/**
	 * Returns the cached instance if one exists; otherwise it resolves the class by name and
	 * instantiates it. A cache hit returns without calling disable again.
	 */
	public SK_BaseIAP createIapInstance(String iapName) 
	{
		SK_BaseIAP baseIap ;
		if( iapMap.containsKey(iapName) )
		{
			baseIap = iapMap.get(iapName);
		}
		else
		{
			String sClass = format_iap + iapName + ".Sk_Iap";
			
			Class<?> clazz;
			try {
				clazz = Class.forName(sClass);
				if( clazz == null )
				{
					SKLog.error("iap mgr init failed 1");
					disable(true);
					baseIap = new SK_GenIap();
				}
				else
				{
					baseIap = (SK_BaseIAP) clazz.newInstance();
					disable(false);
				}
			} catch (ClassNotFoundException e) {
				disable(true);
				SKLog.error("iap mgr init failed 2");
				baseIap = new SK_GenIap();
			} catch (InstantiationException e) {
				disable(true);
				SKLog.error("iap mgr init failed 3");
				baseIap = new SK_GenIap();
			} catch (IllegalAccessException e) {
				disable(true);
				SKLog.error("iap mgr init failed 4");
				baseIap = new SK_GenIap();
			}
			
			
			iapMap.put(iapName, baseIap);
		}
		
		return baseIap;
	}
	
	/**
	 * Unlike createIapInstance, this calls init on the instance each time, including when it came
	 * from the cache.
	 */
	public SK_BaseIAP getIapInstance(String iapName) 
	{
		SK_BaseIAP baseIap = createIapInstance(iapName);
		
		baseIap.init();
		
		return baseIap;
	}
	
	public static void initSDK() {
		
		Configure.init();
		
		SK_IapMgr singleton = SK_IapMgr.getInstance();
		singleton.m_iap.init();	
		
	}	
	
	/**
	 * For example, if sdkMap holds "cm" mapped to "cm", a SIM type of "cm" returns "cm"; any other
	 * SIM type gets MetaMgr's default.
	 */
	public String deteminSdk(String sim)
	{
		if( sdkMap.containsKey(sim) )
		{
			return sdkMap.get(sim);
		}

		return MetaMgr.getDefaultIap();
	}
	
	String Meta_sdk_map = "sdk_storage";
	/**
	 * The metadata value is a semicolon-separated list of pairs joined by a dash, for example
	 * "cm-cm;cu-abc" maps cm to cm and cu to abc. Each entry needs a dash, because cells[1] is
	 * read directly.
	 */
	private void createSdkMap()
	{
		String sdks = MetaMgr.getMeta(Meta_sdk_map);
		if( sdks != null && sdks != "" )
		{
			String[] items = sdks.split(";");
			for( String s : items )
			{
				String[] cells = s.split("-");
				sdkMap.put(cells[0], cells[1]);
			}
		}
		else
		{
			// With no metadata, only the "cm" SIM type has a mapping; every other type falls back
			// to the default in deteminSdk.
			sdkMap.put("cm", "cm");
		}
	}
	
	
	String m_product;
	public static void buyProduct(String sId, boolean bUseSMS) {
		SK_IapMgr singleton = SK_IapMgr.getInstance();
		// The id is recorded before the enabled checks, so getCurrentProduct reports the last
		// requested id even when no purchase was started.
		singleton.m_product = sId;
		if( SK_IapMgr.getInstance().isEnable() )
		{
			if( singleton.m_iap.isEnable() )
			{
				singleton.m_iap.buyProduct(sId, bUseSMS);
			}
		}
		
	}
	
	public static String getCurrentProduct()
	{
		return SK_IapMgr.getInstance().m_product;
	}
	
	public static void moreGame() {
		if( SK_IapMgr.getInstance().isEnable() )
		{
			SK_IapMgr singleton = SK_IapMgr.getInstance();
			if( singleton.m_iap.isEnable() )
			{
				singleton.m_iap.moreGame();
			}
		}
	}
	
	/**
	 * Falls back to finishing the main activity directly when no channel has been created yet.
	 */
	public static void exitGame() {
		SK_IapMgr singleton = SK_IapMgr.getInstance();
		if( null != singleton.m_iap)
		{
			singleton.m_iap.exitGame();
		}
		else
		{
			SkGameInterface.forceExit();
		}
	}	
      
	
	@Override
	public void onResume() 
	{
		if( SK_IapMgr.getInstance().isEnable() )
		{
			SK_IapMgr singleton = SK_IapMgr.getInstance();
			if( singleton.m_iap.isEnable() )
			{
				singleton.m_iap.onResume();
			}
		}	 		
	}
	
	@Override
	public void onPause() 
	{
		if( SK_IapMgr.getInstance().isEnable() )
		{
			SK_IapMgr singleton = SK_IapMgr.getInstance();
			if( singleton.m_iap.isEnable() )
			{
				singleton.m_iap.onPause();
			}
		}	 		
	}
	public void onDestroy() 
	{
		if( SK_IapMgr.getInstance().isEnable() )
		{
			SK_IapMgr singleton = SK_IapMgr.getInstance();
			if( singleton.m_iap.isEnable() )
			{
				singleton.m_iap.onDestroy();
			}
		}	
	}
	public static boolean isMusicOn()
	{
		if( SK_IapMgr.getInstance().isEnable() )
		{
			SK_IapMgr singleton = SK_IapMgr.getInstance();
			if( singleton.m_iap.isEnable() )
			{
				return singleton.m_iap.isMusicOn();
			}
		}
		return true; // 如果没有开启, 默认都返回true
	}
	
	public static boolean useSDKMusic()
	{
		if( !SK_IapMgr.getInstance().isEnable() )
		{
			return false;
		}
		
		SK_IapMgr singleton = SK_IapMgr.getInstance();
		if( singleton.m_iap.isEnable() )
		{
			return singleton.m_iap.useSDKMusic();
		}
		return false; // 如果没有开启, 默认都返回false
	}
	
	public String getChannelName()
	{
		return SK_IapMgr.m_iapName;
	}  
	
	public static String getLauncherActivity()
	{
		SK_IapMgr singleton = SK_IapMgr.getInstance();
		return singleton.m_iap.getLauncherActivity();
	}
	

	public static void onCreateApp(Application app)
	{
		initIapChannel();
		 try {
			// The native library is loaded only for the "cm" channel when the SIM type is not
			// "cu".
			if(m_iapName.equals("cm") && !m_SIMType.equals("cu"))
			 {    
				 System.loadLibrary("megjb");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// Runs after the library load, so the channel class is created only once that step has had
		// its chance to run.
		initIapClass();
		
		SK_IapMgr singleton = SK_IapMgr.getInstance();
		SK_IapMgr.getInstance().getChannelName();
		singleton.m_iap.onCreateApp();
	}
	
	/**
	 * 通知SDK控制回调暂停游戏
	 */
	public static void PauseGame()
	{
		SK_IapMgr singleton = SK_IapMgr.getInstance();
		singleton.m_iap.PauseGame();
		
	}
	
}
