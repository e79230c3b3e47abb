/*
 * Stand-in: the payment service (billing) that a wallet recharge is paid through, which is not rebuilt here.
 * It takes no money and answers unpaid, unless a test's own call to setPaid(true) has set it paid.
 * Nothing in the app sets it paid.
 */
package com.payment;

public class PaymentService {
	private static boolean paid;

	/** Asks the user to pay amount; answers whether it was paid. */
	public static boolean pay(String amount) {
		return paid;
	}

	/** For tests only: whether the payments that follow are answered paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}
}
