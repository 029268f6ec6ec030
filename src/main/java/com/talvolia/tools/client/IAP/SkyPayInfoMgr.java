/*
 * Keeps a process-wide registry of SkPayInfo entries keyed by product id, reached through a lazily
 * created singleton. Entries are added with register and looked up with getInfo.
 */
package com.talvolia.tools.client.IAP;

import com.talvolia.tools.client.utils.SKLog;

import java.util.HashMap;

public class SkyPayInfoMgr {
	HashMap<String,SkPayInfo> info = new HashMap<String,SkPayInfo>();
	public SkPayInfo getInfo(String strProductId)
	{
		// An unknown id yields null instead of throwing.
		if( !info.containsKey(strProductId)) 
		{
			return null;
		}
		return info.get(strProductId);
	}
	
	public void register(SkPayInfo item)
	{
		if( item != null)
		{
			// A duplicate id is logged and then replaced, so the last registration wins.
			if( info.containsKey(item.getProductId()) )
			{
				SKLog.error("ITEM multi register! Overwite!");
			}
			SKLog.debug("skycn: register IAP: id=[" + item.getProductId()  + "] cost=[" + item.getFee() + "]");
			info.put(item.getProductId(),item) ;
		}
	}
	String TAG = "SkyPayInfoMgr";
	static SkyPayInfoMgr _instance = null;
	public static SkyPayInfoMgr getInstance()
	{
		if( _instance == null ) 
		{
			_instance = new SkyPayInfoMgr();
		}
		return _instance;
	}
}
