// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
	List<Product> mProductList;

	public static QueryProductDetailsParams newBuilder() {
		return new QueryProductDetailsParams();
	}

	public QueryProductDetailsParams setProductList(List<Product> lProductList) {
		mProductList = lProductList;
		return this;
	}

	public QueryProductDetailsParams build() {
		return this;
	}

	public static class Product {
		String mProductId;

		public static Product newBuilder() {
			return new Product();
		}

		public Product setProductId(String strProductId) {
			mProductId = strProductId;
			return this;
		}

		/**
		 * The type is ignored here; the real library keeps it for the lookup.
		 */
		public Product setProductType(String strProductType) {
			return this;
		}

		public Product build() {
			return this;
		}
	}
}
