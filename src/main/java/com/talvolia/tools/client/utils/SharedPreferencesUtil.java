/*
 * Stores pending orders in the preferences file named in init. Under the key "order" it keeps a
 * comma-joined list of trade IDs, newest first, and under each trade ID it keeps that order's game
 * ID. init must run first: before it, SaveOrder does nothing, while the other public methods
 * dereference null. RemoveOrder also takes the trade ID out of VarifyTimer's polling queue.
 */
package com.talvolia.tools.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;

public class SharedPreferencesUtil {
	static String TAG = "SharedPreferencesUtil";
	private static SharedPreferences sp = null;
	private static SharedPreferences.Editor ed = null;
	private final static String SHARED_PREFERENCES_KEY = "order";
	static Context mContext = null;

	public static void init(Context ctx, String fileName) {
		mContext = ctx;
		sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		ed = sp.edit();
	}

	public static void SaveOrder(String tradeID, String gameID) {
		if (sp != null) {
			saveUnvarifiedOrder(tradeID);
			saveKeyValue(tradeID, gameID);
		}
	}

	public static void RemoveOrder(String tradeID) {
		VarifyTimer.RemoveTask(tradeID);
		removeOrder(tradeID);
		removeDataByKey(tradeID);
	}

	public static String[] GetOrders() {

		String tmp = sp.getString(SHARED_PREFERENCES_KEY, "");
		// Splitting "" yields [""], so an empty list returns null rather than an empty array; for
		// example, "b,a" gives ["b","a"].
		String gameIDs[] = tmp.split(",");
		if (gameIDs == null || gameIDs.length == 0
				|| TextUtils.isEmpty(gameIDs[0]))
			gameIDs = null;

		return gameIDs;
	}

	public static String GetGameID(String tradeID) {
		return sp.getString(tradeID, "");
	}

	/**
	 * 向shared_prefs的指定xml中保存未被验证的订单号，多个订单号中间用逗号隔开，该方法不允许有空值
	 * 
	 * @param orderID
	 */
	private static void saveUnvarifiedOrder(String orderID) {
		SKLog.debug("saveUnvarifiedOrder():newOrder=" + orderID);
		String data = getUnvarifiedOrder();
		// Empty IDs and IDs already present are skipped, and a new ID is prepended: saving "c"
		// onto "b,a" gives "c,b,a".
		if (!TextUtils.isEmpty(orderID) && (!Arrays.asList(data.split(",")).contains(orderID))) {
			if (TextUtils.isEmpty(data))
				ed.putString(SHARED_PREFERENCES_KEY, orderID);
			else
				ed.putString(SHARED_PREFERENCES_KEY, orderID + "," + data);
			ed.commit();
		}
	}

	private static void saveKeyValue(String key, String val) {
		SKLog.debug("saveKeyValue():(Key,Value)=(" + key + "," + val + ")");
		// An empty game ID stores nothing, so GetGameID later returns "" for that trade ID.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val))
			return;

		ed.putString(key, val);
		ed.commit();
	}

	private static void removeDataByKey(String key) {
		SKLog.debug("===================================\nremoveDataByKey():Key="
				+ key);
		ed.remove(key);
		ed.commit();

	}

	private static String getUnvarifiedOrder() {
		SKLog.debug("getUnvarifiedOrder():"
				+ sp.getString(SHARED_PREFERENCES_KEY, "[null]"));
		return sp.getString(SHARED_PREFERENCES_KEY, "");
	}

	private static boolean removeOrder(String order) {
		boolean result = false;
		String data = getUnvarifiedOrder();
		// This is a substring test, so "12" passes against "123,4". The loop then drops only exact
		// matches, so in that case nothing is removed and the list is only rewritten.
		if (data.contains(order)) {
			String orders[] = data.split(",");
			result = true;
			// The key is cleared first because saveUnvarifiedOrder can only prepend; re-adding
			// items newest first reverses the survivors, so removing "b" from "c,b,a" leaves
			// "a,c".
			removeDataByKey(SHARED_PREFERENCES_KEY);
			for (String item : orders) {
				if (!item.equals(order))
					saveUnvarifiedOrder(item);
			}
		}
		return result;
	}
}
