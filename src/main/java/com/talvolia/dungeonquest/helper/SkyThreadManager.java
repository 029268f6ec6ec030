/*
 * Keeps SkyThread records in a map keyed by id and answers the ISkyGameAndroid queries for their
 * status and data. add hands out ids from a counter, and releaseThreadData drops the record;
 * nothing here is synchronized.
 */
package com.talvolia.dungeonquest.helper;

import java.util.HashMap;
import java.util.Map;

//  相关多线程 
public class SkyThreadManager implements ISkyGameAndroid
{
	Map<Integer, SkyThread>	threadsPool = new HashMap<Integer, SkyThread>();
	int		m_nThreadCounter= 0;
	
	
	static SkyThreadManager _instance = null;
	
	protected SkyThreadManager()
	{
	}
	
	/**
	 * 主动求单例方法，线程不安全。
	 */
	public static SkyThreadManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new SkyThreadManager();
		}
		return _instance;
	}
	
	protected int add()
	{
		// Post-increment, so the first record gets id 0 and the next 1; ids are never reused after
		// removal.
		SkyThread t = new SkyThread(m_nThreadCounter++);
		
		threadsPool.put(t.getThreadId(), t);
		
		return t.getThreadId();
	}
	

	protected void remove(int nThreadId)
	{
		if (threadsPool.containsKey(nThreadId)) {
			threadsPool.remove(nThreadId);
		}
	}
	
	@Override
	public int getThreadStatus(int nThreadId)
	{
		if (threadsPool.containsKey(nThreadId)) {
			SkyThread t = threadsPool.get(nThreadId);
			return t.getThreadStatus();
		}
		// Unknown ids return 0, the same value a new record's status starts at.
		return 0;
	}
	
	
	@Override
	public String getThreadData(int nThreadId)
	{
		if (threadsPool.containsKey(nThreadId)) {
			SkyThread t = threadsPool.get(nThreadId);
			return t.getData();
		}
		return "";
	}
	
	@Override
	public void releaseThreadData(int nThreadId)
	{
		remove(nThreadId);
		
	}
}
