/*
 * Tests the wallet screens against the test server: the balance, adding, changing and masking a
 * bank card, withdrawals and recharges with their record lists, and input checks. It also checks
 * that card numbers and the holder's name stay out of standard output. Before each test seedUser
 * inserts a fresh user with balance 100 and signs in as that user. After each test PaymentService
 * is set back to unpaid, so a paid setting never carries into the next test. Navigation is
 * followed by passing what next reports for the expected page to start.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.ds.AppTest;
import com.ds.myecar.R;
import com.payment.PaymentService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTest {
	/**
	 * Counts seeded users across this class so each phone differs: the first ends in 1000, the
	 * next in 1001.
	 */
	private static int users;
	/**
	 * Tests check manry on this map after a withdrawal, so they rely on the server updating the
	 * inserted row in place.
	 */
	private Map<String, String> user;
	private String uid;

	@Before
	public void seedUser() {
		user = server.insert("users", "phone", "1393000" + (1000 + users++), "pwd", "1", "name", "李四",
				"manry", "100");
		uid = user.get("id");
		signIn(uid);
	}

	@After
	public void unpay() {
		PaymentService.setPaid(false);
	}

	private void addCard(String number) {
		// A card row holds the uid, holder name, number and bank name.
		server.insert("banks", "uid", uid, "bank_user_name", "李四", "bank_num", number, "bank_name", "工商银行");
	}

	private static String shown(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps view id and answers the message of the dialog that this tap shows. */
	private static String tapForDialog(Activity activity, int id) {
		// Counts dialogs before the tap, so the wait ends only on a dialog this tap showed, not
		// one left from an earlier tap in the same loop.
		int before = ShadowDialog.getShownDialogs().size();
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowDialog.getShownDialogs().size() > before);
		return dialogMessage();
	}

	@Test
	public void walletShowsTheBalanceAndItsRowsOpenTheirScreens() {
		Personal_qianbao wallet = start(Personal_qianbao.class);
		waitFor(() -> shown(wallet, R.id.money).equals("100"));
		assertSentOverTls("user/info");
		// rows and screens are parallel: each row id must start the screen at the same index.
		int[] rows = { R.id.money_index, R.id.monry_chong, R.id.mingxi, R.id.zhuanmingxi };
		Class<?>[] screens = { monry_index.class, monry_chong.class, detailed_Page.class, zhuandetailed_Page.class };
		for (int i = 0; i < rows.length; i++) {
			wallet.findViewById(rows[i]).performClick();
			next(wallet, screens[i]);
		}
	}

	@Test
	public void transferAsksForACardUntilThereIsOne() {
		Personal_qianbao wallet = start(Personal_qianbao.class);
		// Without a card, transfer asks to add one and the positive button opens the add-card
		// page. Once a card row exists, a new wallet goes straight to the transfer screen.
		assertEquals("您还未添加银行卡，是否前往添加?", tapForDialog(wallet, R.id.relazhuan));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(wallet, monry_add_car.class);

		addCard("6222020200112233");
		Personal_qianbao withCard = start(Personal_qianbao.class);
		withCard.findViewById(R.id.relazhuan).performClick();
		next(withCard, monry_zhuan.class);
		assertSentOverTls("user/bank");
	}

	@Test
	public void aCardIsAddedAndShownMasked() {
		monry_index index = start(monry_index.class);
		// With no card the number shows only as ****, and the change row asks for a card to be
		// added.
		waitFor(() -> shown(index, R.id.car_id).equals("****"));
		assertEquals("请添加银行卡", tapForDialog(index, R.id.money_gai));
		index.findViewById(R.id.add_car_set).performClick();

		monry_add_car add = start(monry_add_car.class, next(index, monry_add_car.class));
		type(add, R.id.money_name, "李四");
		type(add, R.id.money_card, "6222020200112233");
		type(add, R.id.money_yh, "工商银行");
		add.findViewById(R.id.money_car_add).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertSentOverTls("user/bankinsert");

		monry_index shownIndex = start(monry_index.class, next(add, monry_index.class));
		// Only the last four digits follow the stars: 6222020200112233 is shown as ****2233.
		waitFor(() -> shown(shownIndex, R.id.car_id).equals("****2233"));
		assertEquals("工商银行", shown(shownIndex, R.id.car_name));
		// A second add is refused once a card exists.
		assertEquals("您已添加过银行卡了", tapForDialog(shownIndex, R.id.add_car_set));
	}

	@Test
	public void aCardIsChangedButA15DigitNumberIsRefused() {
		addCard("6222020200112233");
		monry_index index = start(monry_index.class);
		waitFor(() -> shown(index, R.id.car_id).equals("****2233"));
		index.findViewById(R.id.money_gai).performClick();
		monry_gai_car change = start(monry_gai_car.class, next(index, monry_gai_car.class));
		// The change page's number field starts with only the last four digits.
		waitFor(() -> shown(change, R.id.gai_money_card).equals("2233"));

		// A 15-digit number is refused and the stored number is unchanged. A 16-digit number is
		// then accepted.
		type(change, R.id.gai_money_card, "622202020011998");
		assertEquals("请填写正确的银行卡号", tapForDialog(change, R.id.gai_money_car_add));
		assertEquals("6222020200112233", server.find("banks", "uid", uid).get("bank_num"));

		type(change, R.id.gai_money_card, "6222020200119988");
		type(change, R.id.gai_money_yh, "建设银行");
		change.findViewById(R.id.gai_money_car_add).performClick();
		monry_index changed = start(monry_index.class, next(change, monry_index.class));
		waitFor(() -> shown(changed, R.id.car_id).equals("****9988"));
		assertEquals("建设银行", shown(changed, R.id.car_name));
		assertSentOverTls("user/bankupdate", "user/bank");
	}

	@Test
	public void withdrawingLowersTheBalanceAndIsListedAsAppliedFor() {
		addCard("6222020200112233");
		monry_zhuan zhuan = start(monry_zhuan.class);
		waitFor(() -> shown(zhuan, R.id.moneyzhuan).equals("100"));
		type(zhuan, R.id.add_money_zhuan, "10");
		zhuan.findViewById(R.id.money_add).performClick();
		next(zhuan, Personal_qianbao.class);
		// The balance of 100 minus the 10 withdrawn leaves 90 on the user row.
		assertEquals("90", user.get("manry"));

		Personal_qianbao wallet = start(Personal_qianbao.class);
		waitFor(() -> shown(wallet, R.id.money).equals("90"));
		ListView records = start(zhuandetailed_Page.class).findViewById(R.id.detailedlist);
		waitForRows(records, 1);
		assertEquals("提现", text(records.getChildAt(0), R.id.det_name));
		assertEquals("10", text(records.getChildAt(0), R.id.det_mon));
		assertEquals("申请提现中", text(records.getChildAt(0), R.id.det_state));
		assertSentOverTls("user/tixian", "user/txdetial");
	}

	@Test
	public void amountsOverTheBalanceOrUnderTenAreRefused() {
		addCard("6222020200112233");
		monry_zhuan zhuan = start(monry_zhuan.class);
		waitFor(() -> shown(zhuan, R.id.moneyzhuan).equals("100"));
		// 101 is over the balance of 100, 9 is under ten, the empty string has no number, and
		// 10000000000 is over both the balance and the int range. Each must give the same dialog
		// and change nothing.
		for (String amount : new String[] { "101", "9", "", "10000000000" }) {
			type(zhuan, R.id.add_money_zhuan, amount);
			assertEquals("请输入正确的信息", tapForDialog(zhuan, R.id.money_add));
		}
		assertEquals("100", user.get("manry"));
		assertTrue(server.where("tixian", "uid", uid).isEmpty());
		assertNull(shadowOf(zhuan).getNextStartedActivity());
	}

	@Test
	public void anUnpaidOrEmptyRechargeChangesNothing() {
		monry_chong chong = start(monry_chong.class);
		// Empty and zero amounts are refused outright. 50 reaches payment, which is unpaid by
		// default here, and is reported as incomplete.
		for (String amount : new String[] { "", "0" }) {
			type(chong, R.id.add_money_chong, amount);
			assertEquals("请输入正确的信息", tapForDialog(chong, R.id.money_chong_add));
		}
		type(chong, R.id.add_money_chong, "50");
		assertEquals("支付未完成", tapForDialog(chong, R.id.money_chong_add));
		assertEquals("100", user.get("manry"));
		assertTrue(server.where("chongzhi", "uid", uid).isEmpty());
		assertNull(shadowOf(chong).getNextStartedActivity());
	}

	@Test
	public void theRechargesAreToldToTheList() throws Exception {
		// This seeded recharge row has state "1".
		server.insert("chongzhi", "uid", uid, "chongzhi_price", "30", "name", "", "time", "2026-06-01", "state", "1");
		ListView records = assertToldOfRows(() -> start(detailed_Page.class).findViewById(R.id.detailedlist));
		waitForRows(records, 1);
		assertEquals("30", text(records.getChildAt(0), R.id.det_mon));
	}

	@Test
	public void aPaidRechargeRaisesTheBalanceAndIsListed() {
		// With payment set to succeed, recharging 50 raises the balance from 100 to 150 and lists
		// a 50 recharge as completed.
		PaymentService.setPaid(true);
		monry_chong chong = start(monry_chong.class);
		type(chong, R.id.add_money_chong, "50");
		chong.findViewById(R.id.money_chong_add).performClick();
		next(chong, Personal_qianbao.class);
		assertTrue(chong.isFinishing());

		Personal_qianbao wallet = start(Personal_qianbao.class);
		waitFor(() -> shown(wallet, R.id.money).equals("150"));
		ListView records = start(detailed_Page.class).findViewById(R.id.detailedlist);
		waitForRows(records, 1);
		assertEquals("充值", text(records.getChildAt(0), R.id.det_name));
		assertEquals("50", text(records.getChildAt(0), R.id.det_mon));
		assertEquals("交易成功", text(records.getChildAt(0), R.id.det_state));
		assertSentOverTls("user/chongzhi", "user/czdetial");
	}

	@Test
	public void tapsBeforeTheCardOrBalanceCameCrashNothing() {
		// With the server down the card and balance never arrive. The taps must still give the
		// no-card and invalid-amount dialogs, and add-card must still open.
		server.down = true;
		try {
			monry_index index = start(monry_index.class);
			assertEquals("请添加银行卡", tapForDialog(index, R.id.money_gai));
			index.findViewById(R.id.add_car_set).performClick();
			next(index, monry_add_car.class);
			monry_zhuan zhuan = start(monry_zhuan.class);
			type(zhuan, R.id.add_money_zhuan, "10");
			assertEquals("请输入正确的信息", tapForDialog(zhuan, R.id.money_add));
		} finally {
			server.down = false;
		}
	}

	@Test
	public void cardNumbersStayOutOfTheLog() {
		addCard("6222020200112233");
		// System.out is swapped for a buffer during the whole change flow and restored in finally,
		// even when a step fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			monry_gai_car change = start(monry_gai_car.class);
			waitFor(() -> shown(change, R.id.gai_money_card).equals("2233"));
			type(change, R.id.gai_money_card, "6222020200119988");
			change.findViewById(R.id.gai_money_car_add).performClick();
			monry_index index = start(monry_index.class, next(change, monry_index.class));
			waitFor(() -> shown(index, R.id.car_id).equals("****9988"));
		} finally {
			System.setOut(out);
		}
		// (?s) lets .* cross line breaks, so a match anywhere in multi-line output counts. The
		// last ten digits of the old and new card and the holder's name are searched for.
		assertFalse(log.toString().matches("(?s).*(0200112233|0200119988|李四).*"));
	}

	@Test
	public void theWithdrawalsAreToldToTheList() throws Exception {
		// A withdrawal row with user_tixian_type "1" must be listed as 交易成功.
		server.insert("tixian", "uid", uid, "user_tixian_price", "20", "user_tixian_time", "2024-05-06",
				"user_tixian_type", "1");
		ListView records = assertToldOfRows(() -> start(zhuandetailed_Page.class).findViewById(R.id.detailedlist));
		waitForRows(records, 1);
		assertEquals("交易成功", text(records.getChildAt(0), R.id.det_state));
	}
}
