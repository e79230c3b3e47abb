/*
 * Tests the shop list page: paging and pull-to-refresh, and the category, district and rating
 * filters of its tab bar. They also check that only the latest request's rows are shown, how
 * pictures behave in recycled rows, the shop messages list, and the details page's red packet.
 * city seeds a fresh city of shops and makes it the located one through the "gps" preferences, so
 * each list holds only that test's shops. rows, after and settled wait for the adapter to report a
 * count and for row pictures to load, because the list fills and redraws asynchronously. pick
 * drives the ExpandTabView popups, and row builds a row view straight from the adapter.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.ds.AppTest;
import com.ds.myecar.R;
import com.example.view.ExpandTabView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShopTest extends AppTest {
	/**
	 * A new city, made the located one, with count shops: 美容 for odd i, 洗车 for even; in district near up to i 3,
	 * far after (districts the seeded shops are not in); rating i % 5 + 0.5.
	 */
	private static List<Map<String, String>> city(int count, String near, String far) {
		// nanoTime makes the city name unique, so shops seeded elsewhere never appear in this
		// city.
		String city = "测试市" + System.nanoTime();
		List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
		for (int i = 1; i <= count; i++) {
			// For city(5, "中原区", "惠济区"), shops 1 to 3 are in 中原区 and 4 to 5 in 惠济区. Their classes
			// are 美容, 洗车, 美容, 洗车, 美容 and their ratings 1.5, 2.5, 3.5, 4.5, 0.5.
			shops.add(server.insert("shops", "name", city + "店" + i, "city", city, "qu", i <= 3 ? near : far,
					"class", i % 2 == 1 ? "美容" : "洗车", "pf", String.valueOf(i % 5 + 0.5), "img", "red", "doc", "地址" + i));
		}
		// commit writes synchronously, so the city is stored before the page starts and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("gps", Context.MODE_PRIVATE).edit().putString("gps", city)
				.commit();
		return shops;
	}

	/**
	 * Waits until list has been told of count rows (its footer aside) and its rows on screen show their pictures:
	 * a picture arriving later lays the list out again.
	 */
	private static void rows(ListView list, int count) {
		waitFor(() -> {
			// A null adapter means the first response has not arrived. The footer is subtracted
			// because getCount includes the load-more row.
			if (list.getAdapter() == null || list.getCount() - list.getFooterViewsCount() != count) {
				return false;
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView picture = list.getChildAt(i).findViewById(R.id.image_tu);
				// A row with no image_tu view passes. Any on-screen row whose picture has not
				// arrived keeps the wait going.
				if (picture != null && picture.getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
	}

	/** Runs action, then waits until list is told of its new rows, count of them. */
	private static void after(ListView list, int count, Runnable action) {
		// A one-element array lets the anonymous observer bump a count held by this method.
		final int[] told = { 0 };
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		};
		// Registered before the action runs, so a change reported during the action is not missed,
		// and removed afterwards so it does not outlive this call.
		list.getAdapter().registerDataSetObserver(observer);
		action.run();
		// Waiting for a change first stops rows from passing on the old state when the old and new
		// counts are equal, as in the refresh back to 10.
		waitFor(() -> told[0] > 0);
		list.getAdapter().unregisterDataSetObserver(observer);
		rows(list, count);
	}

	/** The view of row (the footer after the last row), as the list would show it. */
	private static View row(ListView list, int row) {
		// Built with no recycled view, so it shows the adapter's data for that position whatever
		// is on screen.
		return list.getAdapter().getView(row, null, list);
	}

	private static String name(ListView list, int row) {
		return text(row(list, row), R.id.dpname);
	}

	/** Opens tab of the bar and picks row of its list. */
	private static void pick(ExpandTabView bar, int tab, int row) {
		bar.getChildAt(tab).performClick();
		// The latest popup shown is taken as the tab's dropdown. It must be showing after the tab
		// click and closed after the pick.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView options = popup.getContentView().findViewById(R.id.listView);
		options.performItemClick(null, row, row);
		assertFalse(popup.isShowing());
	}

	private static void assertOpens(Activity from, String shopId) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(details_Page.class.getName(), next.getComponent().getClassName());
		assertEquals(shopId, next.getStringExtra("dpid"));
	}

	@Test
	public void shopsPageRefreshAndOpen() {
		List<Map<String, String>> shops = city(12, "管城回族区", "管城回族区");
		Businessman_Page page = start(Businessman_Page.class);
		ListView list = page.findViewById(R.id.businessmanlist);
		rows(list, 10);
		for (int i = 0; i < 10; i++) {
			assertEquals(shops.get(i).get("name"), name(list, i));
		}

		// Position 10 is the footer after the first page of 10. Clicking it loads the next page,
		// so all 12 shops are listed.
		after(list, 12, () -> row(list, 10).performClick());
		assertEquals(shops.get(11).get("name"), name(list, 11));

		// A downward drag from y 10 to 400 over 100 ms is a pull-to-refresh. It reloads only the
		// first page, 10 rows, starting again at the first shop.
		long now = SystemClock.uptimeMillis();
		after(list, 10, () -> {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		});
		assertEquals(shops.get(0).get("name"), name(list, 0));

		row(list, 2).performClick();
		assertOpens(page, shops.get(2).get("id"));
		// The third shop has doc 地址3 and rating 3 % 5 + 0.5 = 3.5.
		details_Page details = start(details_Page.class, new Intent().putExtra("dpid", shops.get(2).get("id")));
		waitFor(() -> text(details.getWindow().getDecorView(), R.id.dpname).equals(shops.get(2).get("name")));
		assertEquals("地址3", text(details.getWindow().getDecorView(), R.id.dpgps));
		assertEquals(3.5f, ((RatingBar) details.findViewById(R.id.dpfen)).getRating(), 0f);
	}

	@Test
	public void categoryAndDistrictNarrowTheListAndRatingSortsIt() {
		List<Map<String, String>> shops = city(5, "中原区", "惠济区");
		Businessman_Page page = start(Businessman_Page.class);
		ListView list = page.findViewById(R.id.businessmanlist);
		ExpandTabView bar = page.findViewById(R.id.expandtab_view);
		rows(list, 5);
		// Before any pick, the district tab's title is the located city.
		assertEquals(shops.get(0).get("city"), bar.getTitle(1));

		// Row 2 of the category popup is 美容. Shops 1, 3 and 5 are 美容, so 3 rows remain and the
		// third is shop 5.
		after(list, 3, () -> pick(bar, 0, 2)); // 美容
		assertEquals("美容", bar.getTitle(0));
		assertEquals(shops.get(4).get("name"), name(list, 2));

		// Row 3 of the district popup is 中原区, where only 美容 shops 1 and 3 lie.
		after(list, 2, () -> pick(bar, 1, 3)); // 中原区
		assertEquals("中原区", bar.getTitle(1));
		assertEquals(shops.get(0).get("name"), name(list, 0));
		assertEquals(shops.get(2).get("name"), name(list, 1));

		// Sorting by highest rating puts shop 3 (3.5) before shop 1 (1.5).
		after(list, 2, () -> pick(bar, 2, 1)); // 评分最高
		assertEquals("评分最高", bar.getTitle(2));
		assertEquals(shops.get(2).get("name"), name(list, 0));
		assertEquals(shops.get(0).get("name"), name(list, 1));
	}

	/** rows(list, count), still so a while later. */
	private static void settled(ListView list, int count) throws InterruptedException {
		rows(list, count);
		// The second check after 300 ms catches a late response that changes the rows after the
		// first check passed.
		Thread.sleep(300);
		rows(list, count);
	}

	@Test
	public void theListIsToldOfEachChangeAndShowsOnlyTheLastRequestsRows() throws Exception {
		// 25 shops, so pages of 10 give 10, then 20, then 25 rows.
		List<Map<String, String>> shops = city(25, "管城回族区", "管城回族区");
		ListView list = assertToldOfRows(() -> start(Businessman_Page.class).findViewById(R.id.businessmanlist));
		Businessman_Page page = (Businessman_Page) list.getContext();
		rows(list, 10);
		assertToldOfRows(() -> {
			// The key is removed so the wait ends only once something puts it back, which ties the
			// first refresh to the server before the next two overlap it. The list must end on one
			// page of 10.
			server.schemes.remove("shop/list");
			page.onRefresh();
			waitFor(() -> server.schemes.containsKey("shop/list"));
			page.onRefresh();
			page.onRefresh();
			return list;
		});
		settled(list, 10);
		// Two footer clicks in a row must add a single page: 20 rows, with row 10 being the
		// eleventh shop.
		row(list, 10).performClick();
		row(list, 10).performClick();
		settled(list, 20);
		assertEquals(shops.get(10).get("name"), name(list, 10));
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnPicture() throws Exception {
		// The second shop's img is emptied in the map the server holds, so that shop has no
		// picture.
		city(2, "管城回族区", "管城回族区").get(1).put("img", "");
		ListView list = start(Businessman_Page.class).findViewById(R.id.businessmanlist);
		// Three counts the two shops plus the footer.
		waitFor(() -> list.getCount() == 3);
		View recycled = row(list, 0);
		ImageView picture = recycled.findViewById(R.id.image_tu);
		waitFor(() -> picture.getDrawable() != null);
		// Reusing the first row's view for the second shop must clear the picture at once. After
		// switching back and forth, no late load of the first shop's picture may land in it.
		list.getAdapter().getView(1, recycled, list);
		assertNull(picture.getDrawable());
		list.getAdapter().getView(0, recycled, list);
		list.getAdapter().getView(1, recycled, list);
		Thread.sleep(300);
		// Idling the main looper runs any image callback posted during the sleep before the final
		// check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(picture.getDrawable());
	}

	@Test
	public void messagesOpenTheirShop() {
		String uid = server.insert("users", "phone", "13911114001", "pwd", "1").get("id");
		server.insert("messages", "uid", uid, "title", "到店有礼", "content", "送玻璃水", "shop_id", "107");
		signIn(uid);

		rescue_add_xiaoxi messages = start(rescue_add_xiaoxi.class);
		ListView rows = messages.findViewById(R.id.xiaoxilist);
		waitFor(() -> rows.getCount() == 1);
		assertEquals("标题:到店有礼", text(row(rows, 0), R.id.textView1));
		assertEquals("内容:送玻璃水", text(row(rows, 0), R.id.textView2));
		// The message's shop_id, 107, must become the dpid extra of the details page.
		row(rows, 0).performClick();
		assertOpens(messages, "107");
	}

	@Test
	public void theRedPacketShowsOnce() {
		// A non-empty static price makes the details page show the packet dialog with that amount
		// and then empty the field.
		details_Page.price = "8";
		start(details_Page.class, new Intent().putExtra("dpid", "101"));
		assertEquals("恭喜您获得8元红包", dialogMessage());
		assertEquals("", details_Page.price);
		// Clears the recorded dialogs, so getLatestAlertDialog can only see one shown by the
		// second start.
		ShadowAlertDialog.reset();
		start(details_Page.class, new Intent().putExtra("dpid", "101"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
