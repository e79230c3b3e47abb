/*
 * Tests the personal info page, the add-car page, the settings switches and update check, and the
 * referral list against the test server. newUser seeds a user row and signs in as that user.
 * carPage waits for add_car to finish reading the car, and save fills the five fields in CAR order
 * and taps add. Together these add a car, then edit it, then check the server's cars table. Tests
 * that set server.down or change the version row restore them in finally, so later tests see the
 * usual server.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ds.AppTest;
import com.ds.myecar.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalInfoTest extends AppTest {
	/**
	 * save writes values[i] into CAR[i], so callers pass five values in this order.
	 */
	private static final int[] CAR = { R.id.mycar_hao, R.id.mycar_pinpai, R.id.mycar_xilie, R.id.mycar_chejia, R.id.mycar_fadong };

	/**
	 * Returns the new row's id. The referrer goes into the "p" column and time is the date the
	 * referral list shows; sex "0" is displayed as 女.
	 */
	private static String newUser(String phone, String referrer, String time) {
		String id = server.insert("users", "phone", phone, "pwd", "1", "name", "赵六", "sex", "0", "img", "", "manry", "0",
				"p", referrer, "time", time).get("id");
		signIn(id);
		return id;
	}

	/** add_car once its read of the car has come back. */
	private static add_car carPage() {
		add_car page = start(add_car.class);
		// ids stays null until the car read returns. An empty string afterwards means the user has
		// no car yet.
		waitFor(() -> page.ids != null);
		return page;
	}

	/**
	 * values needs at least CAR.length entries, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private static void save(add_car page, String... values) {
		for (int i = 0; i < CAR.length; i++) {
			((EditText) page.findViewById(CAR[i])).setText(values[i]);
		}
		page.findViewById(R.id.mycar_add).performClick();
	}

	@Test
	public void infoShowsTheUserAndItsCarRowOpensAddCar() {
		newUser("13970000001", "", "2026-05-01");
		Personal_xinxi page = start(Personal_xinxi.class);
		waitFor(() -> text(page.getWindow().getDecorView(), R.id.xx_name).equals("赵六"));
		assertEquals("女", text(page.getWindow().getDecorView(), R.id.xx_sex));
		assertEquals("13970000001", text(page.getWindow().getDecorView(), R.id.xx_tel));
		// The info page must fetch the user over TLS.
		assertSentOverTls("user/info");
		page.findViewById(R.id.mycar).performClick();
		assertEquals(add_car.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCarIsAddedShownAndUpdated() {
		String uid = newUser("13970000002", "", "2026-05-01");
		add_car page = carPage();
		// An empty ids means no car row exists yet, so this save creates one.
		assertEquals("", page.ids);
		save(page, "京A12345", "大众", "朗逸", "LSV123", "EA211");
		waitFor(() -> page.isFinishing());
		assertEquals("上传爱车信息成功", ShadowToast.getTextOfLatestToast());

		// A second add_car for the same user shows the saved car, and saving again updates it. The
		// cars table keeps one row for the uid, with the new series and engine and the unchanged
		// brand.
		add_car again = carPage();
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.mycar_hao).equals("京A12345"));
		assertEquals("朗逸", text(again.getWindow().getDecorView(), R.id.mycar_xilie));
		assertEquals("LSV123", text(again.getWindow().getDecorView(), R.id.mycar_chejia));
		save(again, "京A12345", "大众", "帕萨特", "LSV123", "EA888");
		waitFor(() -> again.isFinishing());

		List<Map<String, String>> cars = server.where("cars", "uid", uid);
		assertEquals(1, cars.size());
		assertEquals("帕萨特", cars.get(0).get("aiche_xilie"));
		assertEquals("EA888", cars.get(0).get("aiche_fadongji"));
		assertEquals("大众", cars.get(0).get("aiche_pinpai"));
	}

	@Test
	public void savingBeforeTheCarIsReadSaysItFailed() {
		newUser("13970000008", "", "2026-05-01");
		// With the server down the car read never completes. The save is therefore tapped before
		// ids is set, and it must end in the failure toast.
		server.down = true;
		try {
			add_car page = start(add_car.class);
			save(page, "京A12345", "大众", "朗逸", "LSV123", "EA211");
			waitFor(() -> "上传爱车信息失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.down = false;
		}
	}

	@Test
	public void anEmptyCarFieldAsksForTheCarInfo() {
		String uid = newUser("13970000003", "", "2026-05-01");
		add_car page = carPage();
		// The series field is left empty: a dialog asks for the car info, the page stays open and
		// no car row is stored.
		save(page, "京A12345", "大众", "", "LSV123", "EA211");
		assertEquals("请录入车辆信息", dialogMessage());
		assertFalse(page.isFinishing());
		assertTrue(server.where("cars", "uid", uid).isEmpty());
	}

	@Test
	public void theSwitchesKeepTheirStateAcrossARestart() {
		Personal_set set = start(Personal_set.class);
		// One click turns the push switch off and stores "false" under tuisong in the "send"
		// preferences. A fresh page reads it back, while the untouched voice switch still starts
		// checked.
		set.findViewById(R.id.tuisongbtn).performClick();
		assertEquals("false", set.getSharedPreferences("send", 0).getString("tuisong", ""));
		Personal_set again = start(Personal_set.class);
		assertFalse(((ToggleButton) again.findViewById(R.id.tuisongbtn)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.yuyinbtn)).isChecked());
	}

	@Test
	public void theUpdateRowOffersANewerVersionOrSaysItIsTheLatest() {
		// The version row is changed in place on the server: code 2 with name 1.1 is offered as
		// newer. finally restores 1 and 1.0, so the second click then finds the app up to date.
		Map<String, String> version = server.rows("version").get(0);
		Personal_set set = start(Personal_set.class);
		try {
			version.put("code", "2");
			version.put("name", "1.1");
			set.findViewById(R.id.geng_xin).performClick();
			assertTrue(dialogMessage().contains("1.1"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download intent is started after the positive button returns, so the test waits
			// until it can peek it before consuming it.
			waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
			Intent view = shadowOf(set).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://www.downloads.example/downLoad/app.apk", view.getDataString());
		} finally {
			version.put("code", "1");
			version.put("name", "1.0");
		}
		set.findViewById(R.id.geng_xin).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recommendListsTheUsersIReferred() {
		// Two users name the fourth user's phone as referrer and one names a phone with no user.
		// The referrer signs in last, so the list is read as that user and must hold only the two
		// referred users, in insertion order.
		newUser("13970000005", "13970000004", "2026-06-02");
		newUser("13970000006", "13970000004", "2026-06-03");
		newUser("13970000007", "13970000099", "2026-06-04");
		newUser("13970000004", "", "2026-06-01");
		ListView list = start(Recommend_Page.class).findViewById(R.id.recommendlist);
		waitForRows(list, 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("13970000005", text(list.getChildAt(0), R.id.recomname));
		assertEquals("2026-06-02", text(list.getChildAt(0), R.id.recomdate));
		assertEquals("13970000006", text(list.getChildAt(1), R.id.recomname));
		assertEquals("2026-06-03", text(list.getChildAt(1), R.id.recomdate));
	}
}
