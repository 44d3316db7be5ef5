/*
 * Checks what MyBilling reports through MainActivity's static fields when it runs against the stub
 * BillingClient. Each test builds MainActivity, whose onCreate creates mBilling, and Clear zeroes
 * the fields so each assertion sees only what the following call wrote.
 */
package www.xdsw.Aoe;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MyBilling mBilling;

	@Before
	public void Start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		mBilling = MainActivity.mBilling;
		Clear();
	}

	@After
	public void Unpay() {
		// Restores the stub's static answer so a paid setting does not carry over into the next
		// test.
		BillingClient.mTestFlowAnswer = BillingClient.BillingResponseCode.USER_CANCELED;
	}

	void Clear() {
		MainActivity.mCommandType = 0;
		MainActivity.mSDKDingDanCode = null;
	}

	@Test
	public void UnpaidBuyIsCancelled() {
		mBilling.Buy("gold");
		assertEquals(-1, MainActivity.mCommandType);
		assertNull(MainActivity.mSDKDingDanCode);
	}

	@Test
	public void PaidBuyIsReportedUntilConsumed() {
		BillingClient.mTestFlowAnswer = BillingClient.BillingResponseCode.OK;
		mBilling.Buy("gold");
		assertEquals(1, MainActivity.mCommandType);
		String strOrder = MainActivity.mSDKDingDanCode;
		assertTrue(strOrder, strOrder.contains("\"productId\":\"gold\""));

		Clear();
		mBilling.SchOldProduct();
		assertEquals(1, MainActivity.mCommandType);
		assertEquals(strOrder, MainActivity.mSDKDingDanCode);

		Purchase[] lOwned = new Purchase[1];
		// The stub answers synchronously, so lOwned[0] is filled when the call returns; a
		// one-element array is used because a lambda cannot assign a local.
		mBilling.m_BillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().build(), (r, l) -> lOwned[0] = l.get(0));
		mBilling.handlePurchase(lOwned[0]);
		Clear();
		mBilling.SchOldProduct();
		assertEquals(0, MainActivity.mCommandType);
		assertNull(MainActivity.mSDKDingDanCode);
	}

	@Test
	public void OtherStoreErrorGivesMinusFour() {
		BillingClient.mTestFlowAnswer = BillingClient.BillingResponseCode.ERROR;
		mBilling.Buy("gold");
		assertEquals(-4, MainActivity.mCommandType);
	}
}
