package com.talvolia.dungeonquest.helper;

/**
 * What native code asks of the threads it starts through SkyThreadManager.
 */
public interface ISkyGameAndroid {
	public int getThreadStatus(int nThreadId);

	public String getThreadData(int nThreadId);

	public void releaseThreadData(int nThreadId);
}
