/*
 * Builds an order string for the third-party payment SDK entry point, EpsEntry, and turns its
 * asynchronous reply into purchase results. start resolves the merchant ID and app ID, has
 * SkyPaySignerInfo produce the signed fields, joins key=value pairs with '&', and calls startPay
 * with mPayHandler. The handler splits the reply into a map and, by status code, calls buySuccess,
 * buyFailed or buyCancel on the SK_BaseIAP given to the constructor. Every result is reported for
 * the static Sk_Iap.cur_id rather than for the payInfo that was passed to start. Sk_Iap.buyProduct
 * calls start for products that have no billing code.
 */
package com.talvolia.tools.client.IAP.cncm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.talvolia.tools.client.IAP.SK_BaseIAP;
import com.talvolia.tools.client.IAP.SkPayInfo;
import com.talvolia.tools.client.SkGameInterface;
import com.mellario.pay.sdk.normal.zimon.EpsEntry;
import com.mellario.pay.sdk.normal.zimon.util.SkyPaySignerInfo;

import java.util.HashMap;
import java.util.Map;

public class StartThirdPay {
	private static final String tag = "[StartThirdPay]";
	/**
	 * When set by setAppid_Edit, this overrides the app ID that start would otherwise take from
	 * Tools.getAppId.
	 */
	private String appid_Edit = null;
	
	/**
	 * Passed to SkyPaySignerInfo, which uses it in building the signed order fields.
	 */
	private String MerchantPasswd = "YOUR_MERCHANT_PASSWORD"; 
	/**
	 * Rebuilt from scratch on every call to start.
	 */
	private String mOrderInfo=null;
	private EpsEntry mEpsEntry= null;
	
	/** 返回给客户端的错误/支付状态字符串key. */
	private static final String STRING_ERROR_CODE = "error_code";
	/** 返回给客户端的支付消息码字符串key. */
	private static final String STRING_MSG_CODE = "msg_code";
	/** 返回给客户端的订单支付状态字符串key. */
	private static final String STRING_PAY_STATUS = "3rdpay_status";
	/** 返回给客户端的订单支付价格字符串key. */
	private static final String STRING_PAY_PRICE = "pay_price";
	
	private static final String ORDER_INFO_PAY_METHOD = "payMethod";				//非空，支付点券为 normal，三方支付为3rd
	private static final String ORDER_INFO_SYSTEM_ID = "systemId";				//非空，商户的应用在系统注册时服务器端生成的系统ID，长度为6位	
	private static final String ORDER_INFO_CHANNEL_ID = "channelId";				//非空，商户的商店渠道ID，长度为16位		
	private static final String ORDER_INFO_GAME_TYPE = "gameType";				//可空，商户的应用类型：int类型，0-单机（默认），1-网游		
	private static final String ORDER_INFO_MERCHANT_ID = "merchantId";
	private static final String ORDER_INFO_PRODUCTNAME = "productName";		
	private static final String ORDER_INFO_PRICENOTIFYADDRESS = "priceNotifyAddress";
	private static final String ORDER_INFO_ORDER_DESC = "orderDesc";				//订单的描述，最长128字节,可空
	private static final String ORDER_INFO_APP_ID = "appId";						//商户的应用在系统注册ID，长度为6位
	private static final String ORDER_INFO_APP_NAME = "appName";					//商户的应用名称，长度为40位
	private static final String ORDER_INFO_APP_VER= "appVersion";					//商户的应用版本号，长度为9位
	private static final String ORDER_INFO_PAY_TYPE = "payType";					//可空，商户的应用支付档次：int类型，1-低档，2-中档(默认)，3-高档		
	private static final String ORDER_INFO_ACCOUNT = "appUserAccount";				//商户定义的APP用户账户，长度为40位
	
	
	/**
	 * The IAP that receives every result from mPayHandler.
	 */
	private SK_BaseIAP mIap = null;
	public StartThirdPay(SK_BaseIAP iap)
	{
		mIap = iap;
	}
	
	
	/**
	 * Takes effect only for start calls made after it.
	 */
	public void setAppid_Edit(String appid) 
	{
		appid_Edit = appid;
	}

	/**
	 * 异步接口调用接口在并发操作时，返回结果在处理线程中。
	 * 注意：主线程中不能有阻塞操作，或需要更新界面时
	 * 使用异步接口返回结果，以免阻塞主线程。
	 * */
	private Handler mPayHandler = new Handler()
	{
		//覆盖handleMessage方法，用来返回异步调用接口的结果。
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1000 carries a payment reply; any other message is ignored.
			if (msg.what == 1000){
				
				//将返回值拆分为key/value;
				String retInfo = (String) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				// The reply is split on either '&' or '=', so the tokens alternate between key and
				// value. For example, "msg_code=100&3rdpay_status=102" gives msg_code→100 and
				// 3rdpay_status→102. A value containing '&' or '=' would shift every later pair.
				String[] keyValues = retInfo.split("&|=");
                for (int i=0;i<keyValues.length;i+=2){
                        map.put(keyValues[i], keyValues[i+1]);
                }
              
                //获取返回码
                int msgCode = Integer.parseInt(map.get(STRING_MSG_CODE));
                // Code 100 carries a payment status. Any other msg_code is treated as a failure
                // and reports error_code instead.
                if (msgCode == 100){//交易状态
                        // A status reply without 3rdpay_status reports nothing at all.
                        if (map.get(STRING_PAY_STATUS)!=null){
                        	int status = Integer.parseInt(map.get(STRING_PAY_STATUS));
                        	// pay_price is used only in the success toast, where integer division
                        	// turns 600 into 6.
                        	int price = Integer.parseInt(map.get(STRING_PAY_PRICE));                       	
                        	int errCode=0;
                        	// errCode stays 0 when error_code is missing, so the failure message
                        	// then ends in 0.
                        	if (map.get(STRING_ERROR_CODE)!= null){
                        		errCode = Integer.parseInt(map.get(STRING_ERROR_CODE));
                        	}                      	
                        	
                        	// Statuses 102, 201 and 203 report success; 101, 202 and 204 report
                        	// failure; 200 reports a cancel. Any other status reports nothing.
                        	switch(status){
                        	case 102://支付成功
                        		//购买成功 发送函数 参数(productId:计费点编号)
                        		mIap.buySuccess(Sk_Iap.cur_id);
                        		Toast.makeText(SkGameInterface.getMainActivity(), "付费成功"+price/100+"元", Toast.LENGTH_LONG).show();
                        		break;
                        	case 101://支付失败
                        		//购买失败发送函数,参数(productId:计费点编号, message:失败的消息)
                        		mIap.buyFailed(Sk_Iap.cur_id,"付费失败！原因："+errCode);
                        		Toast.makeText(SkGameInterface.getMainActivity(), "付费失败！原因："+errCode, Toast.LENGTH_LONG).show();
                        		break;
                        	case 200://付费取消
                        		//取消购买发送函数,参数(productId:计费点编号)
                        		mIap.buyCancel(Sk_Iap.cur_id);
                        		Toast.makeText(SkGameInterface.getMainActivity(), "取消支付", Toast.LENGTH_LONG).show();
                        		break;                        	
                        	case 201://提交成功
                        		//同支付成功操作同样处理  相当于普通支付操作
                        		mIap.buySuccess(Sk_Iap.cur_id);
                        		Toast.makeText(SkGameInterface.getMainActivity(), "订单提交成功", Toast.LENGTH_LONG).show();
                        		break;
                        	case 202://提交失败
                        		//同支付失败操作同样处理   相当于普通支付操作
                        		mIap.buyFailed(Sk_Iap.cur_id,"付费失败！原因："+errCode);                               		
                        		Toast.makeText(SkGameInterface.getMainActivity(), "付费失败！原因："+errCode, Toast.LENGTH_LONG).show();
                        		break;
                        	case 203://二次支付成功  金额第二次付费的金额
                        		//同支付成功操作同样处理  相当于普通支付操作
                        		mIap.buySuccess(Sk_Iap.cur_id);
                        		Toast.makeText(SkGameInterface.getMainActivity(), "订单提交成功", Toast.LENGTH_LONG).show();
                        		break;
                        	case 204://二次支付失败 错误码,获取内容: 第二次支付失败错误码。
                        		//同支付失败操作同样处理   相当于普通支付操作
                        		mIap.buyFailed(Sk_Iap.cur_id,"付费失败！原因："+errCode);                         		
                        		Toast.makeText(SkGameInterface.getMainActivity(), "付费失败！原因："+errCode, Toast.LENGTH_LONG).show();
                        		break;	
                        	}                       	
                        }                       
                }else{//返回支付错误信息
                	// On this path error_code must be present and numeric, because it is parsed
                	// without a null check.
                	int errCode = Integer.parseInt(map.get(STRING_ERROR_CODE));
            		mIap.buyFailed(Sk_Iap.cur_id,"付费失败！原因："+errCode);                   		
            		Toast.makeText(SkGameInterface.getMainActivity(), "付费失败！原因："+errCode, Toast.LENGTH_LONG).show();
                }
				
				
			}
			
		}

	};
	
	
	/**
	 * Sends one purchase of payInfo to the third-party SDK. The result arrives later on
	 * mPayHandler, not as a return value.
	 */
	public void start(SkPayInfo payInfo){
		mEpsEntry = EpsEntry.getInstance();// 获取支付sdk服务入口实例

		
		// The merchant ID set on Tools wins. Only when it is null is the ZMMerchantId manifest
		// metadata read.
		String merchantId = Tools.getMerchantId();// 客户端手动设置合作商ID
		if(merchantId == null){
			merchantId = getMerchantId(SkGameInterface.getMainActivity());
		}

		String appId = null;
		if(appid_Edit == null){
			appId = Tools.getAppId(SkGameInterface.getMainActivity());
		}else{
			appId = appid_Edit;
		}
		String paymethod = "3rd"; //三方支付
		// elapsedRealtime counts milliseconds since boot.
		String orderId=SystemClock.elapsedRealtime()+"";//合作商订单id，每次请求都不一样
		String appName = "暗黑遗迹";//合作商应用名称
		String appVersion = "220"; //合作商应用版本号
		String productName = payInfo.getProductName();//合作商网关类型产品名
		String systemId = "YOUR_SYSTEM_ID";//运营商应用ID
		String channelId = "daiji_gamebase";//合作商渠道号（联运方具体渠道号）	
		// This is the raw fee string, for example "6", not multiplied by 100 the way buyProduct
		// does for its order request.
		String  price = payInfo.getFee();
		//支付类型，1为单次付费，默认为1
		String payType = "1";
		String reserved1 = "reserved1";
		String reserved2 = "reserved2";
		String reserved3 = "reserved3";
		
		
		//添加验证信息
		SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
		skyPaySignerInfo.setMerchantPasswd(MerchantPasswd);
		skyPaySignerInfo.setMerchantId(merchantId);
		skyPaySignerInfo.setAppId(appId);
		skyPaySignerInfo.setAppName(appName);
		skyPaySignerInfo.setAppVersion(appVersion);
		skyPaySignerInfo.setPayType(payType);
		skyPaySignerInfo.setPrice(price);
		skyPaySignerInfo.setOrderId(orderId);
		skyPaySignerInfo.setReserved1(reserved1, false);
		skyPaySignerInfo.setReserved2(reserved2, false);
		skyPaySignerInfo.setReserved3(reserved3, true);
		
		
		
		//游戏标签
		String gameType = "0";
		
		//从签名类获取验证信息
		String signOrderInfo = skyPaySignerInfo.getOrderString();
		
		//拼接支付信息
		mOrderInfo = "payMethod="+paymethod+"&"+
				ORDER_INFO_SYSTEM_ID+"="+systemId+"&"+
				ORDER_INFO_CHANNEL_ID+"="+channelId+"&"+
				ORDER_INFO_GAME_TYPE+"="+gameType+"&"+
				ORDER_INFO_PRODUCTNAME+"="+productName+"&"+
				"testEnvironment"+"="+Tools.isTestEnvironment()+
				"&"+signOrderInfo; 
		String orderDesc = "流畅的操作体验，劲爆的超控性能，无与伦比的超级必杀，化身斩妖除魔的英雄，开启你不平凡的游戏人生！！需花费N.NN元。";
		// The description is appended after the signed fields, so it is not part of signOrderInfo.
		mOrderInfo +=  "&"+ORDER_INFO_ORDER_DESC+"="+orderDesc;

	//完成业务处理
		int ret =mEpsEntry.startPay(SkGameInterface.getMainActivity(), mOrderInfo, mPayHandler);
		if (ret == 0 ){
			Toast.makeText(SkGameInterface.getMainActivity(),
					"接口斯凯付费调用成功", Toast.LENGTH_LONG).show();
		}else{
			// On a nonzero ret the toast shows the code together with the full order string.
			Toast.makeText(SkGameInterface.getMainActivity(),
					"调用接口失败"+ret+"000"+mOrderInfo, Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Reads the ZMMerchantId entry from the application's manifest metadata. If the package is not
     * found, the exception is printed and null is returned.
     */
    public String getMerchantId(Context context){
 
        String merchantid=null;
        
    	try {
             ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
             //应用程序信息包含在appInfo中,获取自定义的元数据 
             Object _obj =appInfo.metaData.get("ZMMerchantId");
             merchantid = _obj.toString();    
             } catch (PackageManager.NameNotFoundException e) {
                 e.printStackTrace();
             }
    	Log.i(tag,"getMerchantId from metaData= "+merchantid );
    	return merchantid;
    }	
}
