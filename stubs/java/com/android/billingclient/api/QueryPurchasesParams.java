// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

public class QueryPurchasesParams {
	public static QueryPurchasesParams newBuilder() {
		return new QueryPurchasesParams();
	}

	public QueryPurchasesParams setProductType(String strProductType) {
		return this;
	}

	public QueryPurchasesParams build() {
		return this;
	}
}
