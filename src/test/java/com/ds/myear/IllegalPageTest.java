package com.ds.myear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
}
