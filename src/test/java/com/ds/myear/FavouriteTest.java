/*
 * Tests favouriting shops from the shop page, and how the log-in, register and reset screens
 * return to that shop when a signed-out user opens them from it. shops creates a fresh city,
 * stores it as the located city in the gps preferences and waits for the shop list; open, collect
 * and logInFrom drive one shop page. logInFromTheMineTab checks that log-in screens opened from
 * the 我的 tab still work normally afterwards. The dpid extra carries the shop from the shop page
 * through log-in or registration and back.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ds.AppTest;
import com.ds.myecar.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 收藏 on a shop's page, signed in and signed out, and the log-in screens that come back to the shop. */
public class FavouriteTest extends AppTest {
	private static int phones = 0;

	private static String newPhone() {
		return "1360000" + String.format("%04d", ++phones);
	}

	/** A new located city with count new shops (no pictures), shown in the shop list. */
	private static Businessman_Page shops(int count) {
		// nanoTime in the name gives each call its own city, so shops from earlier calls stay out
		// of the list.
		String city = "收藏市" + System.nanoTime();
		for (int i = 1; i <= count; i++) {
			server.insert("shops", "name", city + "店" + i, "city", city, "qu", "", "class", "洗车", "pf", "4", "img", "",
					"doc", "地址" + i);
		}
		// The shop list is expected to show the shops of the city stored under gps.
		RuntimeEnvironment.getApplication().getSharedPreferences("gps", Context.MODE_PRIVATE).edit().putString("gps", city)
				.commit();
		Businessman_Page page = start(Businessman_Page.class);
		ListView list = page.findViewById(R.id.businessmanlist);
		// The adapter is null until the list is first filled, so it is checked before counting;
		// footer views are left out of the count.
		waitFor(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == count);
		return page;
	}

	/** Taps row of the shop list and opens the shop page it starts. */
	private static details_Page open(Businessman_Page page, int row) {
		ListView list = page.findViewById(R.id.businessmanlist);
		// getView builds the row directly, so a row that isn't laid out can still be tapped.
		list.getAdapter().getView(row, null, list).performClick();
		return start(details_Page.class, next(page, details_Page.class));
	}

	/** Taps 收藏 while signed in and waits for toast. */
	private static void collect(details_Page shop, String toast) {
		// Resetting first stops a toast from an earlier collect, such as the same 收藏成功, from
		// satisfying this wait.
		ShadowToast.reset();
		shop.findViewById(R.id.collection).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps 收藏 while signed out and opens the log-in screen it starts. */
	private static login_Page logInFrom(details_Page shop) {
		shop.findViewById(R.id.collection).performClick();
		Intent login = next(shop, login_Page.class);
		// The shop's dpid must travel to log-in so log-in can return to this shop.
		assertEquals(shop.dpid, login.getStringExtra("dpid"));
		return start(login_Page.class, login);
	}

	private static void logIn(login_Page login, String phone, String pwd) {
		type(login, R.id.log_tel, phone);
		type(login, R.id.log_pwd, pwd);
		login.findViewById(R.id.loginbutton).performClick();
	}

	/**
	 * The 我的 tab, signed out: its log-in screen opens 注册 and 忘记密码 and logs phone in to TabMenu; then signs out
	 * again.
	 */
	private static void logInFromTheMineTab(String phone, String pwd) {
		TabMenu menu = start(TabMenu.class);
		((RadioButton) menu.findViewById(R.id.radio_button3)).setChecked(true);
		Intent mine = next(menu, login_Page.class);
		login_Page login = start(login_Page.class, mine);
		login.findViewById(R.id.longce).performClick();
		start(logince_Page.class, next(login, logince_Page.class));
		login.findViewById(R.id.zhaohui).performClick();
		start(logince_zhao.class, next(login, logince_zhao.class));
		// The saved intent starts a second log-in screen, used for the actual log-in after the
		// other two screens were checked.
		login = start(login_Page.class, mine);
		logIn(login, phone, pwd);
		next(login, TabMenu.class);
		signIn("");
	}

	@Test
	public void favouriteTwoShopsOnceEachAndOpenThemFromTheFavourites() throws Exception {
		signIn(server.insert("users", "phone", newPhone(), "pwd", "1").get("id"));
		Businessman_Page page = shops(2);
		details_Page first = open(page, 0);
		collect(first, "收藏成功");
		details_Page second = open(page, 1);
		collect(second, "收藏成功");
		// Collecting the first shop again must be refused, leaving exactly two favourites.
		collect(first, "您已收藏过该商家");

		ListView list = assertToldOfRows(() -> start(Collection_Page.class).findViewById(R.id.collectionlist));
		Collection_Page favourites = (Collection_Page) list.getContext();
		waitFor(() -> list.getCount() == 2);
		for (int i = 0; i < 2; i++) {
			details_Page shop = i == 0 ? first : second;
			// Rows are expected in the order the shops were collected: first, then second.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(server.find("shops", "id", shop.dpid).get("name"), text(row, R.id.dpname));
			row.performClick();
			assertEquals(shop.dpid, next(favourites, details_Page.class).getStringExtra("dpid"));
		}
	}

	@Test
	public void signedOutTheLogInComesBackToTheShop() {
		String phone = newPhone();
		server.insert("users", "phone", phone, "pwd", "111111");
		details_Page shop = open(shops(1), 0);
		login_Page login = logInFrom(shop);
		logIn(login, phone, "111111");
		// Log-in opened from the shop is expected to return to details_Page with the same dpid,
		// where collect now succeeds.
		details_Page back = start(details_Page.class, next(login, details_Page.class));
		assertEquals(shop.dpid, back.dpid);
		collect(back, "收藏成功");
	}

	@Test
	public void signedOutRegisteringComesBackToTheShopWithTheRedPacket() {
		details_Page shop = open(shops(1), 0);
		login_Page login = logInFrom(shop);
		login.findViewById(R.id.longce).performClick();
		logince_Page register = start(logince_Page.class, next(login, logince_Page.class));
		String phone = newPhone();
		type(register, R.id.name, phone);
		register.findViewById(R.id.log_ma).performClick();
		waitFor(() -> server.codes.get(phone) != null);
		type(register, R.id.log_telma, server.codes.get(phone));
		type(register, R.id.pwd, "123456");
		type(register, R.id.pwds, "123456");
		register.findViewById(R.id.logincebutton).performClick();
		// Registering from the shop's log-in returns to the same shop, where the red packet dialog
		// is expected.
		details_Page back = start(details_Page.class, next(register, details_Page.class));
		assertEquals(shop.dpid, back.dpid);
		waitForDialog("恭喜您获得5元红包");
	}

	@Test
	public void leavingTheShopsLogInScreensLeavesTheOthersPlain() {
		String phone = newPhone();
		server.insert("users", "phone", phone, "pwd", "111111");
		login_Page login = logInFrom(open(shops(1), 0));
		// Leaving the shop's log-in by its back button goes to TabMenu, not back to the shop.
		login.findViewById(R.id.login_back).performClick();
		next(login, TabMenu.class);
		logInFromTheMineTab(phone, "111111");

		// Each way out of a register screen opened from a shop's log-in (its back button, then the
		// pwds field) is followed by a check that the 我的 tab's log-in still leads to TabMenu.
		for (int way : new int[] { R.id.logince_back, R.id.pwds }) {
			login = logInFrom(open(shops(1), 0));
			login.findViewById(R.id.longce).performClick();
			logince_Page register = start(logince_Page.class, next(login, logince_Page.class));
			register.findViewById(way).performClick();
			logInFromTheMineTab(phone, "111111");
		}

		login = logInFrom(open(shops(1), 0));
		login.findViewById(R.id.zhaohui).performClick();
		logince_zhao reset = start(logince_zhao.class, next(login, logince_zhao.class));
		type(reset, R.id.zhao_tel, phone);
		reset.findViewById(R.id.zhao_ma).performClick();
		waitFor(() -> server.codes.get(phone) != null);
		type(reset, R.id.zhao_telma, server.codes.get(phone));
		type(reset, R.id.zhao_pwd, "222222");
		type(reset, R.id.zhao_pwds, "222222");
		// A reset started from the shop's log-in ends on a plain log-in screen, and the new
		// password then works from the 我的 tab.
		reset.findViewById(R.id.zhao_but).performClick();
		next(reset, login_Page.class);
		logInFromTheMineTab(phone, "222222");
	}
}
