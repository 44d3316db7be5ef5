/*
 * Wraps a Play Billing client for one-off in-app products. A purchase starts in Buy, which
 * connects if needed; Buy1 then looks up the product details, and Buy2 launches the purchase
 * screen, whose outcome comes back through m_PurchasesUpdatedListener. SchOldProduct follows the
 * same connect-then-continue pattern to query purchases the account already owns. Both paths
 * report to MainActivity through SetCommandType and SetSDKDingDanCode. Init must run first, since
 * it builds m_BillingClient and stores the Activity that Buy2 launches from, and m_bConnected and
 * the single m_StateListener are shared by both paths.
 */
package www.xdsw.Aoe;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class MyBilling {
    int		m_ReConnectCount;
    /**
     * Holds the product asked for by the latest Buy, because when a connection is needed the
     * purchase continues inside onBillingSetupFinished, which has no argument for it.
     */
    String  m_ProductId;
    Handler m_Handler;
    Runnable m_RetryConnectRunnable;    
    public Activity mContext = null;
    BillingClient m_BillingClient;
    ProductDetails m_Product;
   
    /**
     * Receives the outcome of every billing flow launched by Buy2. Only the first purchase in the
     * list is forwarded, as its raw JSON, after SetCommandType(1). A user cancel reports -1, any
     * other non-OK code reports -4, and an OK result with a null list reports nothing.
     */
    PurchasesUpdatedListener m_PurchasesUpdatedListener = new PurchasesUpdatedListener(){
    	@Override
    	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    		int responseCode = billingResult.getResponseCode();
            switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
            	if (purchases == null) {
            		
            	}
            	else {
	            	MainActivity.SetCommandType(1);
	            	String credentials = purchases.get(0).getOriginalJson();
	            	MainActivity.SetSDKDingDanCode(credentials);
            	}
            	break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
            	MainActivity.SetCommandType(-1);
            	break;
            default:
            	MainActivity.SetCommandType(-4);
            	break;
            }
    	}
    };
    
    /**
     * Must be called before Buy or SchOldProduct. It builds the client with the purchase listener
     * attached, so results of launchBillingFlow arrive there, and it allows pending purchases.
     */
    public void Init(Activity pContext) {
    	mContext = pContext;
    	m_ReConnectCount = 0;
    	m_BillingClient = BillingClient.newBuilder(pContext)
                .setListener(m_PurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }
    
    /**
     * Set by a successful setup callback and cleared on disconnect; while it is true, Buy and
     * SchOldProduct skip startConnection and continue directly.
     */
    boolean m_bConnected=false;
   
    /**
     * Stores productId first because, when not connected, the purchase resumes later in the setup
     * callback, which reads m_ProductId rather than this argument.
     */
    public void Buy(String productId) {
    	m_ProductId = productId; 
    	Log.d("buy_xumin","buy_xumin_"+1);
    	if (!m_bConnected) {
    		// The listener is created once and shared with SchOldProduct, so whichever of the two
    		// methods creates it first fixes which continuation, Buy1 or SchOldProduct1, runs
    		// after every later successful connection.
    		if (m_StateListener == null) {
    			m_StateListener = new BillingClientStateListener(){
    				@Override
    			    public void onBillingSetupFinished(BillingResult billingResult) {
    			        // A non-OK setup result leaves m_bConnected false and reports nothing, so
    			        // the next Buy call tries to connect again.
    			        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
    			            // The BillingClient is ready. You can query purchases here.
    			        	m_bConnected = true;
    			        	Log.d("buy_xumin","buy_xumin_"+2);
    			        	Buy1(m_ProductId);
    			        }
    			    }
    			    @Override
    			    public void onBillingServiceDisconnected() {
    			        // Try to restart the connection on the next request to
    			        // Google Play by calling the startConnection() method.
    			    	m_bConnected = false;
    			    }
    			    
    			};
    		}
            m_BillingClient.startConnection(m_StateListener);
    	}
    	else {
    		Buy1(m_ProductId);
    	}
    }
    
    
    
    /**
     * Asks Play for the details of one INAPP product; the answer arrives asynchronously, and a
     * purchase screen can only be built from those details.
     */
    public void Buy1(String productId) {
  
		ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        m_BillingClient.queryProductDetailsAsync(
        		queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                    	// Only the list size decides the branch, not the result code: the first
                    	// entry goes on to Buy2, and an empty list reports -3.
                    	if (productDetailsList.size() > 0) {
                    		
                    		Log.d("buy_xumin","buy_xumin_"+3);
                    		Buy2(productDetailsList.get(0));
                    	} else {
                    		MainActivity.SetCommandType(-3);
                    		Log.d("buy_xumin","buy_xumin_"+4);
                    	}
                    }
                }
            );
    }
    
    /**
     * Wraps the details in one-item flow parameters and launches the purchase screen on the
     * Activity stored by Init; the outcome is delivered to m_PurchasesUpdatedListener, not
     * returned here.
     */
    public void Buy2(ProductDetails pProduct) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
            ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(pProduct)
                    .build()
            );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();

        // Launch the billing flow
        Log.d("buy_xumin","buy_xumin_"+5);
        m_BillingClient.launchBillingFlow(mContext, billingFlowParams);
    }
    
    public void GetProductPrice() {
    }

    /**
     * Consumes a purchase by its token so the same INAPP product can be bought again.
     */
    public void handlePurchase(Purchase purchase) {
    	ConsumeParams consumeParams =
    	        ConsumeParams.newBuilder()
    	            .setPurchaseToken(purchase.getPurchaseToken())
    	            .build();

    	ConsumeResponseListener listener = new ConsumeResponseListener() {
    	    @Override
    	    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    	    	billingResult.getResponseCode();
    	    }
    	};

    	m_BillingClient.consumeAsync(consumeParams, listener);
    }
    
    BillingClientStateListener m_StateListener;
    /**
     * Uses the same connect-then-continue logic as Buy, but the follow-up is SchOldProduct1, which
     * queries purchases already owned.
     */
    public void SchOldProduct() {
    	if (!m_bConnected) {
    		if (m_StateListener == null) {
    			m_StateListener = new BillingClientStateListener(){
    				@Override
    			    public void onBillingSetupFinished(BillingResult billingResult) {
    			        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
    			            // The BillingClient is ready. You can query purchases here.
    			        	m_bConnected = true;
    			        	SchOldProduct1();
    			        }
    			    }
    			    @Override
    			    public void onBillingServiceDisconnected() {
    			        // Try to restart the connection on the next request to
    			        // Google Play by calling the startConnection() method.
    			    	m_bConnected = false;
    			    }
    			    
    			};
    		}
            m_BillingClient.startConnection(m_StateListener);
    	}
    	else {
    		SchOldProduct1();
    	}
    }

    /**
     * Reports the first owned INAPP purchase the same way a new purchase is reported, with
     * SetCommandType(1) and its JSON. A failed query, a null list or an empty list reports
     * nothing.
     */
    public void SchOldProduct1() {
    	PurchasesResponseListener purchasesResponseListener =
    		    new PurchasesResponseListener() {
    				@Override
    			    public void onQueryPurchasesResponse( BillingResult billingResult, List<Purchase> purchases) {
    			    	if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
    			    		if (purchases != null && purchases.size() > 0) {
    			    			MainActivity.SetCommandType(1);
    			    			String credentials = purchases.get(0).getOriginalJson();
    			            	MainActivity.SetSDKDingDanCode(credentials);
    			    		}
    			    	}
    			    }
    			};

		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
    		.setProductType(BillingClient.ProductType.INAPP)
    		.build();

    	m_BillingClient.queryPurchasesAsync(queryPurchasesParams,
    			purchasesResponseListener);
	}

}
