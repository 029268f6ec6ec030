package com.talvolia.tools.client.IAP;

/**
 * Channel that does nothing; used when no channel class can be loaded.
 */
public class SK_GenIap extends SK_BaseIAP {
	@Override
	public void buyProduct(String sProductId, boolean bUseSMS) {

	}

	@Override
	public void init() {

	}

	@Override
	public void uninit() {

	}

	@Override
	public void exitGame() {

	}

	@Override
	public void moreGame() {

	}
}
