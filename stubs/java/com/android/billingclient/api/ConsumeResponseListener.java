// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
