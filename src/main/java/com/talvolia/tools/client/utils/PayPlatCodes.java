package com.talvolia.tools.client.utils;

public interface PayPlatCodes {
	/**
	 * CmccClient(中国移动) : cmcc_obvovo 
	 * CtccClient(中国电信) : ctcc_ayx 
	 * CuccClient（中国联通）: cucc_wo 
	 * AlipayClient（支付宝）: alipay 
	 * Wechat（微信）：wechat 
	 * 咪咕（cmcc_obvovo）_tencent：腾讯
	 * _baidu：百度 
	 * _uc：九游 
	 * _meizu：魅族
	 * _anzhi安智
	 * _wandoujia豌豆荚
	 * _huawei：华为
	 * _coolpad：酷派
	 * _lenovo：联想
	 * _qihu360:qihu360 360手机
	 * _gionee:gionee 金立
	 * _oppo:oppo
	 * _xiaomi:xiaomi 小米
	 * _s4399:4399
	 * _downjoy:downjoy 当乐
	 * _yingyonghui:yingyonghui 应用汇
	 * _youku:youku 优酷
     * _vivo:vivo
     * _tencent:腾讯
	 */
	
	// 三个大运营商
	String cm = "cmcc_obvovo";
	String ct = "ctcc_ayx";
	String cu = "cucc_wo";
	
	// 三个大平台
	String alipay = "alipay";
	String wechat = "wechat";
	String tencent = "tencent";
	//九游
	String uc = "uc";
	//应用汇
	String yingyonghui = "yingyonghui";
	//当乐
	String downjoy = "downjoy";
	//小米
	String xiaomi = "xiaomi";
	//金立
	String gionee = "gionee";
	//联想
	String lenovo = "lenovo";
	//酷派
	String coolpad = "coolpad";
	//华为
	String huawei = "huawei";
	//OPPO
	String oppo = "oppo";
	//豌豆荚
	String wandoujia = "wandoujia";
	//安智
	String anzhi = "anzhi";
	//优酷
	String youku = "youku";
	//vivo
	String vivo = "vivo";
	// 百度
	String baidu = "baidu";
	// 魅族
	String meizu = "meizu";
	// 4399
	String s4399 = "4399";
	// 360
	String qihu360 = "qihu360";
	
	
}
