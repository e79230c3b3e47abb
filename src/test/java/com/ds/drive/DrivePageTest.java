/*
 * Tests the approved-driver list, its paging, the detail screen and the filter bar, and provides
 * list helpers that the insurance tests reuse. rows waits for the adapter count without the
 * footer, heldRows checks that the count stays put while the main looper isn't run, and loadMore
 * taps the footer. refreshWhileMoreLoads combines these to check a refresh made during a
 * load-more, and opened checks the next started screen and its id extra. The first test asserts
 * that, after its inserts, the server holds more than 10 and at most 20 approved drivers, so one
 * page of 10 and one load-more cover them all.
 */
package com.ds.drive;

import static com.ds.drive.DriveRegistrationTest.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.ds.AppTest;
import com.ds.myecar.R;
import com.example.view.ExpandTabView;

import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DrivePageTest extends AppTest {
	/** Waits until list has been told of count rows (its footer aside), then lays them out. */
	public static void rows(ListView list, int count) {
		// The footer is left out because ListView.getCount includes footer views: with 10 drivers
		// and a load-more footer, getCount is 11.
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == count);
		waitForRows(list, count);
	}

	/** Waits 1 s without running the main looper: list's rows must not change meanwhile (only the main thread may
	 * change them, telling list). Then waits for count rows. */
	public static void heldRows(ListView list, int count) throws InterruptedException {
		// The count is read on the test thread before and after the sleep; a change in between
		// means the rows were changed without the main looper running.
		int before = list.getAdapter().getCount();
		Thread.sleep(1000);
		assertEquals(before, list.getAdapter().getCount());
		rows(list, count);
	}

	/** Shows page's first 10 rows, taps load more and refreshes while it loads: the first page shows once, then all. */
	public static void refreshWhileMoreLoads(XListView.IXListViewListener page, ListView list, int all)
			throws InterruptedException {
		rows(list, 10);
		// The last laid-out child is the load-more footer; the 100 ms pause lets that request
		// start before onRefresh is called.
		list.getChildAt(list.getChildCount() - 1).performClick();
		Thread.sleep(100);
		page.onRefresh();
		// After the refresh the list must still hold exactly 10 rows, not the first page twice;
		// the next load-more must then reach all rows.
		heldRows(list, 10);
		loadMore(list, all);
	}

	/** Taps the list's footer, then waits for count rows. */
	public static void loadMore(ListView list, int count) {
		list.getChildAt(list.getChildCount() - 1).performClick();
		rows(list, count);
	}

	public static float rating(View root, int id) {
		return ((RatingBar) root.findViewById(id)).getRating();
	}

	/** The screen from started, checked to be of type, with the given "id" extra. */
	public static Intent opened(Activity from, Class<?> type, String id) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call checks
		// a different start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("id"));
		return next;
	}

	@Test
	public void approvedDriversPageLoadMoreAndOpenOne() {
		// fen is empty; the row and the detail screen are expected to show a rating of 2 for it.
		Map<String, String> mine = server.insert("drivers", "name", "测试司机", "img", "blue", "jialing", "8", "jibie",
				"B2", "fen", "", "doc", "夜班代驾", "xingbie", "女", "licheng", "3000", "tel", "1", "state", "1");
		// A state 0 driver is added so the test can check that unapproved rows stay out of the
		// list.
		server.insert("drivers", "name", "待审司机", "fen", "", "state", "0");
		List<Map<String, String>> approved = server.where("drivers", "state", "1");
		// These bounds keep the list to exactly two pages: 10 rows first, the rest after one
		// load-more.
		assertTrue(approved.size() > 10 && approved.size() <= 20);
		Drive_Page page = start(Drive_Page.class);
		ListView list = page.findViewById(R.id.drivelist);
		rows(list, 10);
		// The first page must match the server's state 1 rows, in the server's order.
		for (int i = 0; i < 10; i++) {
			assertEquals(approved.get(i).get("name"), text(list.getChildAt(i), R.id.djname));
		}

		loadMore(list, approved.size());
		// The driver inserted above is the last approved row, so after loading more it is the last
		// data row.
		View row = list.getChildAt(approved.size() - 1);
		assertEquals("测试司机", text(row, R.id.djname));
		// The row adds 年, 证 and 米 to the stored values; the detail screen shows the years without
		// a suffix ("8").
		assertEquals("8年", text(row, R.id.driveling));
		assertEquals("B2证", text(row, R.id.drivezheng));
		assertEquals("女", text(row, R.id.drivesex));
		assertEquals("3000米", text(row, R.id.drivelc));
		assertEquals(2f, rating(row, R.id.drive_ratingbar), 0f);

		row.performClick();
		Drive_Del del = start(Drive_Del.class, opened(page, Drive_Del.class, mine.get("id")));
		// Fields are read only after the downloaded picture appears.
		waitForPicture(del, R.id.del_img);
		View screen = del.getWindow().getDecorView();
		assertEquals("测试司机", text(screen, R.id.del_name));
		assertEquals("女", text(screen, R.id.del_sex));
		assertEquals("B2证", text(screen, R.id.del_ji));
		assertEquals("8", text(screen, R.id.del_nian));
		assertEquals("夜班代驾", text(screen, R.id.del_jj));
		assertEquals("3000米", text(screen, R.id.del_lc));
		assertEquals(2f, rating(screen, R.id.del_fen), 0f);
		del.findViewById(R.id.drive_back).performClick();
		assertTrue(del.isFinishing());
	}

	@Test
	public void aRefreshWhileMoreLoadsShowsTheFirstPageOnce() throws Exception {
		Drive_Page page = start(Drive_Page.class);
		refreshWhileMoreLoads(page, page.findViewById(R.id.drivelist), server.where("drivers", "state", "1").size());
	}

	@Test
	public void aFilterPickOnlyRenamesItsTab() {
		Drive_Page page = start(Drive_Page.class);
		ListView list = page.findViewById(R.id.drivelist);
		rows(list, 10);
		ExpandTabView bar = page.findViewById(R.id.expandtab_view);
		assertEquals("全部驾照", bar.getTitle(0));
		assertEquals("驾龄不限", bar.getTitle(3));

		// Tapping tab 0 opens a popup of options. Option 5 is expected to be B2: picking it closes
		// the popup and renames tab 0 only, leaving tab 3 unchanged and the list at 10 rows.
		bar.getChildAt(0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView options = popup.getContentView().findViewById(R.id.listView);
		options.performItemClick(null, 5, 5);
		assertFalse(popup.isShowing());
		assertEquals("B2", bar.getTitle(0));
		assertEquals("驾龄不限", bar.getTitle(3));
		rows(list, 10);
	}
}
