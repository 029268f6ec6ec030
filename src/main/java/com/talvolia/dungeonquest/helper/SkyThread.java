/*
 * Plain record of an id, an integer status starting at 0 and a string payload, kept by
 * SkyThreadManager; run is not overridden, so starting it does nothing.
 */
package com.talvolia.dungeonquest.helper;

public class SkyThread extends Thread {
	public static enum EThreadStatus {
	}

	int threadId = 0;
	int threadStatus = 0;
	String data;
	

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getThreadStatus() {
		return threadStatus;
	}

	public void setThreadStatus(int threadStatus) {
		this.threadStatus = threadStatus;
	}

	public SkyThread(int nThreadId) {
		threadId = nThreadId;
	}
	
}
