/*
 * Shows or hides the banner ad depending on whether the "remove_ads" product is owned. The
 * constructor keeps the view, context and activity, then starts billing setup. If SettingsStore's
 * saved flag is already set, it hides the banner at once. After setup succeeds, an inventory query
 * brings the flag and banner in line with the store's record, in either direction. buyRemoveAds
 * runs the purchase flow and, on success, sets the flag and hides the banner. dispose releases the
 * billing helper and clears the field.
 */
package br.com.dalvelio.hiphopbeatz;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import br.com.dalvelio.hiphopbeatz.billing.BillingHelper;
import br.com.dalvelio.hiphopbeatz.billing.BillingResult;
import br.com.dalvelio.hiphopbeatz.billing.Inventory;
import br.com.dalvelio.hiphopbeatz.billing.Purchase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.anddev.andengine.entity.sprite.Sprite;

public class AdsManager {

	private Activity activity;
	private Context context;
	private AdView adView;
	
	private BillingHelper billingHelper;

	/**
	 * Any exception is swallowed, so construction never throws; an early failure leaves the banner
	 * in its layout state.
	 */
	public AdsManager(Context acontext, Activity aactivity, AdView adview, Sprite engine) {
		try {
			adView = adview;
			context = acontext;
			activity = aactivity;
			
			setupBilling();
			
			// Hides the banner before the asynchronous inventory check returns, so a user who
			// already paid sees no ad at startup.
			if(SettingsStore.getRkAdl()) {
				
				setAdVisible(false);
				
			}
			
		} catch (Exception exc) {
		}
	}
	
	private void setupBilling() {
		
		try {
			
			String key = context.getResources().getString(R.string.public_key);
			
			billingHelper = new BillingHelper(context, key);
			// Setup finishes asynchronously; inventory is queried only on success, and a failed
			// setup leaves the saved flag as it was.
			billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
				public void onSetupFinished(BillingResult result) {
					if (result.isSuccess()) {
						checkInventory();
					} 
				}
			});
			
		} catch (Exception exc) {
		}
		
	}
	
	/**
	 * true shows and enables the view and requests a new ad on each call; false only hides and
	 * disables it, with no request.
	 */
	public void setAdVisible(boolean poster) {
		if (poster) {
			adView.setVisibility(AdView.VISIBLE);
			adView.setEnabled(true);
			
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);

		} else {
			adView.setVisibility(AdView.INVISIBLE);
			adView.setEnabled(false);

		}
	}
	
	public BillingHelper getBillingHelper() {
		return billingHelper;
	}
	
	public void dispose() {
		
		try {
			if (billingHelper != null) {
				billingHelper.dispose();
			}
			
			billingHelper = null;
		} catch (Exception exc) {
		}
		
	}
	
	public void buyRemoveAds() {
		
		BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
			
			public void onPurchaseFinished(BillingResult result, Purchase purchase) {
				
				// A failed purchase changes nothing; otherwise only the remove_ads SKU sets the
				// flag.
				if (result.isFailure()) {
				} else if (purchase.getSku().equals("remove_ads")) {
					SettingsStore.setRkAdl(true);
					setAdVisible(false);
				}
				
			}
			
		};
		
		try {
			// 10001 is the request code passed to the flow; any exception, including a null helper
			// after dispose, shows the billing error toast.
			billingHelper.launchPurchaseFlow(activity, "remove_ads", 10001, purchaseListener, "");
		} catch (Exception exc) {
			Toast.makeText(context, R.string.billing_error, Toast.LENGTH_LONG).show();
		}
		
	}
	
	private void checkInventory() {
		
		BillingHelper.InventoryListener mInventoryListener = new BillingHelper.InventoryListener() {
			
			public void onInventoryLoaded(BillingResult result, Inventory inventory) {
				
				if (result.isFailure()) {
				} else {
					
					// The store's record wins: the flag and banner change only when they disagree
					// with it, so a purchase no longer listed brings the ads back.
					if (inventory.hasPurchase("remove_ads")) {
						if(!SettingsStore.getRkAdl()) {
							SettingsStore.setRkAdl(true);
							setAdVisible(false);
						}
					} else {
						if(SettingsStore.getRkAdl()) {
							SettingsStore.setRkAdl(false);
							setAdVisible(true);
						}
					}
					
				}
				
			}
			
		};
		
		try {
			billingHelper.queryInventoryAsync(mInventoryListener);
		} catch (Exception exc) {
		}
		
	}
	
}
