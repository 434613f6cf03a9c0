// Stand-in for the WeChat Pay and Alipay services (billing): every payment answers unpaid unless a test sets paid.
package com.evtelin.yotaapp.pay;

public class PayService {

	/** Told of a payment, as the real services notify the shop's backend. */
	public interface Merchant {
		void paid(String paymethod, String orderNo);
	}

	private static boolean paid = false;
	private static Merchant merchant;

	/** Only a test's own call sets paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void setMerchant(Merchant shop) {
		merchant = shop;
	}

	/** Pays the order; true when paid. */
	public static boolean pay(String paymethod, String orderNo) {
		if (!paid) return false;
		// Told at once, inside pay; the real services notify the backend's URL separately.
		if (merchant != null) merchant.paid(paymethod, orderNo);
		return true;
	}
}
