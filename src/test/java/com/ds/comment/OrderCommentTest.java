/*
 * Seeds one user with four orders that differ in state and if_pl, signs that user in, and drives
 * the order list, the comment form and the comment list against the test server. seedOrders runs
 * before each test, and the tests expect the rows in insert order: state 0; state 1, not
 * commented, with a code; state 1, already commented; and state 2. The tests check the text each
 * row shows and the dialog each row that can't be commented raises. They also check that a saved
 * comment changes its order row and appears in the comment list, and that an empty comment reaches
 * neither the server nor another screen.
 */
package com.ds.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ds.AppTest;
import com.ds.myear.Order_page;
import com.ds.myecar.R;

import org.junit.Before;
import org.junit.Test;

public class OrderCommentTest extends AppTest {
	private String uid;

	@Before
	public void seedOrders() {
		// The id the server assigns is reused in each order's num (uid-0 to uid-3), so the num
		// extra the comment form receives names exactly one order.
		uid = server.insert("users", "phone", "13911110001", "pwd", "1").get("id");
		server.insert("orders", "uid", uid, "num", uid + "-0", "ser_name", "洗车", "shop_name", "洁车坊", "state", "0", "if_pl", "0");
		server.insert("orders", "uid", uid, "num", uid + "-1", "ser_name", "打蜡", "shop_name", "美车汇", "state", "1", "if_pl", "0", "code", "123456");
		server.insert("orders", "uid", uid, "num", uid + "-2", "ser_name", "镀膜", "shop_name", "美车汇", "state", "1", "if_pl", "1");
		server.insert("orders", "uid", uid, "num", uid + "-3", "ser_name", "保养", "shop_name", "美车汇", "state", "2", "if_pl", "0");
		signIn(uid);
	}

	/**
	 * Opens a fresh order page each time and waits until all four seeded rows are laid out; one
	 * test calls it twice so it can see the list again after commenting.
	 */
	private ListView orders() {
		Order_page page = start(Order_page.class);
		ListView list = page.findViewById(R.id.orderlist);
		waitForRows(list, 4);
		return list;
	}

	@Test
	public void ordersShowTheirStateAndACommentIsSaved() {
		ListView list = orders();
		assertEquals("未付款", text(list.getChildAt(0), R.id.order_state));
		assertEquals("点击评论", text(list.getChildAt(1), R.id.order_state));
		assertEquals("123456", text(list.getChildAt(1), R.id.order_hj_moy));
		assertEquals("订单完成", text(list.getChildAt(2), R.id.order_state));
		assertEquals("等待验证", text(list.getChildAt(3), R.id.order_state));

		// Row 1 is the only seeded order with state 1 and if_pl 0, so tapping it is expected to
		// start the comment form with that order's num.
		list.getChildAt(1).performClick();
		Intent next = shadowOf((Order_page) list.getContext()).getNextStartedActivity();
		assertEquals(comment_add.class.getName(), next.getComponent().getClassName());
		assertEquals(uid + "-1", next.getStringExtra("num"));

		comment_add add = start(comment_add.class, next);
		((EditText) add.findViewById(R.id.dianpingtex)).setText("很干净");
		((RatingBar) add.findViewById(R.id.dianpingbar)).setRating(4);
		add.findViewById(R.id.dianpingbut).performClick();
		// The test polls until the form finishes, then checks that the screen it started is the
		// order list.
		waitFor(() -> add.isFinishing());
		assertEquals(Order_page.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		// Once commented, row 1 is expected to show the same text as row 2, which was seeded as
		// already commented.
		assertEquals("订单完成", text(orders().getChildAt(1), R.id.order_state));
		ListView comments = start(comment_Page.class).findViewById(R.id.commentlist);
		waitForRows(comments, 1);
		assertEquals("很干净", text(comments.getChildAt(0), R.id.comnr));
		assertEquals("美车汇", text(comments.getChildAt(0), R.id.dp_pl_name));
		assertEquals(4f, ((RatingBar) comments.getChildAt(0).findViewById(R.id.comdatefen)).getRating(), 0f);
	}

	@Test
	public void anEmptyCommentSendsNothing() throws Exception {
		// Starts the form directly with row 1's num, a rating and no text.
		comment_add add = start(comment_add.class, new Intent().putExtra("num", uid + "-1"));
		((RatingBar) add.findViewById(R.id.dianpingbar)).setRating(3);
		add.findViewById(R.id.dianpingbut).performClick();
		// There is no event to poll for when nothing should be sent, so the test waits a fixed 300
		// ms and runs the main looper before checking that no comment row exists and no screen was
		// started.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(server.where("comments", "uid", uid).isEmpty());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void theOrdersAreToldToTheListAndAnUnpaidRowShowsNoCode() throws Exception {
		ListView list = assertToldOfRows(() -> start(Order_page.class).findViewById(R.id.orderlist));
		waitForRows(list, 4);
		// Binds row 1, which shows a code, into a new view, then rebinds that same view to the
		// unpaid row 0: the code field must be cleared, not carried over from the recycled row.
		android.view.View row = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, row, list);
		assertEquals("", text(row, R.id.order_hj_moy));
	}

	@Test
	public void ordersThatCanNotBeCommentedSayWhy() {
		ListView list = orders();
		// Rows 2, 0 and 3 are the seeded orders that can't be commented; each tap must raise a
		// dialog with its own reason instead of opening the form.
		list.getChildAt(2).performClick();
		assertEquals("您已经评论过此服务了", dialogMessage());
		list.getChildAt(0).performClick();
		assertEquals("请付款后在对商品进行评价", dialogMessage());
		list.getChildAt(3).performClick();
		assertEquals("商家确认订单完成后才可评论", dialogMessage());
	}

	@Test
	public void myCommentsAreToldToTheList() throws Exception {
		// Inserted straight into the server so the comment list has exactly one row to load.
		server.insert("comments", "uid", uid, "ser_name", "洗车", "shop_name", "洁车坊", "pl_doc", "快", "dj", "", "time", "2026-12-01");
		waitForRows(assertToldOfRows(() -> start(comment_Page.class).findViewById(R.id.commentlist)), 1);
	}
}
