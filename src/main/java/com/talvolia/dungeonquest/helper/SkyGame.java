/*
 * Bridges the game's native code and the SkGameInterface SDK through one lazily created instance
 * that holds the activity passed to init. init must run first: it wires the SDK's register-data,
 * payment and gift callbacks to native methods such as requestRegisterData, buyCallback and
 * giftCallback, and several static helpers later read the stored activity. Static wrappers forward
 * lifecycle, exit, purchase, toast and progress calls to the SDK, while other helpers query
 * package, network and telephony data. Two dialogs collect a player name and a gift code on the UI
 * thread and report back through nameCallback and giftCallback. Guest and server IDs live in
 * static fields, and the guest ID also names the preference store that CheckOrders sets up.
 */
package com.talvolia.dungeonquest.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import com.talvolia.tools.client.SkGameInterface;
import com.talvolia.tools.client.dc.SkyDCRegisterListener;
import com.talvolia.tools.client.login.LoginMgr;
import com.talvolia.tools.client.utils.ApkHelper;
import com.talvolia.tools.client.utils.MetaMgr;
import com.talvolia.tools.client.utils.OrderUtil;
import com.talvolia.tools.client.utils.SKLog;
import com.talvolia.tools.client.utils.SharedPreferencesUtil;
import com.talvolia.tools.client.utils.VarifyTimer;
import com.skycn.android.request.TWGiftCallback;
import com.skycn.android.request.TWGiftHelper;

@SuppressWarnings("unused")
public class SkyGame implements SkyDCRegisterListener {
	/**
	 * Created on the first getInstance call; there is no locking around the null check.
	 */
	static SkyGame _instance = null;

	/**
	 * Empty until setGuestId runs; CheckOrders appends it to the preference store name.
	 */
	private static String s_GuestId = "";

	// 服务器获得的用户区分ID
	private static String s_ServerId = "";

	/**
	 * Result codes handed to the native buyCallback, one for each branch of the pay listener: 0
	 * success, 1 cancel, 2 failed.
	 */
	static int BUY_SUCCESS = 0;
	static int BUY_CANCEL = 1;
	static int BUY_FAILED = 2;
	/**
	 * Set only by init, so helpers that dereference it need init to have run first; getPackageName
	 * and isNetworkReachable instead fall back to "" and false.
	 */
	Activity _activity;

	public static SkyGame getInstance() {
		if (_instance == null) {
			_instance = new SkyGame();
		}
		return _instance;
	}

	public Activity getActivity() {
		return _activity;
	}

	public void init(Activity act) {
		// Stored before the SDK calls below because the gift helper set-up reads it back through
		// getInstance().getActivity().
		_activity = act;
		SkGameInterface.init(_activity,
				new SkGameInterface.onGetRegisterDatasLitsener() {
					@Override
					public void onAskRegisterData(String channel) {
						// When the SDK asks for register data, native code gets the channel name
						// first, then the app name and fixed verification user name and id are set
						// on the SDK.
						SKLog.debug("onAskRegisterData: iapname:" + channel);
						requestRegisterData(channel);

						SkGameInterface.setAppName(ApkHelper.getAppName());// 设置程序的名字，可得到验证
						SkGameInterface.setAppUserName("miyi");// 设置验证用户名，可得到验证
						SkGameInterface.setAppUserId("999999");// 设置验证用户Id，可得到验证
					}
				});

		// Each payment outcome maps to one BUY_* code plus the product id, so native code handles
		// success, failure and cancel through a single callback.
		SkGameInterface.setPayListener(new SkGameInterface.onResultLitsener() {
			@Override
			public void onSuccess(String strProduct) {
				SKLog.debug("onSuccess(" + strProduct + ")");
				buyCallback(strProduct, BUY_SUCCESS);
			}

			@Override
			public void onFailed(String strProduct, String error) {
				SKLog.debug("onFailed(" + strProduct + "," + error + ")");
				buyCallback(strProduct, BUY_FAILED);
			}

			@Override
			public void onCancel(String strProduct) {
				SKLog.debug("onCancel(" + strProduct + ")");
				buyCallback(strProduct, BUY_CANCEL);
			}
		});

		TWGiftHelper.Init(SkyGame.getInstance().getActivity(),
				new TWGiftCallback() {
			@Override
			public void send(String[] key) {
				// One gift callback can deliver several keys; each is passed to giftCallback
				// separately, in array order.
				for(String item : key){
					SkyGame.getInstance().giftCallback(item);
				}
			}
		});
	}

	public static String getPackageName() {
		// Returns "" before init instead of throwing.
		return getInstance().getActivity() == null ? "" : getInstance()
				.getActivity().getPackageName();
	}

	public static String getImei() {
		return OrderUtil.getImei();
	}

	public static String getImsi() {
		return OrderUtil.getImsi();
	}

	public static String getUmengChannelName() {
		return MetaMgr.getMeta("UMENG_CHANNEL");
	}

	public static String getSDKName() {
		return SkGameInterface.getChannelName();
	}

	public static String getSDKThirdValue() {
		return MetaMgr.getMeta("thirdpay");
	}

	public static String getChannelName() {
		String name = SkGameInterface.getChannelName();
		// Only the SDK channel "spthird" is replaced by the thirdpay meta value; any other name is
		// returned as is.
		if (name.equals("spthird")) {
			name = MetaMgr.getMeta("thirdpay");
		}
		return name;
	}

	/**
	 * False before init, when no network is active, or when the active network reports itself
	 * unavailable.
	 */
	public static boolean isNetworkReachable() {
		Activity act = getInstance().getActivity();
		if (act != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) act
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static String getVersionName() {

		try {
			Activity act = getInstance().getActivity();
			PackageInfo pi = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to "1.0.0" only when the package lookup fails.
			return "1.0.0";
		}
	}

	public static String getVersionCode() {

		try {
			Activity act = getInstance().getActivity();
			PackageInfo pi = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			// Worked example: versionCode 7 and versionName "1.2.3" give "007" here, "123" after
			// removing dots, and "123007" combined.
			String s = String.format("%03d", pi.versionCode);
			String s1 = SkyGame.getVersionName();
			s1 = s1.replace(".","");
			
			s=s1+s;
			Log.e("skycn","skycn:"+s);
			
			// Only this one hard-coded package keeps the combined string; every other package
			// returns the plain versionCode, e.g. "7".
			if (!pi.packageName.equals("com.obvovo.dungeonquest.youku")) {
				s = String.valueOf(pi.versionCode);
			}
			
			
			return s;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * Tries the telephony device ID, then the ANDROID_ID setting; if both are null it logs an
	 * error and returns null.
	 */
	public static String getDID() {
		Activity act = getInstance().getActivity();
		TelephonyManager tm = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		if (did == null) {
			did = Settings.Secure.getString(act.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		if (did == null) {
			SKLog.error("[skycn] [error] getDID is null! Make a random ID! why ? ");
		}

		return did;
	}

	/**
	 * Opens NameActivity; replies reach that screen through recvCreateUserName only after
	 * attatchNameActivity has stored it.
	 */
	public static void showCreateNameDialog() {
		Intent name = new Intent(SkyGame.getInstance().getActivity(),
				NameActivity.class);
		SkyGame.getInstance().getActivity().startActivity(name);
	}

	public void sendLoginUserID(String str) {

	}

	public static void recvCreateUserName(String strServerName, boolean bCloseUI) {
		// When no NameActivity is attached the server's answer is dropped.
		if (SkyGame.getInstance()._namaActivity != null) {
			SkyGame.getInstance()._namaActivity.recvCreateUserName(
					strServerName, bCloseUI);
		}
	}

	public void attatchNameActivity(Activity act) {
		// The cast throws ClassCastException unless the activity really is a NameActivity.
		_namaActivity = (NameActivity) act;
	}

	static public boolean hasNativeExitGame() {
		return SkGameInterface.hasNativeExitGame();
	}

	static public void exitGame() {
		SkGameInterface.exitGame();
	}

	static public void forceExitApp() {
		SkGameInterface.forceExit();
	}

	static public void moreGame() {
		SkGameInterface.moreGame();
	}

	static public void CheckOrders() {
		Log.e("Order", "CheckOrders..");
		// The store name is suffixed with the current guest ID, e.g. guest "42" gives
		// "SmashSharedPreferences42", so setGuestId should run before this; the store is set up
		// before the order check starts.
		SharedPreferencesUtil.init(SkGameInterface.getMainActivity(),
				"SmashSharedPreferences" + getGuestId());
		OrderUtil.CheckOrdersWhenStartGame();
	}

	static public void requestName() {
		// Dialog and view creation is posted with runOnUiThread because Android views must be
		// built on the UI thread.
		SkyGame.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText text = new EditText(SkyGame.getInstance()
						.getActivity());
				text.setClickable(true);
				text.setFocusable(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(SkyGame.getInstance()
						.getActivity());
				builder.setTitle("请输入名称");
				builder.setView(text);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The pattern strips every CJK ideograph, ASCII letter and digit
								// in any order, so anything left is an invalid character: "Abc9"
								// leaves "" and passes, "ab 1" leaves " " and fails. Empty input
								// also leaves "" and falls through to the FAIL_NULL branch below.
								if (text.getText()
										.toString()
										.replaceAll(
												"[\\u4e00-\\u9fa5]*[a-z]*[A-Z]*[0-9]*",
												"").length() > 0) {
									// On failure the result code is passed as both arguments; on
									// success the second argument is the entered text.
									SkyGame.getInstance()
											.nameCallback(
													requestNameResultCodes.FAIL_INVALID_CHAR,
													requestNameResultCodes.FAIL_INVALID_CHAR);
								} else if (text.getText().toString().length() == 0) {
									SkyGame.getInstance()
											.nameCallback(
													requestNameResultCodes.FAIL_NULL,
													requestNameResultCodes.FAIL_NULL);
								} else {
									SkyGame.getInstance().nameCallback(requestNameResultCodes.SUCCESS,
											text.getText().toString());
								}

							}
						});
				builder.show();
			}
		});

	}

	static public void requestGift() {
		Log.e("requestGift", "requestGift..");
		// Unlike the name dialog this one has a cancel button that only closes it, and confirm
		// sends the text without any check, even when empty.
		SkyGame.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText text = new EditText(SkyGame.getInstance()
						.getActivity());
				text.setClickable(true);
				text.setFocusable(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(SkyGame.getInstance()
						.getActivity());
				builder.setTitle("输入兑换码");
				builder.setView(text);
				builder.setNegativeButton("取消", null);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.i("ffffffffffff", text.getText().toString());
								SkyGame.getInstance().giftCallback(
										text.getText().toString());
							}
						});
				builder.show();
			}
		});
	}

	static public void buyProduct(String sProductId, boolean bUseSMS) {
		if (SkyGame.getInstance() != null) {
			// The product id is remembered on the instance before the SDK call; the outcome
			// arrives later through the pay listener registered in init.
			SkyGame.getInstance().m_strProductId = sProductId;
			SkGameInterface.buyProduct(SkyGame.getInstance().m_strProductId,
					bUseSMS);
		}
	}

	String m_strProductId;
	String m_inputName;

	public static void setInputText(String strText) {
		// Called from SkyInputConnection.commitText; each commit overwrites the previous text.
		SkyGame.getInstance().m_inputName = strText;
	}

	/**
	 * Ignores its arguments and always returns 0.
	 */
	public static int sendMessage(int nMsgId, String strUrl, String strData) {
		return 0;
	}

	public static boolean isMusicOn() {
		return SkGameInterface.isMusicOn();
	}

	public static void RegisterInfo(String id, String name, String fee,
			String desc, String paycode_CM, String paycode_CT,
			String paycode_CU, String paycode_Other) {
		SkGameInterface.RegisterInfo(id, name, fee, desc, paycode_CM,
				paycode_CT, paycode_CU, paycode_Other);
	}

	public static void onResume() {
		SkGameInterface.onResume();
	}

	public static void onPause() {
		SkGameInterface.onPause();
	}

	public static void onDestroy() {
		SkGameInterface.onDestroy();
	}

	public static void engineInit() {
		SkGameInterface.getChannelName();
	}

	public void onHideSocialLogintype(String SocialComp) {
		nativeonHideSocialLogintype(SocialComp);
	}

	public native void nativeonHideSocialLogintype(String SocialComp);

	/**
	 * @param strEventName
	 *            销售活动名称
	 * @param nBeginTime
	 *            开始时间
	 * @param nEndTime
	 *            截止时间
	 * @param strEventDesc
	 *            销售活动描述
	 */
	protected native void nativeRegisterSaleEvent(String strEventName,
			long nBeginTime, long nEndTime, String strEventDesc);

	/**
	 * SkyDCRegisterListener events are forwarded unchanged to the matching native methods.
	 */
	@Override
	public void registerSaleEvent(String strEventName, long nBeginTime,
			long nEndTime, String strEventDesc) {
		nativeRegisterSaleEvent(strEventName, nBeginTime, nEndTime, strEventDesc);
	}

	protected native void nativeRegisterSaleItems(String eventName,
			String itemData);

	@Override
	public void registerSaleItems(String strEventName, String itemData) {
		nativeRegisterSaleItems(strEventName, itemData);
	}

	public static void showProgress(boolean bShow) {
		SkGameInterface.showProgress(bShow);
	}

	public static void ShowToast(String text) {
		SkGameInterface.showToast(text);
	}

	/**
	 * Uses LoginMgr when the channel's auth class loads and login is enabled; otherwise it
	 * launches the package's wxapi.WXEntryActivity with the extra type=auth.
	 */
	public static void showWeiXin(String pszType) {
		Log.e("weixin", "call showWeiXin 1");

		Class<?> auth_class = null;
		String channel = MetaMgr.getMeta("thirdpay");
		// With thirdpay "abc" this looks up com.talvolia.tools.client.IAP.cnabc.Sk_IapAuth_abc.
		String auth_class_name = "com.talvolia.tools.client.IAP.cn" + channel
				+ ".Sk_IapAuth_" + channel;
		try {
			auth_class = Class.forName(auth_class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (auth_class != null && LoginMgr.isEnable()) {
			// null, "" and "weixin" all take the default login; any other value is passed on as
			// the login type.
			if (pszType == null || pszType.equals("weixin")
					|| pszType.equals("")) {
				Log.e("Skygame", "log up");
				LoginMgr.getInstance().login();
			} else {
				Log.e("Skygame", "log " + pszType);
				LoginMgr.getInstance().login(pszType);
			}
		} else {
			Activity act = SkGameInterface.getMainActivity();

			if (act != null) {
				PackageInfo info = null;
				try {
					info = act.getPackageManager().getPackageInfo(
							act.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}

				// Default used only when the package lookup fails.
				String packageNames = "com.obvovo.dungeonquest";
				if (info != null) {
					packageNames = info.packageName;
				}

				Class<?> cls = null;
				String wx_class_name = packageNames + ".wxapi.WXEntryActivity";
				try {
					cls = Class.forName(wx_class_name);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// If the class cannot be loaded nothing is launched, only logged.
				if (cls != null) {
					Intent intent = new Intent(act, cls);
					Bundle bundle = new Bundle();
					bundle.putString("type", "auth");
					intent.putExtras(bundle);
					act.startActivity(intent);
				}

				Log.e("weixin", wx_class_name);
				Log.e("weixin", "call showWeiXin 2");

			}

		}

	}

	public native void setBGMusic(boolean bOn);

	public native void requestRegisterData(String channel);

	public native void buyCallback(String strProduct, int result);

	public native void giftCallback(String key);

	public native void onWXLogin(String openId);

	public native void sendCreateUserName(String name);

	public native void onUpdateLoginBindID(String channelName, String BindID);

	public static void onGamePauseHandler() {
		Log.e("", "onGamePauseHandler");
		SkGameInterface.PauseGame();
	}

	public native void nameCallback(String name, String message);

	NameActivity _namaActivity;

	/**
	 * pGuestId must not be null, since equals is called on it; an empty ID also removes all
	 * pending VarifyTimer tasks.
	 */
	public static void setGuestId(String pGuestId) {
		s_GuestId = pGuestId;
		SKLog.info("set GuestId is " + s_GuestId);

		if (pGuestId.equals("")) {
			// 清除所有回调协议任务
			VarifyTimer.RemoveTasks();
		}
	}

	public static String getGuestId() {
		return s_GuestId;
	}

	// 服务器获得的用户区分ID
	public static void skySetServerId(String pServerId) {
		s_ServerId = pServerId;
		SKLog.info("set ServerId is " + s_ServerId);
	}

	// 服务器获得的用户区分ID
	public static String getServerId() {
		return s_ServerId;
	}
	
}
