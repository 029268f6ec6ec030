/*
 * Callback pair for order requests: a string map on success, nothing on failure.
 */
package com.talvolia.tools.client.utils;

import java.util.Map;

public interface ResultListener {
	
	public void onSuccess(Map<String, String> result);
	
	public void onFail();
	
}
