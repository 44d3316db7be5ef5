// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
	List<ProductDetailsParams> mProductDetailsParamsList;

	/**
	 * The builder is the params object itself, unlike the library's separate Builder class.
	 */
	public static BillingFlowParams newBuilder() {
		return new BillingFlowParams();
	}

	public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> lList) {
		mProductDetailsParamsList = lList;
		return this;
	}

	public BillingFlowParams build() {
		return this;
	}

	public static class ProductDetailsParams {
		ProductDetails mProductDetails;

		public static ProductDetailsParams newBuilder() {
			return new ProductDetailsParams();
		}

		public ProductDetailsParams setProductDetails(ProductDetails pProductDetails) {
			mProductDetails = pProductDetails;
			return this;
		}

		public ProductDetailsParams build() {
			return this;
		}
	}
}
