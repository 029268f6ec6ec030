package com.talvolia.tools.client;

/**
 * Base of the SDK managers: an enable switch and the activity lifecycle hooks.
 */
public abstract class SKManager {
	boolean m_bEnable = true;

	public boolean isEnable() {
		return m_bEnable;
	}

	public void disable(boolean bDisable) {
		m_bEnable = !bDisable;
	}

	public abstract void onResume();

	public abstract void onPause();
}
