/*
 * Sells in-game products through two payment paths and grants them only after the order server
 * confirms payment. buyProduct looks up the product's pay info, then on the UI thread asks the
 * order server for an order ID. If the product has a billing code in iap_items, it saves the
 * order-to-product pair and starts GameInterface.doBilling; if not, it hands the product to
 * StartThirdPay. A billing success only queues the order on VarifyTimer. The listener set in init
 * then calls varifyOrder, which asks the server's delivery endpoint and calls buySuccess when the
 * result is "0". init must run first, because it sets m_act, fills iap_items, registers the pay
 * infos and creates thirdPay; the static cur_id is shared with StartThirdPay.
 */
package com.talvolia.tools.client.IAP.cncm;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.talvolia.dungeonquest.helper.SkyGame;
import com.talvolia.tools.client.IAP.SK_BaseIAP;
import com.talvolia.tools.client.IAP.SK_IapMgr;
import com.talvolia.tools.client.IAP.SkPayInfo;
import com.talvolia.tools.client.IAP.SkyPayInfoMgr;
import com.talvolia.tools.client.SkGameInterface;
import com.talvolia.tools.client.analysis.cnumeng.SKAnalysisImpl;
import com.talvolia.tools.client.utils.OrderUtil;
import com.talvolia.tools.client.utils.ResultListener;
import com.talvolia.tools.client.utils.SKLog;
import com.talvolia.tools.client.utils.SharedPreferencesUtil;
import com.talvolia.tools.client.utils.VarifyTimer;
import com.talvolia.tools.client.utils.VerifyListener;
import com.mellario.pay.sdk.normal.zimon.EpsApplication;

import java.util.HashMap;
import java.util.Map;

public class Sk_Iap extends SK_BaseIAP
{
	/**
	 * cur_id is written before anything else so that StartThirdPay's result handler, which reports
	 * on cur_id, credits this product if the purchase falls through to third-party pay.
	 */
	@Override
	public void buyProduct(final String sProductId, boolean bUseSMS) 
	{
		 // sProductId 为计费点编号
		 cur_id = sProductId;
		// get the payInfo by productId
		SkPayInfo payinfo = SkyPayInfoMgr.getInstance().getInfo( sProductId );
		SKLog.debug("cncm buyProduct(" + sProductId + ")");
		// An unregistered product fails at once, before any order is requested from the server.
		if (payinfo == null) {
			buyFailed(sProductId, "unknown product");
			return;
		}
		Log.e("DQ", "=============================================================================================");
		Log.e("DQ", "========= buyProduct() Called , id = " + sProductId + "=============================================");
		Log.e("DQ", "=============================================================================================");
		final String pd = sProductId;
		// The order request and the billing call are both started from the UI thread of m_act, so
		// init must already have set m_act.
		m_act.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	        	// varifyOrder sends the same 100001, so the two values must change together.
	        	long appid = 100001;
	     		Log.e("GameBase", OrderUrl);
	     		// A one-element array lets the anonymous callbacks below write and read the order
	     		// ID, because a captured local must be effectively final.
	     		final String[] orderId = new String[1];
	     		String fee = payinfo.getFee();
	     		String desc = payinfo.getDesc();
	    	    //帐号及渠道信息
	    		String appUserId 		= SkyGame.getGuestId();
	    		String clientCustInfo 	= pd;
	    		String attachedInfo 	= pd;
	    		// The fee string is scaled by 100, so a fee of "6" gives a price of 600. A fee
	    		// that is not a whole number makes Integer.parseInt throw NumberFormatException.
	    		int price 	= Integer.parseInt(fee)*100;
	    		String payDesc 	= desc;
	    		String reserved1 		= "cmcc_obvovo";
	    		String reserved2 		= ""; 
	    		String reserved3		= "";
	    		
	    		
	    		OrderUtil.GetOrderID(OrderUrl + "/game-pay-mis/json/order/createOrderInfo.do", appid, appUserId, clientCustInfo, attachedInfo, price, payDesc, reserved1, reserved2, reserved3, new ResultListener()
				{
					@Override
					public void onSuccess(Map<String, String> map)
					{
						// The server's notifyId becomes the order ID that is saved, passed to
						// doBilling and later verified.
						orderId[0] = map.get("notifyId");
						Log.e("EGame", "OrderId= " + orderId[0]);
						String id = iap_items.get(pd);
						// Products with no billing code go to third-party pay. An example is
						// com.migu.dq.gem4, which init registers but does not put in iap_items. On
						// that path the order ID just fetched is not used.
						if (id == null || id == "")
						{
							SkPayInfo payInfo = SkyPayInfoMgr.getInstance().getInfo(pd);
							thirdPay.start(payInfo);
							return;
						}
						
						// The pair is saved before billing starts, so varifyOrder can later turn
						// the order ID back into the product ID with GetGameID.
						SharedPreferencesUtil.SaveOrder(orderId[0], sProductId);
						
						GameInterface.doBilling(Sk_Iap.this.m_act, true, true, id, orderId[0], new GameInterface.IPayCallback()
			            {
			                public void onResult(int resultCode, String billingIndex, Object arg)
			                {
			                    System.out.println("onResult:" + resultCode);
			                    switch (resultCode) 
			                    {
			                    	case GameInterface.BILLING_RESULT_SUCCEED:
									{
			                    		//支付成功
			                    		Toast.makeText(SkGameInterface.getMainActivity(), "支付结果正在验证，请稍后...", Toast.LENGTH_SHORT).show();

			                    		// A success here grants nothing yet. The order is queued
			                    		// for server verification, and only varifyOrder calls
			                    		// buySuccess.
			                    		VarifyTimer.AddTasks(orderId[0]);
			                    		
										break;
 			                    	}
			                    	case GameInterface.BILLING_RESULT_FAILED:
			                    	{
										//支付失败
										Toast.makeText(SkGameInterface.getMainActivity(), "支付失败", Toast.LENGTH_SHORT).show();
										Sk_Iap.this.buyFailed(sProductId, "支付失败");
			                        	Log.e("err code", resultCode + " " + billingIndex + " " + arg.toString() + " ");
			                        	// On failure the saved order-to-product pair is dropped
			                        	// once buyFailed has been reported.
			                        	SharedPreferencesUtil.RemoveOrder(orderId[0]);
										break;
			                    	}
			                    	// On cancel, the product reported is
			                    	// SK_IapMgr.getCurrentProduct(), not sProductId, and the saved
			                    	// pair is removed.
			                    	case GameInterface.BILLING_RESULT_CANCELED:
			                    	{
										//支付取消
										
										Sk_Iap.this.buyCancel(SK_IapMgr.getCurrentProduct());
										Toast.makeText(SkGameInterface.getMainActivity(), "支付取消", Toast.LENGTH_SHORT).show();
										SharedPreferencesUtil.RemoveOrder(orderId[0]);
										break;
			                    	}
			                    }
			                }
			            });
					}
					
					@Override
					public void onFail()
					{
						// When no order ID can be obtained, the failure is only logged. No
						// buyFailed or buyCancel is called on this path.
						Log.e("GameBase", "订单获取失败");
					}
				});
	        }
		});
		
	}

	/**
	 * Sets up the SDKs, the product tables and the verification listener. It must run before
	 * buyProduct, because buyProduct relies on m_act, iap_items, the registered pay infos and
	 * thirdPay.
	 */
	@Override
	public void init() 
	{
		SKLog.error("init()");
		
		// m_act is later used by buyProduct, exitGame and moreGame.
		m_act = SkGameInterface.getMainActivity();
		
		OrderUtil.init(SkGameInterface.getMainActivity());
		// 初始化令牌，传入初始化上下文环境
		GameInterface.initializeApp(m_act);

		// PAYMAP
		iap_items.put("com.migu.dq.gem1", "001"); //60 宝石
		// Keys are game product IDs and values are the billing codes passed to doBilling. A
		// product left out of this map is sold through StartThirdPay instead.
		iap_items.put("com.migu.dq.gem2", "002"); //120 宝石
		iap_items.put("com.migu.dq.gem3", "003"); //300 宝石
		iap_items.put("com.migu.dq.gold1", "004"); //20W 金币
		iap_items.put("com.migu.dq.gold2", "005"); //40W 金币
		iap_items.put("com.migu.dq.gold3", "006"); //100W 金币
		iap_items.put("com.migu.dq.weekcard", "007"); //周卡
		iap_items.put("com.migu.dq.monthcard", "008"); //月卡
		
		iap_items.put("com.migu.dq.novicegiftRogue", "009"); //游侠新手装备包
		iap_items.put("com.migu.dq.novicegiftWarrior", "010"); //战士新手装备包
		iap_items.put("com.migu.dq.novicegiftWizard", "011"); //法师新手装备包
		
		
		// Each product buyProduct may sell needs a registration here; a null lookup makes
		// buyProduct fail with "unknown product".
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gem1", "60钻石",	"6", "60钻石", "", "", "", "9895"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gem2", "120钻石", "12", "120钻石", "", "", "", "9896"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gem3", "300钻石", "30", "300钻石", "", "", "", "9897"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gem4", "500钻石", "50", "500钻石", "", "", "", "10741"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gem5", "1000钻石", "100", "1000钻石", "", "", "", "10742"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gold1", "20W金币",	"6", "20W金币", "", "", "", "9898"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gold2", "40W金币", "12", "40W金币", "", "", "", "9899"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gold3", "100W金币", "30", "100W金币", "", "", "", "9900"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gold4", "170W金币", "50", "170W金币", "", "", "", "10743"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.gold5", "350W金币", "100", "350W金币", "", "", "", "10744"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.weekcard", "周卡",	"15", "周卡", "", "", "", "9901"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.monthcard", "月卡",	"20", "月卡", "", "", "", "9902"));
		
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.novicegiftRogue", "游侠新手装备包",	"2", "游侠新手礼包", "", "", "", "10744"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.novicegiftWarrior", "战士新手装备包",	"2", "战士新手礼包", "", "", "", "10745"));
		SkyPayInfoMgr.getInstance().register(new SkPayInfo("com.migu.dq.novicegiftWizard", "法师新手装备包",	"2", "法师新手礼包", "", "", "", "10746"));
		
		// thirdPay is given this object, so third-party results arrive through the same
		// buySuccess, buyFailed and buyCancel calls.
		thirdPay = new StartThirdPay(this);


		Log.e("", "application = "+ SkGameInterface.getMainApplication().getApplicationInfo().name);
		
		//设置监听，进行订单校验与完成
		VarifyTimer.setListener(new VerifyListener()
		{
			@Override
			public void onVerifyFail(String orderID)
			{
				SharedPreferencesUtil.RemoveOrder(orderID);
			}
			
			@Override
			public void VerifyTask(String curVerifyOrderID)
			{
				Log.d("OrderUtil", curVerifyOrderID);
				varifyOrder(curVerifyOrderID);
			}
		});
	}

	@Override
	public void uninit() 
	{
	}

	/**
	 * This is static so that StartThirdPay can read it. A second buyProduct call before the first
	 * third-party result arrives overwrites it.
	 */
	public static String cur_id = "";
	/**
	 * Asks the delivery endpoint about one order and acts on its result code. The product to grant
	 * comes from the saved order-to-product pair, not from cur_id.
	 */
	private void varifyOrder(String curVerifyOrderID)
	{
		String url = OrderUrl+"/game-pay-mis/json/order/orderDelivery.do";
		OrderUtil.VarifyOrder(url, 100001, curVerifyOrderID, new ResultListener()
		{
			@Override
			public void onSuccess(final Map<String, String> map)
			{
				// A response without both result and notifyId is ignored, and the saved pair
				// stays.
				if (map.containsKey("result") && map.containsKey("notifyId"))
				{
					String result = map.get("result");
					String msg = map.get("msg");
					final String orderId = map.get("notifyId");
					// Only "0" grants the product. This is done on the UI thread, where the toast
					// is shown.
					if (result.equals("0"))
					{
						// 0 : 支付成功，允许发货
						SkGameInterface.getMainActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(SkGameInterface.getMainActivity(), "购买成功", Toast.LENGTH_SHORT).show();
								if (map.containsKey("clientCustInfo"))
								{
									String clientCustInfo = map.get("clientCustInfo");
								}
								// GetGameID maps the server's notifyId back to the product ID
								// saved in buyProduct.
								Sk_Iap.this.buySuccess(SharedPreferencesUtil.GetGameID(orderId));
								
								SKAnalysisImpl.record("PAY", SharedPreferencesUtil.GetGameID(orderId),  "2", 1, 0);
								// The pair is removed only after buySuccess and the analytics
								// record have both used it.
								SharedPreferencesUtil.RemoveOrder(orderId);
							}
						});
					}
					else if (result.equals("11004"))
					{
						// 11004 : 支付失败
						Toast.makeText(SkGameInterface.getMainActivity(), "购买失败", Toast.LENGTH_SHORT).show();
						// The codes 11004, 11000 and 11003 each remove the saved pair. 11001 and
						// any unlisted code leave it in place.
						SharedPreferencesUtil.RemoveOrder(orderId);
					}
					else if (result.equals("11000"))
					{
						//11000 : 支付处理中，不允许发货
						SharedPreferencesUtil.RemoveOrder(orderId);
					}
					else if (result.equals("11001"))
					{
						//11001: 订单已处理，不允许发货
					}
					else if (result.equals("11003"))
					{
						//11003 : 支付超时
						SharedPreferencesUtil.RemoveOrder(orderId);
					}
					
				}
			}
			
			// A failed verification request changes nothing, so the saved pair remains.
			@Override
			public void onFail()
			{
				
			}
		});
	}

	public final boolean dev_Order = false;
	/**
	 * OrderUrl is the base for both the createOrderInfo.do and orderDelivery.do paths. Both
	 * branches of dev_Order give the same value.
	 */
	final String OrderUrl = dev_Order ? "http://gameservice.example:8000" : "http://gameservice.example:8000";
	
	StartThirdPay thirdPay = null;
	Activity m_act;
	
	/**
	 * Filled in init and read in buyProduct. A missing or empty entry sends a purchase to
	 * third-party pay.
	 */
	HashMap<String, String> iap_items = new HashMap<String, String>();
	
	String TAG="IAPCM";
	
	@Override
	public void exitGame()
	{
		Log.e("GameBase", "Exit");
		// Confirming the exit kills the whole process; cancelling does nothing.
		GameInterface.exit(m_act, new GameInterface.GameExitCallback()
        {
            public void onConfirmExit()
            {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            public void onCancelExit()
            {
            }
        });
	}

	@Override
	public void moreGame() 
	{
		GameInterface.viewMoreGames(m_act);
	}
	
	/**
	 * Returns the registered pay info, or null when the product is not registered.
	 */
	SkPayInfo getPayInfo(String strProductId) {
	    SkPayInfo payinfo = SkyPayInfoMgr.getInstance().getInfo(strProductId);
	    if( null == payinfo ) {
		payinfo = null;
	    }
	    return payinfo;
	}
	
	/**
	 * True tells the caller that exitGame shows the SDK's own exit dialog.
	 */
	@Override
	public boolean hasNativeExitGame()
	{
		return true;
	}
	
	/**
	 * Names the SDK activity to launch rather than one of the game's own activities.
	 */
	@Override
	public String getLauncherActivity()
	{
		return "cn.cmgame.billing.api.GameOpenActivity";
	}
	
	@Override
	public boolean isMusicOn(){
		System.out.println("isMusicOn " +  GameInterface.isMusicEnabled());
		return GameInterface.isMusicEnabled();
	}
	@Override
	public boolean useSDKMusic(){
		System.out.println("useSDKMusic " );
		return true;
	}

	EpsApplication application = new EpsApplication();
	
	/**
	 * The parent's onCreateApp runs first, then the payment SDK's application object is started
	 * with the main application.
	 */
	@Override
	public void onCreateApp() {
		super.onCreateApp();
		application.onStart(SkGameInterface.getMainApplication());
	}
}
