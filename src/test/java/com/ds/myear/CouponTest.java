/*
 * Seeds four coupons for one user and checks the amount and state text the coupon list shows.
 * Prices lose trailing zeros (10.50 shows 10.5, 5.00 shows 5). A state 0 coupon with a future date
 * shows no state text, while a past date shows 已过期. State 3 shows 已失效, and state 1 with a future
 * date is also expected to show 已过期.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ds.AppTest;
import com.ds.myecar.R;

import org.junit.Test;

public class CouponTest extends AppTest {

	@Test
	public void couponsShowTheirAmountAndState() throws Exception {
		String uid = server.insert("users", "phone", "13911110002", "pwd", "1").get("id");
		server.insert("coupons", "uid", uid, "title", "洗车券", "dpname", "洁车坊", "sj", "2099-12-31", "price", "10.50", "state", "0");
		// The 2020 date has passed, so this state 0 coupon is expected to show as expired.
		server.insert("coupons", "uid", uid, "title", "打蜡券", "dpname", "美车汇", "sj", "2020-01-31", "price", "20", "state", "0");
		server.insert("coupons", "uid", uid, "title", "保养券", "dpname", "美车汇", "sj", "2099-12-31", "price", "5.00", "state", "3");
		server.insert("coupons", "uid", uid, "title", "用过的券", "dpname", "美车汇", "sj", "2099-12-31", "price", "8", "state", "1");
		signIn(uid);
		ListView list = assertToldOfRows(() -> start(Break_Page.class).findViewById(R.id.breakslist));
		waitForRows(list, 4);

		assertEquals("10.5", text(list.getChildAt(0), R.id.break_qian));
		assertEquals("洗车券", text(list.getChildAt(0), R.id.break_name));
		assertEquals("", text(list.getChildAt(0), R.id.break_state));
		assertEquals("已过期", text(list.getChildAt(1), R.id.break_state));
		assertEquals("5", text(list.getChildAt(2), R.id.break_qian));
		assertEquals("已失效", text(list.getChildAt(2), R.id.break_state));
		assertEquals("已过期", text(list.getChildAt(3), R.id.break_state));
	}
}
