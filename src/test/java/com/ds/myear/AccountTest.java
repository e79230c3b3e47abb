/*
 * Tests log-in, registration with a code and a referrer, password reset and the personal page,
 * each against the test server and the app's shared preferences. Phone numbers come from a static
 * counter, so each test creates users with new numbers, and user() reads the preferences file that
 * holds the signed-in id and phone. Steps that need a server answer wait on a toast, a dialog or
 * the next screen, while checks made before any request read the latest toast directly.
 * assertSentOverTls is given the server paths each flow is expected to use.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.ds.AppTest;
import com.ds.comment.comment_Page;
import com.ds.drive.Drive_add_index;
import com.ds.insurance.insurance_add_index;
import com.ds.myecar.R;
import com.ds.rescue.rescue_add_index;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
	private static int phones = 0;

	private static String newPhone() {
		// The counter is static and never reset, so numbers run 13700000001, 13700000002 and so on
		// across every test in the class.
		return "1370000" + String.format("%04d", ++phones);
	}

	private static SharedPreferences user() {
		// The file named test is where the app is expected to keep the signed-in id and phone,
		// with pwd left empty.
		return RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logIn() {
		String phone = newPhone();
		String id = server.insert("users", "phone", phone, "pwd", "111111").get("id");
		login_Page login = start(login_Page.class);
		login.findViewById(R.id.loginbutton).performClick();
		// The empty form is rejected without waiting, so the toast is already there when the
		// button's click returns.
		assertEquals("请输入登录信息", ShadowToast.getTextOfLatestToast());
		type(login, R.id.log_tel, phone);
		type(login, R.id.log_pwd, "222222");
		login.findViewById(R.id.loginbutton).performClick();
		// A wrong password is answered by the server, so the failure toast is polled.
		waitForToast("登录失败");
		type(login, R.id.log_pwd, "111111");
		login.findViewById(R.id.loginbutton).performClick();
		next(login, TabMenu.class);
		assertEquals(id, user().getString("id", ""));
		assertEquals(phone, user().getString("phone", ""));
		// The password is not kept: pwd must be empty after log-in.
		assertEquals("", user().getString("pwd", ""));
		assertSentOverTls("user/login");
	}

	@Test
	public void registerWithCodeReferrerAndRedPacket() {
		String referrer = newPhone();
		server.insert("users", "phone", referrer, "pwd", "1", "time", "2026-01-01");
		logince_Page register = start(logince_Page.class);
		type(register, R.id.name, referrer);
		register.findViewById(R.id.log_ma).performClick();
		// Asking for a code for a registered phone raises a dialog instead of sending one.
		waitForDialog("该手机号已注册");

		String phone = newPhone();
		register = start(logince_Page.class);
		type(register, R.id.name, phone);
		register.findViewById(R.id.log_ma).performClick();
		waitForToast("请等待验证码");
		// server.codes holds the code the server sent for each phone.
		assertNotNull(server.codes.get(phone));
		// Chooses a code that can't match the real one: 111111 if the code is 000000, otherwise
		// 000000.
		type(register, R.id.log_telma, "000000".equals(server.codes.get(phone)) ? "111111" : "000000");
		type(register, R.id.pwd, "123456");
		type(register, R.id.pwds, "654321");
		type(register, R.id.tjname, referrer);
		register.findViewById(R.id.logincebutton).performClick();
		// Mismatched passwords are caught before any request is made.
		assertEquals("两次密码不匹配", ShadowToast.getTextOfLatestToast());
		type(register, R.id.pwds, "123456");
		register.findViewById(R.id.logincebutton).performClick();
		waitForDialog("验证码错误");

		type(register, R.id.log_telma, server.codes.get(phone));
		register.findViewById(R.id.logincebutton).performClick();
		next(register, TabMenu.class);
		assertEquals(phone, user().getString("phone", ""));
		assertEquals("", user().getString("pwd", ""));
		assertSentOverTls("user/code", "user/login", "user/hongbao");
		start(TabMenu.class);
		// The red packet dialog is expected when TabMenu next starts after registering.
		waitForDialog("恭喜您获得5元红包");

		// Signed in as the referrer, the recommend list must show the new user's phone.
		signIn(server.find("users", "phone", referrer).get("id"));
		ListView referred = start(Recommend_Page.class).findViewById(R.id.recommendlist);
		waitForRows(referred, 1);
		assertEquals(phone, text(referred.getChildAt(0), R.id.recomname));
	}

	@Test
	public void resetThePasswordWithACodeThenLogInWithIt() {
		logince_zhao reset = start(logince_zhao.class);
		type(reset, R.id.zhao_tel, newPhone());
		reset.findViewById(R.id.zhao_ma).performClick();
		waitForDialog("该手机未注册");

		String phone = newPhone();
		server.insert("users", "phone", phone, "pwd", "111111");
		type(reset, R.id.zhao_tel, phone);
		reset.findViewById(R.id.zhao_ma).performClick();
		waitForToast("请等待验证码");
		type(reset, R.id.zhao_telma, "x");
		type(reset, R.id.zhao_pwd, "333333");
		type(reset, R.id.zhao_pwds, "333333");
		// Tapping the confirm field instead of the button must not finish the screen.
		reset.findViewById(R.id.zhao_pwds).performClick();
		assertFalse(reset.isFinishing());
		reset.findViewById(R.id.zhao_but).performClick();
		waitForDialog("验证码输入错误");
		type(reset, R.id.zhao_telma, server.codes.get(phone));
		reset.findViewById(R.id.zhao_but).performClick();
		next(reset, login_Page.class);
		assertSentOverTls("user/dscode", "user/pwdup");

		login_Page login = start(login_Page.class);
		type(login, R.id.log_tel, phone);
		type(login, R.id.log_pwd, "333333");
		login.findViewById(R.id.loginbutton).performClick();
		next(login, TabMenu.class);
	}

	@Test
	public void thePersonalPageShowsTheUserRefreshesAndLogsOut() {
		String id = server.insert("users", "phone", newPhone(), "pwd", "1", "name", "李四", "sex", "0", "img", "green", "jf", "7", "manry", "0").get("id");
		signIn(id);
		Personal_Page page = start(Personal_Page.class);
		waitFor(() -> text(page.findViewById(R.id.per_xinxi), R.id.per_name).equals("李四"));
		assertEquals("7", text(page.findViewById(R.id.per_xinxi), R.id.per_jf));
		// Changing the server row and then calling onRefresh shows that the page reloads from the
		// server instead of keeping its first answer.
		server.find("users", "id", id).put("name", "李小四");
		page.onRefresh();
		waitFor(() -> text(page.findViewById(R.id.per_xinxi), R.id.per_name).equals("李小四"));
		assertSentOverTls("user/info");
		// rows and pages run in parallel: tapping rows[i] must start pages[i].
		int[] rows = { R.id.per_xinxi, R.id.collection, R.id.per_comm, R.id.per_set, R.id.recommend, R.id.personal_two,
				R.id.personal_one, R.id.per_dingdan, R.id.per_xiaoxi, R.id.per_drive, R.id.per_insurance, R.id.per_rescue };
		Class<?>[] pages = { Personal_xinxi.class, Collection_Page.class, comment_Page.class, Personal_set.class,
				Recommend_Page.class, Personal_qianbao.class, Break_Page.class, Order_page.class, rescue_add_xiaoxi.class,
				Drive_add_index.class, insurance_add_index.class, rescue_add_index.class };
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(rows[i]).performClick();
			next(page, pages[i]);
		}
		// Logging out opens log-in and clears the stored id.
		page.findViewById(R.id.per_clear).performClick();
		next(page, login_Page.class);
		assertEquals("", user().getString("id", ""));
	}

	@Test
	public void thePersonalPageSaysSoWhenTheServerFails() {
		// down is reset in finally so a failure here doesn't leave the server down for later
		// tests.
		server.down = true;
		try {
			start(Personal_Page.class);
			waitForToast("没有可用网络");
		} finally {
			server.down = false;
		}
	}
}
