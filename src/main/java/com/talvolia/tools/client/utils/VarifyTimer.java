/*
 * Polls queued order IDs on one Timer, handing them to the listener's VerifyTask in round-robin.
 * It runs in four stages that use longer gaps and different call counts: 100 calls at 3 s, 10 at
 * 10 s, 60 at 1 min, then 10 at 1 h. After the last stage, each order still queued goes to
 * onVerifyFail and the queue is emptied. setListener must be called before any order is added.
 */
package com.talvolia.tools.client.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VarifyTimer {
	
	private static VerifyListener mListener = null;
	private static ArrayList<String> Orders = new ArrayList<String>();
	/**
	 * Never reset; taken modulo the current queue size, so with 3 orders, index 4 picks
	 * Orders.get(1).
	 */
	private static int Orders_index = 0;
	private static String Order;
	private static final int querySequence_length = 4;
	/**
	 * Periods are in milliseconds and are indexed by stage together with querySequence_times.
	 */
	private static final int[] querySequence_interval = new int[] { 3*1000, 1*10*1000, 1*60*1000, 1*60*60*1000 };
	private static final int[] querySequence_times = new int[] { 100, 10, 1*60*1, 10 };
	private static TimerTask mTimerTask = null;
	private static int querySequence_index = 0;
	private static Timer mTimer = new Timer();
	private static int curTimes = 0;

	public static void setListener(VerifyListener listener) {
		mListener = listener;
	}

	public static void AddTasks(String order) {
		AddTasks(order.split(","));
	}
	public static void AddTasks(String[] orders) {
		if (orders != null) {
			for (int i = 0; i < orders.length; i++)
				Orders.add(orders[i]);
		}
		// Each add restarts from stage 0 for every queued order, not only the new ones.
		StartTimer();
	}

	public static void RemoveTasks() {
		Orders.clear();
	}
	public static void RemoveTask(String order) {
		if (Orders.contains(order)) {
			Orders.remove(order);
		}
	}
	
	public static void StartTimer() {
		querySequence_index = 0;
		curTimes = 0;
		newValidTask();
	}
	

	public static void Destory() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimer.cancel();
		mTimer = null;
		Orders.clear();
	}

	private static TimerTask getTimerTask() {
		return new TimerTask() {
			
			public void run() {
				try {
					// An empty queue ends polling but leaves the stage index alone; the next
					// StartTimer resets it.
					if (Orders.size() == 0) {
						mTimerTask.cancel();
						mTimerTask = null;
						curTimes = 0;
						return;
					} else
						Order = Orders.get(Orders_index++ % Orders.size());

					// Each stage makes times calls, e.g. 100 calls 3 s apart in stage 0. Each
					// call checks the next order in round-robin.
					if (curTimes < querySequence_times[querySequence_index]) {
						mListener.VerifyTask(Order);
						++curTimes;
					} else {
						curTimes = 0;
						mTimerTask.cancel();
						mTimerTask = null;
						Order = "";
						newValidTask();
					}
				} catch (Exception ex) {
					Log.d("OrderUtil", "Error!!! " + ex.getMessage());
					curTimes = 0;
					mTimerTask.cancel();
					mTimerTask=null;
				}
			}
		};
	}

	private static void newValidTask() {
		//当验证次序到达长度后，重置次序
		if (querySequence_index >= querySequence_length) {
			querySequence_index = 0;//重置验证次序
			mTimerTask = null;//停止计时
			curTimes = 0;//重置当前验证的次数
			for (int i=0; i<Orders.size(); i++) {
				mListener.onVerifyFail(Orders.get(i));
			}
			Orders.clear();//清除订单列表
			return;
		}else {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			} 
			mTimerTask = getTimerTask();
			// Destory lets the timer go; the next order starts a new one.
			if (mTimer == null)
				mTimer = new Timer();
			// The post-increment moves to the next stage: stage 0 runs every 3000 ms, and the
			// following call uses index 1.
			mTimer.schedule(mTimerTask, 0, querySequence_interval[querySequence_index++]);
		}
	}

}
