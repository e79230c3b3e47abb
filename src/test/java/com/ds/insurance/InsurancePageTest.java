/*
 * Tests the approved-agent list, the detail screen with its comments, a refresh, and a comment
 * list handed to its adapter, reusing the list helpers from DrivePageTest. The first test asserts
 * at most 10 approved agents after its inserts, so all of them fit on one page with no load-more,
 * and the agent inserted there is the last row.
 */
package com.ds.insurance;

import static com.ds.drive.DrivePageTest.heldRows;
import static com.ds.drive.DrivePageTest.opened;
import static com.ds.drive.DrivePageTest.rating;
import static com.ds.drive.DrivePageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ds.AppTest;
import com.ds.myecar.R;

import java.util.Map;

import org.junit.Test;

public class InsurancePageTest extends AppTest {
	@Test
	public void agentsListOpensDetailsWithComments() {
		Map<String, String> mine = server.insert("agents", "name", "测试经纪人", "img", "red", "doc", "专办新车险",
				"xingbie", "女", "fen", "4", "nx", "1-3年", "cy", "兼职", "tel", "1", "state", "1");
		server.insert("agents", "name", "待审经纪人", "xingbie", "男", "fen", "", "state", "0");
		// The first comment's fen is empty and is expected to show 2 stars; the second is expected
		// to show its 4.5 as stored.
		server.insert("agent_comments", "aid", mine.get("id"), "name", "车主甲", "data", "2026-12-01", "cont", "很专业",
				"fen", "");
		server.insert("agent_comments", "aid", mine.get("id"), "name", "车主乙", "data", "2026-12-02", "cont", "推荐",
				"fen", "4.5");
		int count = server.where("agents", "state", "1").size();
		// Ten or fewer keeps every approved agent on the first page.
		assertTrue(count <= 10);
		insurance_Page page = start(insurance_Page.class);
		ListView list = page.findViewById(R.id.insulist);
		rows(list, count);
		View row = list.getChildAt(count - 1);
		assertEquals("测试经纪人", text(row, R.id.bxname));
		assertEquals("女", text(row, R.id.insurance_sex));
		assertEquals(4f, rating(row, R.id.insurance_ratingbar), 0f);

		row.performClick();
		insurance_Del del = start(insurance_Del.class, opened(page, insurance_Del.class, mine.get("id")));
		ListView comments = del.findViewById(R.id.insupinglist);
		waitForRows(comments, 2);
		View screen = del.getWindow().getDecorView();
		assertEquals("测试经纪人", text(screen, R.id.insurance_name));
		assertEquals("女", text(screen, R.id.insurance_xingbie));
		assertEquals("专办新车险", text(screen, R.id.insurance_jj));
		assertEquals(4f, rating(screen, R.id.insurance_fen), 0f);
		// The comment row joins the name and date with a single space.
		assertEquals("车主甲 2026-12-01", text(comments.getChildAt(0), R.id.plname));
		assertEquals("很专业", text(comments.getChildAt(0), R.id.plcont));
		assertEquals(2f, rating(comments.getChildAt(0), R.id.pl_ratingbar), 0f);
		assertEquals(4.5f, rating(comments.getChildAt(1), R.id.pl_ratingbar), 0f);
	}

	@Test
	public void aRefreshShowsTheAgentsOnce() throws Exception {
		int count = server.where("agents", "state", "1").size();
		insurance_Page page = start(insurance_Page.class);
		ListView list = page.findViewById(R.id.insulist);
		rows(list, count);
		// A refresh after the list has loaded must leave exactly count rows, with nothing listed
		// twice.
		page.onRefresh();
		heldRows(list, count);
	}

	@Test
	public void commentsAreToldToTheList() throws Exception {
		// "held" names no agent; the detail screen is started with that id only to load this one
		// comment.
		server.insert("agent_comments", "aid", "held", "name", "车主丙", "data", "2026-12-03", "cont", "好", "fen", "");
		Intent intent = new Intent().putExtra("id", "held");
		waitForRows(assertToldOfRows(() -> start(insurance_Del.class, intent).findViewById(R.id.insupinglist)), 1);
	}
}
