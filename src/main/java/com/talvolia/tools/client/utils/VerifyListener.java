/*
 * Receives VarifyTimer's per-tick verify requests and final per-order failures.
 */
package com.talvolia.tools.client.utils;

public interface VerifyListener {
	//指定订单需要验证时，返回该订单号，但返回次数及间隔时间由timer来决定
	void VerifyTask(String order);

	//当验证失败时，返回订单号
	void onVerifyFail(String order);
}
