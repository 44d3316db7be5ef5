// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

public class BillingResult {
	int mResponseCode;

	BillingResult(int nResponseCode) {
		mResponseCode = nResponseCode;
	}

	public int getResponseCode() {
		return mResponseCode;
	}
}
