package com.talvolia.tools.client.utils;

/**  
 * @ClassName: SdkHttpListener  
 * @Description: Http请求回调接口
 */
public interface SdkHttpListener {
	/**
	 * 请求成功返回
	 * @param var 本次请求成功后返回的数据
	 */
	public void onResponse(String var);
	/**
	 * 本次请求用户取消
	 */
	public void onCancelled();
}
