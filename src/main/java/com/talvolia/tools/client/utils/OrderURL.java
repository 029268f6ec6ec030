/*
 * Base URLs for the order server: one live, one test.
 */
package com.talvolia.tools.client.utils;

public interface OrderURL {
	String Live_OrderUrl = "http://gameservice.example:8000";// 正式
	String DEV_OrderUrl = "http://charge.example:10206";// 测试
}
