// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

public class Purchase {
	String mProductId;
	String mPurchaseToken;

	Purchase(String strProductId, String strPurchaseToken) {
		mProductId = strProductId;
		mPurchaseToken = strPurchaseToken;
	}

	public String getOriginalJson() {
		return "{\"productId\":\"" + mProductId + "\",\"purchaseToken\":\"" + mPurchaseToken + "\"}";
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}
}
