/*
 * Holds one product as Configure.RegisterInfo passes it in, with every field set by the
 * constructor. Only the id, name, fee and description have getters, so the carrier pay codes are
 * read through the package-private fields.
 */
package com.talvolia.tools.client.IAP;

/**
 * One product: its id, name, fee and description, and its pay codes on each carrier.
 */
public class SkPayInfo {
	String productId;
	String productName;
	/**
	 * Kept as the string the game registered; it is not parsed here.
	 */
	String fee;
	String desc;
	String paycodeCM;
	String paycodeCT;
	String paycodeCU;
	String paycodeOther;

	public SkPayInfo(String productId, String productName, String fee, String desc,
			String paycodeCM, String paycodeCT, String paycodeCU, String paycodeOther) {
		this.productId = productId;
		this.productName = productName;
		this.fee = fee;
		this.desc = desc;
		this.paycodeCM = paycodeCM;
		this.paycodeCT = paycodeCT;
		this.paycodeCU = paycodeCU;
		this.paycodeOther = paycodeOther;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getFee() {
		return fee;
	}

	public String getDesc() {
		return desc;
	}
}
