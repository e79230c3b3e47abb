/*
 * Checks that the violation-query page loads its fixed site into its WebView. It also checks that
 * the back key steps back through the WebView's history before it finishes the page.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.ds.AppTest;
import com.ds.myecar.R;

import org.junit.Test;

public class IllegalPageTest extends AppTest {

	@Test
	public void theViolationPageLoadsTheQuerySite() {
		WebView web = start(Illegal_Page.class).findViewById(R.id.illegalwebview);
		assertEquals("http://m.cheshouye.com/api/weizhang/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInTheSiteBeforeItClosesThePage() {
		Illegal_Page page = start(Illegal_Page.class);
		WebView web = page.findViewById(R.id.illegalwebview);
		// Two history entries leave one step to go back. The first back press keeps the page open;
		// the second, with nothing left to go back to, finishes it.
		shadowOf(web).pushEntryToHistory("http://m.cheshouye.com/api/weizhang/");
		shadowOf(web).pushEntryToHistory("http://m.cheshouye.com/api/weizhang/list");
		back(page);
		assertFalse(page.isFinishing());
		back(page);
		assertTrue(page.isFinishing());
	}

	/**
	 * Sends a full back press, down then up, through the activity's own key dispatch.
	 */
	private static void back(Illegal_Page page) {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
