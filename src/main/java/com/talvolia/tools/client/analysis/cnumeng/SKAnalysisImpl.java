/*
 * Reports game analytics to the Umeng game agent and uploads RecordEvent records through the pay
 * SDK. Each public method packs its arguments into a Message tagged with an int code and posts it
 * to a main-looper Handler. handleMessage then unpacks the Message by code and calls UMGameAgent
 * or MobclickAgent. Ints ride in arg1 and arg2 and everything else in obj, sometimes as an array
 * whose slot order handleMessage must match. The static startApp, record and exitApp upload on the
 * calling thread; INIT calls startApp, the event cases call record, and onDestroy calls exitApp.
 */
package com.talvolia.tools.client.analysis.cnumeng;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talvolia.tools.client.SkGameInterface;
import com.talvolia.tools.client.analysis.SKAnalysis;
import com.talvolia.tools.client.utils.MetaMgr;
import com.talvolia.tools.client.utils.SKLog;
import com.mellario.pay.sdk.normal.zimon.EpsApplication;
import com.mellario.pay.sdk.normal.zimon.event.RecordEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class SKAnalysisImpl extends SKAnalysis {

	final String TAG = "SKYCN_UMENG";
	/**
	 * Message codes; each code a method sends needs its own case in handleMessage, or the default
	 * branch logs it as not found.
	 */
	final int INIT = 0;
	final int UNINIT = 1;
	final int STARTLEVEL = 2;
	final int FINISHLEVEL = 3;
	final int FAILEDLEVEL = 4;
	final int ONRESUME = 5;
	final int ONPAUSE = 6;
	final int PAY = 7;
	final int PAY_PRODUCT = 8;
	final int BUY_BY_COIN = 9;
	final int BUY_BY_GEM = 10;
	final int EVENT = 11;
	final int LEVELUP = 12;
	final int BOUNS_COIN = 13;
	final int BOUNS_PRODUCT = 14;
	final int SIGNIN = 15;
	final int SIGNOFF = 16;
	final int BONUS = 17;
	final int BONUS_PRODUCT = 18;
	final int USE = 19;
	final int EVENT_MULIT = 20;

	/**
	 * Tied to the main looper, so every analytics call runs on the UI thread no matter which
	 * thread posted it, and messages from one thread keep their order.
	 */
	Handler handler;

	/**
	 * Started with the main application in the INIT case, before startApp uploads its first
	 * record.
	 */
	EpsApplication payApplication = new EpsApplication();

	public SKAnalysisImpl() {

		// All analytics calls are dispatched on the main thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case INIT: {

					// Debug mode is set before init, so it already applies during agent
					// initialisation.
					UMGameAgent.setDebugMode(SKLog.isEnable());
					UMGameAgent.init(SkGameInterface.getMainActivity());

					payApplication.onStart(SkGameInterface.getMainApplication());
					startApp();
					SKLog.debug(TAG + " skycn init");

				}
				case UNINIT:
					break;
				case STARTLEVEL: {
					UMGameAgent.startLevel((String) msg.obj);
					SKLog.debug(TAG + " skycn start level:" + msg.obj
							+ ",");
				}
					break;
				case EVENT:{
					MobclickAgent.onEvent(SkGameInterface.getMainActivity(), (String) msg.obj);
					// A plain event is also recorded, with empty strings and zero ints filling
					// record's fixed five fields.
					record((String) msg.obj, "","",0,0);
					SKLog.debug("skycn event: " + msg.obj);
				}
				    break;
				case EVENT_MULIT:{
				     // The payload is onEvent's event, key and value, each kept whole.
				     String[] result = (String[]) msg.obj;
				     
				     // A payload of any other length is dropped without logging.
				     if(result.length == 3)
				     {
				    	 
				    	 String strEventId = result[0];
				    	 String strKey = result[1];
				    	 String strValue = result[2];
				    	 // The map holds exactly one pair, the key and value sent with the event.
				    	 HashMap<String, String> map = new HashMap<String, String>();
				    	 map.put(strKey, strValue);
				    	 
				    	 record(strEventId, strKey,strValue,0,0);
				    	 MobclickAgent.onEvent(SkGameInterface.getMainActivity(), strEventId, map);
				     }
				     
				}
		
				    break;
				case FINISHLEVEL: {
					UMGameAgent.finishLevel((String) msg.obj);
					SKLog.debug(TAG + " skycn finish level:"
							+ msg.obj + ",");
				}
					break;
				case FAILEDLEVEL: {
					UMGameAgent.failLevel((String) msg.obj);
					SKLog.debug(TAG + " skycn failed level:"
							+ msg.obj + ",");
				}
					break;

				case ONRESUME: {
					UMGameAgent.onResume(SkGameInterface.getMainActivity());
					SKLog.debug(TAG + " skycn Resume");
				}
					break;
				case ONPAUSE: {
					UMGameAgent.onPause(SkGameInterface.getMainActivity());
					SKLog.debug(TAG + " skycn Pause");
				}
					break;
				case PAY: {
					// The channel id was boxed into obj and is unboxed by the Integer cast;
					// pay(600, 1, 3) arrives as arg1=600, arg2=1, obj=3 and calls
					// UMGameAgent.pay(600, 1, 3).
					UMGameAgent.pay(msg.arg1, msg.arg2, (Integer) msg.obj);

				}
					break;
				case PAY_PRODUCT: {
					// Slots are productId, cost and channelId, in the order built in the
					// five-argument pay; reordering either side breaks the casts.
					Object[] args = (Object[]) msg.obj;
					UMGameAgent.pay(msg.arg1, (String) args[0], msg.arg2,
							(Integer) args[1], (Integer) args[2]);
				}
					break;
				case BUY_BY_COIN: {
					// Coin and gem purchases make the same buy call, differing only in which
					// currency the cost counts.
					UMGameAgent.buy((String) msg.obj, msg.arg1, msg.arg2);
				}
					break;
				case BUY_BY_GEM: {
					UMGameAgent.buy((String) msg.obj, msg.arg1, msg.arg2);
				}
					break;
				case LEVELUP: {
					UMGameAgent.setPlayerLevel(msg.arg1);
					SKLog.debug(TAG + " skycn level up:" + msg.arg1);
				}
					break;
				case SIGNIN: {
					UMGameAgent.onProfileSignIn((String) msg.obj);

				}
					break;
				case SIGNOFF:{
					UMGameAgent.onProfileSignOff();
				}
					break;
				case BONUS:{
					UMGameAgent.bonus(msg.arg1, msg.arg2);
				}
				    break;
				case BONUS_PRODUCT:{
					// The price travels in msg.obj beside the id because Message arg1 and arg2 hold
					// only ints.
					Object[] args = (Object[]) msg.obj;
					// The Double cast matches the boxed price placed in slot 1 by the
					// four-argument bonus.
					UMGameAgent.bonus((String) args[0], msg.arg1, (Double) args[1], msg.arg2);
				}
					break;
				case USE:{
					UMGameAgent.use((String) msg.obj, msg.arg1, msg.arg2);
					SKLog.debug(TAG + " skycn use " + msg.obj);
				}
					break;
				default:
					SKLog.error(TAG + " skycn Not found case=" + msg.what);
					break;
				}

			}
		};
	}

	@Override
	public void init() {

		// init only queues INIT and returns; UMGameAgent.init and startApp run later on the main
		// thread.
		Message msg = handler.obtainMessage(INIT);
		msg.sendToTarget();
	}

	@Override
	public void uninit() {
		Message msg = handler.obtainMessage(UNINIT);
		msg.sendToTarget();
	}

	@Override
	public void startLevel(String strLevel) {
		Message msg = handler.obtainMessage(STARTLEVEL);
		msg.obj = strLevel;
		msg.sendToTarget();
	}

	@Override
	public void endLevel(String strLevel) {
		Message msg = handler.obtainMessage(FINISHLEVEL);
		msg.obj = strLevel;
		msg.sendToTarget();
	}

	@Override
	public void failedLevel(String strLevel) {
		Message msg = handler.obtainMessage(FAILEDLEVEL);
		msg.obj = strLevel;
		msg.sendToTarget();
	}

	@Override
	public void installed() {
		// Fixed event ids go through the EVENT case, so each also causes a record upload.
		Message msg = handler.obtainMessage(EVENT);
		msg.obj = "installed";
		msg.sendToTarget();
	}

	@Override
	public void gameOpen() {
		Message msg = handler.obtainMessage(EVENT);
		msg.obj = "gameopen";
		msg.sendToTarget();
	}

	@Override
	public void storeOpen() {
		Message msg = handler.obtainMessage(EVENT);
		msg.obj = "storeopen";
		msg.sendToTarget();
	}

	@Override
	public void onResume() {
		Message msg = handler.obtainMessage(ONRESUME);
		msg.sendToTarget();
	}

	@Override
	public void onPause() {
		Message msg = handler.obtainMessage(ONPAUSE);
		msg.sendToTarget();
	}

	/**
	 * Each message carries its own arguments, so a later call can't change what an earlier one
	 * reports.
	 */
	@Override
	public void pay(int nPayMoney, int nCount, int channelId) {
		Message msg = handler.obtainMessage(PAY);
		msg.arg1 = nPayMoney;
		msg.arg2 = nCount;
		msg.obj = channelId;
		msg.sendToTarget();
	}

	@Override
	public void pay(int nPayMoney, String strProductId, int nCount, int nCost,
			int channelId) {
		Message msg = handler.obtainMessage(PAY_PRODUCT);
		msg.arg1 = nPayMoney;
		msg.arg2 = nCount;
		// The three values that don't fit in arg1 and arg2 are boxed into one array; pay(600,
		// "p1", 1, 60, 3) gives obj {"p1", 60, 3}.
		msg.obj = new Object[] { strProductId, nCost, channelId };
		msg.sendToTarget();

	}

	@Override
	public void buyByCoin(String strProductId, int nCount, int nCostCoin) {
		Message msg = handler.obtainMessage(BUY_BY_COIN);
		msg.obj = strProductId;
		msg.arg1 = nCount;
		msg.arg2 = nCostCoin;
		msg.sendToTarget();

	}

	@Override
	public void buyByGem(String strProductId, int nCount, int nCostGem) {
		Message msg = handler.obtainMessage(BUY_BY_GEM);
		msg.obj = strProductId;
		msg.arg1 = nCount;
		msg.arg2 = nCostGem;
		msg.sendToTarget();
	}

	@Override
	public void use(String strProductId, int nCount, int nCost) {
		Message msg = handler.obtainMessage(USE);
		
		msg.obj = strProductId;
		msg.arg1 = nCount;
		msg.arg2 = nCost;
		msg.sendToTarget();
	}

	@Override
	public void bonus(int nCoin, int nTrigger) {
		Message msg = handler.obtainMessage(BONUS);
		msg.arg1 = nCoin;
		msg.arg2 = nTrigger;
		msg.sendToTarget();
	}

	@Override
	public void bonus(String strProductId, int num, double price, int trigger) {
		Message msg = handler.obtainMessage(BONUS_PRODUCT);
		// price is autoboxed to Double here, which the BONUS_PRODUCT case relies on.
		msg.obj = new Object[] { strProductId, price };
		msg.arg1 = num;
		msg.arg2 = trigger;
		msg.sendToTarget();
	}

	@Override
	public void onProfileSignIn(String ID) {
		Message msg = handler.obtainMessage(SIGNIN);
		msg.obj = ID;
		msg.sendToTarget();
	}

	@Override
	public void onProfileSignOff() {
		Message msg = handler.obtainMessage(SIGNOFF);
		msg.sendToTarget();
	}

	@Override
	public void setPlayerLevel(int nLevel) {
		Message msg = handler.obtainMessage(LEVELUP);
		msg.arg1 = nLevel;
		msg.sendToTarget();
	}

	@Override
	public void onEvent(String strEventId) {
		Message msg = handler.obtainMessage(EVENT);
		msg.obj = strEventId;
		msg.sendToTarget();
	}

	@Override
	public String getChannelId() {
		// A missing meta value is logged and replaced with "undef", so callers never get null.
		String metaID = MetaMgr.getMeta("UMENG_CHANNEL");
		if (metaID == null) {
			SKLog.error("analysis channel id is null!");
			metaID = "undef";
		}
		return metaID;
	}

	@Override
	public void onDestroy() {
		// exitApp uploads at once on the calling thread instead of being queued behind pending
		// messages.
		exitApp();
	}



	public static void startApp() {
		// startApp and exitApp both use event type "1" and differ only in the action value, "1"
		// here and "2" on exit.
		RecordEvent recordEvent = new RecordEvent("1");
		
		recordEvent.put("action", "1");
		recordEvent.upload(SkGameInterface.getMainActivity());
		Log.i("SlashActivity", "startApp upload");
	}

	/**
	 * Every record uses type "2" with the same five keys; callers with no key, value or counts
	 * pass empty strings and zeros.
	 */
	public static void record(String value_envetName, String  str1 ,String str2, int int1, int int2) {
		RecordEvent recordEvent = new RecordEvent("2");
		recordEvent.put("eventName", value_envetName);
		recordEvent.put("str1", str1);
		recordEvent.put("str2", str2);
		
		recordEvent.put("int1", int1);
		recordEvent.put("int2", int2);
		
		recordEvent.upload(SkGameInterface.getMainActivity());
		Log.i("SlashActivity", "record upload");
	}

	public static void exitApp() {
		RecordEvent recordEvent = new RecordEvent("1");
		recordEvent.put("action", "2");
		recordEvent.upload(SkGameInterface.getMainActivity());
		Log.i("SlashActivity", "exitApp upload");
	}

	@Override
	public void onEvent(String event, String key, String strValue) {
		Message msg = handler.obtainMessage(EVENT_MULIT);
		// Order must match the indices the EVENT_MULIT case reads: event at 0, key at 1, value at
		// 2.
		msg.obj = new String[] { event, key, strValue };
		msg.sendToTarget();
	}
	
}
