// Stand-in for the store billing client: it answers as an unpaid user would. Setup succeeds, the
// inventory holds no purchase and a purchase flow fails. Only a test calling setPurchasedSkuForTest
// can make it report a purchase. Every answer is posted on the main thread.
package br.com.dalvelio.hiphopbeatz.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BillingHelper {

	public interface BillingSetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onInventoryLoaded(BillingResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	private static volatile String purchasedSkuForTest;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	public BillingHelper(Context context, String key) {
	}

	/**
	 * Test hook: the sku the store reports as bought, or null (the default) for an unpaid user.
	 * It is static, so a test that sets it should set it back to null when done.
	 */
	public static void setPurchasedSkuForTest(String sku) {
		purchasedSkuForTest = sku;
	}

	public void startSetup(final BillingSetupListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onSetupFinished(new BillingResult(true));
			}
		});
	}

	public void queryInventoryAsync(final InventoryListener listener) {
		final Inventory inventory = new Inventory(purchasedSkuForTest);
		post(new Runnable() {
			public void run() {
				listener.onInventoryLoaded(new BillingResult(true), inventory);
			}
		});
	}

	/**
	 * Succeeds only for the sku set by the test hook; otherwise the listener gets a failing result
	 * and a null purchase.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final PurchaseListener listener, String payload) {
		final boolean bought = sku != null && sku.equals(purchasedSkuForTest);
		post(new Runnable() {
			public void run() {
				if (bought)
					listener.onPurchaseFinished(new BillingResult(true), new Purchase(sku));
				else
					listener.onPurchaseFinished(new BillingResult(false), null);
			}
		});
	}

	/**
	 * No activity result belongs to this client.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Answers not yet delivered are dropped.
	 */
	public void dispose() {
		disposed = true;
		mainHandler.removeCallbacksAndMessages(null);
	}

	private void post(final Runnable answer) {
		if (disposed)
			return;
		mainHandler.post(new Runnable() {
			public void run() {
				if (!disposed)
					answer.run();
			}
		});
	}

}
