/*
 * Loads an auth implementation by building a class name from a fixed package prefix and a channel
 * name, and forwards login calls to it only while enabled. init sets the single active
 * implementation and turns the shared flag on or off. createAuthInstance caches one instance per
 * name in authMap, falls back to SK_GenAuth when loading fails, and also changes the shared flag
 * as a side effect.
 */
package com.talvolia.tools.client.login;

import com.talvolia.tools.client.IAP.SK_GenAuth;
import com.talvolia.tools.client.IAP.Sk_BaseAuth;
import com.talvolia.tools.client.utils.SKLog;

import java.util.HashMap;

public class LoginMgr {
	/**
	 * The name is appended with no dot: name "xx" gives
	 * "com.talvolia.tools.client.IAP.cnxx.Sk_IapAuth_xx".
	 */
	static final String format_iap = "com.talvolia.tools.client.IAP.cn";
	protected static LoginMgr _instance=null;
	boolean m_bEnable=false;
	Sk_BaseAuth imp;
	HashMap<String, Sk_BaseAuth> authMap = new HashMap<String, Sk_BaseAuth>();
	public static LoginMgr getInstance(){
		if(_instance==null){
			_instance = new LoginMgr();
		}
		return _instance;
	}
	public static void enable(boolean bEnabe){
		LoginMgr item=getInstance();
		item.m_bEnable = bEnabe;
	}
	public static boolean isEnable(){
		LoginMgr item = getInstance();
		return item.m_bEnable;
	}
	/**
	 * Does nothing unless the flag is on and init has set imp.
	 */
	public void login(){
		if(m_bEnable){
			if(imp!=null){
				imp.login();
			}
		}
	}
	public void login(String sign){
		if(m_bEnable){
			if(imp!=null){
				imp.login(sign);
			}
		}
	}
	protected native void authCallback();
	public static void init(String iap_name){
		try {
			// On any of the three reflection failures imp keeps its earlier value and the flag is
			// turned off.
			Class<?> item = Class.forName(format_iap + iap_name + ".Sk_IapAuth_" + iap_name);
			LoginMgr.getInstance().imp = (Sk_BaseAuth) item.newInstance();
			LoginMgr.getInstance().imp.init();
			enable(true);
		} catch (ClassNotFoundException e) {
			enable(false);
		} catch (InstantiationException e) {
			enable(false);
		} catch (IllegalAccessException e) {
			enable(false);
		}
	}
    public Sk_BaseAuth createAuthInstance(String name) {
    	Sk_BaseAuth imp;
    	// A cached name is returned without changing the enabled flag.
    	if (authMap.containsKey(name)) {
			imp = authMap.get(name);
		}
    	else
    	{
    		// Falls back to the generic auth when the channel class can't be loaded
    		String strClsName = format_iap + name + ".Sk_IapAuth_" + name;
    		try {
    			Class<?> item = Class.forName(strClsName);
    			if (item == null) {
    				SKLog.error("auth mgr init failed 1");
    				enable(false);
    				imp = new SK_GenAuth();
    			} else {
    				imp = (Sk_BaseAuth) item.newInstance();
    				enable(true);
				}
    			
    		} catch (ClassNotFoundException e) {
    			enable(false);
    			SKLog.error("auth mgr init failed 2");
    			imp = new SK_GenAuth();
    		} catch (InstantiationException e) {
    			enable(false);
    			SKLog.error("auth mgr init failed 3");
    			imp = new SK_GenAuth();
    		} catch (IllegalAccessException e) {
    			enable(false);
    			SKLog.error("auth mgr init failed 4");
    			imp = new SK_GenAuth();
    		}
    		// Fallback instances are cached too, so a name that failed is not looked up again.
    		authMap.put(name, imp);
    	}
    	return imp;
    }
    
    /**
     * init runs on every call, including on cached instances.
     */
    public Sk_BaseAuth getAuthInstance(String name) {
    	Sk_BaseAuth imp = createAuthInstance(name);
    	imp.init();
    	return imp;
	}
}
