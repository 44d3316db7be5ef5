// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

public class ProductDetails {
	String mProductId;

	ProductDetails(String strProductId) {
		mProductId = strProductId;
	}
}
