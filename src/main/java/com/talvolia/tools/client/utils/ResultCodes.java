package com.talvolia.tools.client.utils;

public interface ResultCodes {
	String SUCCESS = "0";// 操作成功

	String FAIL = "9999";// 操作失败
	String FAIL_PARSE_REQ_FAIL = "9000";// 解析请求参数失败
	String FAIL_PARAM_INVALID = "9002";// 请求参数不合法
	String FAIL_USER_CONCURRENCY_CONTROL = "9003";// 用户并发控制
	
	String FAIL_ORDER_NOT_EXIST = "11000";//订单不存在
	String FAIL_ORDER_NOT_PAID = "11001";//订单未支付
	String FAIL_ORDER_ALREADY_PAID = "11002";//订单已支付
	String FAIL_ORDER_ALREADY_DELIVERED = "11003";//订单已发货
	String FAIL_ORDER_FIAL = "11004";//订单失败
	String FAIL_REQ_SIGN_FAIL = "12000";//请求签名认证失败

}
