/*
 * Posts order-creation and order-verification requests as JSON through SdkHttpTask and reports the
 * result to a ResultListener as a string map. init must run first: it stores the context every
 * request uses and replaces the default device identifiers with values from the telephony and
 * Wi-Fi services. The static flags isBusy and isVerifing drop a new GetOrderID or VarifyOrder call
 * while one of the same kind is pending. Each response and cancel path clears its flag.
 */
package com.talvolia.tools.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvolia.tools.client.SkGameInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtil {
	static final String TAG = "OrderUtil";
	/**
	 * Set only by init; GetOrderID, VarifyOrder and GetIMEI dereference it, so init must come
	 * first.
	 */
	private static Context mContext = null;
	private static boolean isBusy = false;
	private static boolean isVerifing = false;
	/**
	 * Sent as they are in the order body until init overwrites them; init stores whatever the
	 * services return, null included.
	 */
	private static String imei = "123456789012345";
	private static String imsi = "123456789012345";
	private static String macAddr = "123456789012345";
	
	public static void init(Context context){
		SKLog.debug("OrderUtil init");
		mContext = context;
		TelephonyManager teleMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		imei = teleMgr.getDeviceId();
		imsi = teleMgr.getSubscriberId();
	    WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    String macStr;
	    // A null MAC is stored as the text "null".
	    if(!(wifiInfo.getMacAddress()==null)){
	    	macStr = wifiInfo.getMacAddress();  
        }else {
        	macStr = "null"; 
        }
	    macAddr = macStr;
	}
	
	public static String getImei(){
		return imei;
	}
	
	public static String getImsi(){
		return imsi;
	}
	
	/**
	 * Clears existing VarifyTimer tasks before adding the orders saved by SharedPreferencesUtil,
	 * in that order.
	 */
	public static void CheckOrdersWhenStartGame() {
		VarifyTimer.RemoveTasks();
		String[] list = SharedPreferencesUtil.GetOrders();
		VarifyTimer.AddTasks(list);
	}

	/**
	 * Reads the device ID fresh on each call; TextUtils.isEmpty also catches null, which falls
	 * back to the default string.
	 */
	private static String GetIMEI(){
		TelephonyManager teleMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = teleMgr.getDeviceId();
		if(TextUtils.isEmpty(imei)){
			imei = "123456789012345";
		}
		return imei;
	}
	
	/**
	 * Posts {"notifyId": orderId} to orderurl; appid is not put in the body. Returns with no
	 * callback when orderId is empty or a verification is pending. A non-empty response has each
	 * top-level key copied into the map with its string value; an empty response or a cancel calls
	 * onFail.
	 */
	public static void VarifyOrder(String orderurl, long appid, String orderId,final ResultListener callback){
			if (TextUtils.isEmpty(orderId) || isVerifing)
				return;
			String K_notifyId = "notifyId";
			String V_notifyId = orderId;
			JSONObject jsonObj = new JSONObject();
			// Logged before notifyId is added, so the log shows "{}".
			SKLog.debug("VarifyOrder():JsonString:"+jsonObj.toString());
			try {
				jsonObj.put(K_notifyId, V_notifyId);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			SdkHttpTask sdkHttpTask = new SdkHttpTask(mContext);
			// Set before doPost, so a second call made during the request is dropped.
			isVerifing = true;
			sdkHttpTask.doPost(new SdkHttpListener() {
				@Override
				public void onResponse(String response) {
					if (TextUtils.isEmpty(response)) {
						SKLog.debug("response is empty!");
						
						callback.onFail();
						isVerifing = false;
					} else {
						isVerifing = false;
						JSONObject responseJSON;
						try {
							responseJSON = new JSONObject(response);
							if (responseJSON != null) {
								Map<String, String> map = new HashMap<String, String>();
								SKLog.debug(responseJSON.toString());
								Iterator<String> iterator = responseJSON.keys();
								String value = null;
								while (iterator.hasNext()) {
									String key = iterator.next();
									try {
										value = responseJSON.getString(key);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									SKLog.debug("key:" + key + "value" + value);
									map.put(key, value);
								}
								callback.onSuccess(map);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				@Override
				public void onCancelled() {
					
					callback.onFail();
					isVerifing = false;
					SKLog.debug("VarifyOrder() Canceled!");
				}
			}, jsonObj.toString(), orderurl);
	}
	/**
	 * HTTP-POST请求下单
	 * 
	 * @param orderurl
	 *            下单地址
	 * @param appid
	 *            渠道商在游戏服务器注册的应用ID
	 * @param playerAccount
	 *            渠道商内部的玩家ID
	 * @param skyPayPoint
	 *            SKY计费点名称
	 * @param spPayPoint
	 *            渠道商的计费点名称
	 * @param fee
	 *            计费金额
	 * @param feeDesc
	 *            计费点描述
	 * @param payPlat
	 *            计费平台
	 * @param clientCustInfo
	 *            客户端自定义信息
	 */

	public static void GetOrderID(String orderurl, long appid,
			String playerAccount, String skyPayPoint, String spPayPoint,
			int fee, String feeDesc, String payPlat, String clientCustInfo,String meizuInfo,
			final ResultListener callback) {
		// A call made while an order request is pending returns without any callback.
		if (isBusy)
			return;
		String K_appId = "appId";
		String K_appVersion = "appVersion";
		String K_channelId = "channelId";
		String K_playerAccount = "playerAccount";
		String K_skyPayPoint = "skyPayPoint";
		String K_spPayPoint = "spPayPoint";
		String K_fee = "fee";
		String K_feeDesc = "feeDesc";
		String K_payPlat = "payPlat";
		String K_clientCustInfo = "clientCustInfo";
		String K_imei = "imei";
		String K_imsi = "imsi";
		String K_macAddr = "macAddr";
		String K_meizuInfo = "platExtInfo";
		
		long V_appId = appid;
		String V_appVersion = "";
		String V_channelId = "";
		String V_playerAccount = playerAccount;

		try {
			String packageName = mContext.getPackageName();
			PackageManager pm = mContext.getPackageManager();
			// The result is discarded; a NameNotFoundException from either lookup leaves the
			// version and channel as empty strings.
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			PackageInfo pi = pm.getPackageInfo(packageName, 0); 
			// MetaMgr gives "none" for an absent key and null when the meta-data can't be loaded.
			V_channelId = MetaMgr.getMeta("UMENG_CHANNEL");
			V_appVersion = pi.versionName+"";
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}

		String V_skyPayPoint = skyPayPoint;
		String V_spPayPoint = spPayPoint;
		int V_fee = fee;
		String V_feeDesc = feeDesc;
		String V_payPlat = payPlat;
		String V_clientCustInfo = clientCustInfo;
		String V_imei = imei;//需读取系统值
		String V_imsi = imsi;//需读取系统值
		String V_macAddr = macAddr;//需读取系统值
		String V_meizuInfo = meizuInfo;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(K_appId, V_appId);
			jsonObj.put(K_appVersion, V_appVersion);
			jsonObj.put(K_channelId, V_channelId);
			jsonObj.put(K_playerAccount, V_playerAccount);
			jsonObj.put(K_skyPayPoint, V_skyPayPoint);
			jsonObj.put(K_spPayPoint, V_spPayPoint);
			jsonObj.put(K_fee, V_fee);
			jsonObj.put(K_feeDesc, V_feeDesc);
			jsonObj.put(K_payPlat, V_payPlat);
			jsonObj.put(K_clientCustInfo, V_clientCustInfo);
			jsonObj.put(K_imei, V_imei);
			jsonObj.put(K_imsi, V_imsi);
			jsonObj.put(K_macAddr, V_macAddr);
			// meizuInfo must not be null; the platExtInfo field is sent only when it is non-empty.
			if(!V_meizuInfo.equals("")){
				jsonObj.put(K_meizuInfo, V_meizuInfo);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		SKLog.debug("GetOrderID():JsonString:"+jsonObj.toString());
		try{
			SdkHttpTask sdkHttpTask = new SdkHttpTask(mContext);
			// Set just before the post so a repeat call is dropped until a callback clears it.
			isBusy = true;
			SkGameInterface.showProgress(true);
			sdkHttpTask.doPost(new SdkHttpListener() {
				@Override
				public void onResponse(String response) {
					SkGameInterface.showProgress(false);
					if (TextUtils.isEmpty(response)) {
						SKLog.debug("response is empty!");
						callback.onFail();
						isBusy = false;
					} else{
						try {
							JSONObject jsonObj = new JSONObject(response);
							// Only a "result" of "0" counts as success; any other code calls
							// onFail, and a missing field throws to the catch below, which also
							// calls onFail.
							String result = jsonObj.getString("result");
							SKLog.debug("Http response:"+jsonObj.toString());
							if (result.equals("0")) {
								String K_notifyId = "notifyId";
								String V_notifyId = jsonObj.getString(K_notifyId);
								// An empty notifyId counts as failure; the flag is cleared here
								// because the return skips the reset further down.
								if(TextUtils.isEmpty(V_notifyId)){
									isBusy = false;
									callback.onFail();
									return;
								}
								Map<String, String> map = new HashMap<String, String>();
								map.put(K_notifyId, V_notifyId);
								SKLog.debug("notifyId:"+(String)map.get(K_notifyId));
								JSONObject extInfo;
								// extInfo is optional nested JSON text whose keys are merged after
								// notifyId, so a same-named key overwrites it.
								// {"result":"0","notifyId":"N1","extInfo":"{\"k\":\"v\"}"} gives
								// {notifyId=N1, k=v}; without extInfo the catch logs it and
								// success is still reported with notifyId alone.
								try{
									SKLog.debug("extInfo:"+jsonObj.getString("extInfo"));
									extInfo = new JSONObject(jsonObj.getString("extInfo"));
									if(extInfo != null){
										SKLog.debug(extInfo.toString());
										Iterator<String> iterator = extInfo.keys(); 
										while (iterator.hasNext()) {
											String key = iterator.next();
											String value = extInfo.getString(key);
											SKLog.debug("key:" + key + "value" + value);
											map.put(key, value);
										}
									}
								}catch(JSONException e){
									e.printStackTrace();
									SKLog.debug("Get extInfo NULL");
								}
								callback.onSuccess(map);
							} else {
								callback.onFail();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							SKLog.debug("Get Order Error,Http response:"+response);
							callback.onFail();
						}
					// Clears the flag on every non-empty path except the early return above.
					isBusy = false;
					}
				}

				@Override
				public void onCancelled() {
					callback.onFail();
					isBusy = false;
					SKLog.debug("Method:getOrderID() Canceled!");
				}
			}, jsonObj.toString(), orderurl);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
