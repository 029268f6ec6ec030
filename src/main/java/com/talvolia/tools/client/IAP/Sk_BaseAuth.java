/*
 * Base for authentication handlers that are attached to an IAP channel and expose init, login and
 * logout hooks.
 */
package com.talvolia.tools.client.IAP;

public abstract class Sk_BaseAuth {
	protected SK_BaseIAP m_iap;

	public abstract void init();

	public abstract void login(String msisdn);
	public abstract void login();
	public abstract void loginout();
	/**
	 * 设置所属哪个IAP
	 * 
	 * @param item
	 */
	public void setAttatchIapItem(SK_BaseIAP item) {
		// The link back to the owning channel that subclasses can use.
		m_iap = item;
	}

}
