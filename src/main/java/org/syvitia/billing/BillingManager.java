package org.syvitia.billing;

import android.app.Activity;

import com.android.vending.billing.StoreBilling;

import org.syvitia.hero.HeroStaticHelp;

/**
 * Buys an item from the store, with the user id as payload; a paid purchase counts only once the
 * verify server (HeroStaticHelp.verifyPayment) accepts it.
 */
public class BillingManager {

	public interface PurchaseListener {
		public void onPurchaseOK();
		public void onPurchaseFail(int errno);
	}

	private static BillingManager s_instance = null;
	private String mUserId;

	public static BillingManager getInstance() {
		if (s_instance == null) {
			s_instance = new BillingManager();
		}
		return s_instance;
	}

	public void init(Activity activity, String userId) {
		mUserId = userId;
	}

	/**
	 * An unpaid answer fails with the store's code at once; a paid one is verified on a worker
	 * thread, as verifyPayment blocks: code 0 succeeds, any other code fails with that code.
	 */
	public void purchase(Activity activity, String itemId, final PurchaseListener listener) {
		final StoreBilling.Answer answer = StoreBilling.buy(activity, itemId, mUserId);
		if (answer.code != StoreBilling.RESULT_OK) {
			listener.onPurchaseFail(answer.code);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = HeroStaticHelp.verifyPayment(answer.purchaseData, answer.signature);
				if (code == 0) {
					listener.onPurchaseOK();
				} else {
					listener.onPurchaseFail(code);
				}
			}
		}).start();
	}
}
