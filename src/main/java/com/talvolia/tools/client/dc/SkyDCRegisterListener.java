package com.talvolia.tools.client.dc;

/**
 * Receives the sale events and their items that SkyDCManager downloads.
 */
public interface SkyDCRegisterListener {
	public void registerSaleEvent(String strEventName, long nBeginTime, long nEndTime, String strEventDesc);

	public void registerSaleItems(String strEventName, String itemData);
}
