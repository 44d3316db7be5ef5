// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

public class ConsumeParams {
	String mPurchaseToken;

	public static ConsumeParams newBuilder() {
		return new ConsumeParams();
	}

	public ConsumeParams setPurchaseToken(String strPurchaseToken) {
		mPurchaseToken = strPurchaseToken;
		return this;
	}

	public ConsumeParams build() {
		return this;
	}
}
