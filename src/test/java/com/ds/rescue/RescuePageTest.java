package com.ds.rescue;

import static com.ds.drive.DrivePageTest.loadMore;
import static com.ds.drive.DrivePageTest.rating;
import static com.ds.drive.DrivePageTest.refreshWhileMoreLoads;
import static com.ds.drive.DrivePageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ds.AppTest;
import com.ds.myecar.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RescuePageTest extends AppTest {
	@Test
	public void approvedProvidersPageAndLoadMore() {
		server.insert("providers", "name", "测试救援", "img", "red", "doc", "夜间拖车", "tel", "1", "fen", "", "state", "1");
		server.insert("providers", "name", "待审救援", "fen", "", "state", "0");
		List<Map<String, String>> approved = server.where("providers", "state", "1");
		assertTrue(approved.size() > 10 && approved.size() <= 20);
		rescue_Page page = start(rescue_Page.class);
		ListView list = page.findViewById(R.id.rescuelist);
		rows(list, 10);
		View first = list.getChildAt(0);
		assertEquals(approved.get(0).get("name"), text(first, R.id.rescuename));
		assertEquals(approved.get(0).get("doc"), text(first, R.id.rescue_jj));
		assertEquals(Float.parseFloat(approved.get(0).get("fen")), rating(first, R.id.rescue_ratingbar), 0f);

		loadMore(list, approved.size());
		View last = list.getChildAt(approved.size() - 1);
		assertEquals("测试救援", text(last, R.id.rescuename));
		assertEquals("夜间拖车", text(last, R.id.rescue_jj));
		assertEquals(2f, rating(last, R.id.rescue_ratingbar), 0f);
	}

	@Test
	public void aRefreshWhileMoreLoadsShowsTheFirstPageOnce() throws Exception {
		rescue_Page page = start(rescue_Page.class);
		refreshWhileMoreLoads(page, page.findViewById(R.id.rescuelist), server.where("providers", "state", "1").size());
	}
}
