// Stand-in for the Play Billing library, a billing service not rebuilt here.
package com.android.billingclient.api;

// It answers at once on the caller's thread. The store's owned purchases are kept for the process.
import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	// what launchBillingFlow answers: unpaid unless a test itself sets it (OK pays)
	public static int mTestFlowAnswer = BillingResponseCode.USER_CANCELED;
	static final List<Purchase> mOwned = new ArrayList<Purchase>();
	static int mTokenCount;
	PurchasesUpdatedListener mListener;

	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int ERROR = 6;
		int ITEM_NOT_OWNED = 8;
	}

	public interface ProductType {
		String INAPP = "inapp";
	}

	// its builder is the client itself
	public static BillingClient newBuilder(Context pContext) {
		return new BillingClient();
	}

	public BillingClient setListener(PurchasesUpdatedListener pListener) {
		mListener = pListener;
		return this;
	}

	public BillingClient enablePendingPurchases() {
		return this;
	}

	public BillingClient build() {
		return this;
	}

	public void startConnection(BillingClientStateListener pListener) {
		pListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams pParams, ProductDetailsResponseListener pListener) {
		List<ProductDetails> lDetails = new ArrayList<ProductDetails>();
		// Here every requested id gets a ProductDetails, while Play returns details only for
		// products set up in the store.
		for (QueryProductDetailsParams.Product lProduct : pParams.mProductList) {
			lDetails.add(new ProductDetails(lProduct.mProductId));
		}
		pListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), lDetails);
	}

	/**
	 * Here the returned result is the purchase outcome; the real call returns only whether the
	 * flow opened and reports the outcome later.
	 */
	public BillingResult launchBillingFlow(Activity pActivity, BillingFlowParams pParams) {
		BillingResult lResult = new BillingResult(mTestFlowAnswer);
		List<Purchase> lPurchases = null;
		if (mTestFlowAnswer == BillingResponseCode.OK) {
			String strProductId = pParams.mProductDetailsParamsList.get(0).mProductDetails.mProductId;
			Purchase lPurchase = new Purchase(strProductId, "token" + (++mTokenCount));
			mOwned.add(lPurchase);
			lPurchases = new ArrayList<Purchase>();
			lPurchases.add(lPurchase);
		}
		mListener.onPurchasesUpdated(lResult, lPurchases);
		return lResult;
	}

	public void consumeAsync(ConsumeParams pParams, ConsumeResponseListener pListener) {
		int nCode = BillingResponseCode.ITEM_NOT_OWNED;
		for (Purchase lPurchase : mOwned) {
			if (lPurchase.mPurchaseToken.equals(pParams.mPurchaseToken)) {
				mOwned.remove(lPurchase);
				nCode = BillingResponseCode.OK;
				break;
			}
		}
		pListener.onConsumeResponse(new BillingResult(nCode), pParams.mPurchaseToken);
	}

	public void queryPurchasesAsync(QueryPurchasesParams pParams, PurchasesResponseListener pListener) {
		pListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>(mOwned));
	}
}
