/*
 * Implements every Sk_BaseAuth hook as an empty method, so calls through it do nothing.
 */
package com.talvolia.tools.client.IAP;

public class SK_GenAuth extends Sk_BaseAuth {
	@Override
	public void init() {

	}

	@Override
	public void login(String msisdn) {
	
	}

	@Override
	public void login() {
	
	}
	
	@Override
	public void loginout() {
	
	}
}
