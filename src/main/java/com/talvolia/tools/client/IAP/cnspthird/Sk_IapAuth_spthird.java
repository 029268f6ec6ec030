/*
 * Loads, by reflection, the auth class named after the "thirdpay" meta value and forwards init,
 * both login forms and loginout to it. If that class can't be found, login is disabled through
 * LoginMgr and init returns early. If instantiation fails, m_third is left unset and the null
 * checks make every forwarded call a no-op.
 */
package com.talvolia.tools.client.IAP.cnspthird;

import android.util.Log;

import com.talvolia.tools.client.IAP.Sk_BaseAuth;
import com.talvolia.tools.client.login.LoginMgr;
import com.talvolia.tools.client.utils.MetaMgr;

public class Sk_IapAuth_spthird extends Sk_BaseAuth
{
	Sk_BaseAuth m_sp;
	/**
	 * Reflected auth instance, null until init builds it; each forwarder checks it before calling.
	 */
	Sk_BaseAuth m_third;

	@Override
	public void init() {
		
		// load the auth class of the configured third-party pay
		{
			String item = "";
			item = MetaMgr.getMeta("thirdpay");
			try {

				// For a meta value "xx" this loads
				// com.talvolia.tools.client.IAP.cnxx.Sk_IapAuth_xx.
				Class<?> sp = Class.forName("com.talvolia.tools.client.IAP.cn" + item + ".Sk_IapAuth_" + item);
				Log.e("", "init Sk_IapAuth_spthird item " + (sp!=null));
				// newInstance needs an accessible no-argument constructor on the loaded class;
				// otherwise it throws one of the two exceptions caught below, and init still
				// reaches the null-checked call.
				m_third = (Sk_BaseAuth)sp.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				// A missing class turns login off and returns before the init call at the end, so
				// m_third stays unset.
				LoginMgr.enable(false);
				return ;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		Log.e("", "init Sk_IapAuth_spthird ");
		
		if(m_third != null) m_third.init();
	}
	
	@Override
	public void login() {
		Log.e("", "login Sk_IapAuth_spthird ");
		if(m_third != null) m_third.login();
	}
	   
	@Override
	public void login(String info) {
		Log.e("", "login Sk_IapAuth_spthird ");
		if(m_third != null) m_third.login(info);
	}
	
	@Override
	public void loginout() {
		if(m_third != null) m_third.loginout();
	}
}
