/*
 * Robolectric tests for the launcher tab menu and the home page. They cover the three tabs and the
 * activity each one hosts, the red-packet dialog that shows once, the sign-in check on the
 * personal tab, the located city, the registered-user count, and where each home icon leads. The
 * nested shadow replaces Geocoder, so reverse geocoding returns whatever list a test puts in its
 * static field. Static fields such as TabMenu.price and CityGeocoder.addresses are set before
 * start, so the new activity reads them when it is created.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TabHost;

import com.ds.AppTest;
import com.ds.drive.Drive_Page;
import com.ds.insurance.insurance_Page;
import com.ds.myecar.R;
import com.ds.rescue.rescue_Page;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Installs CityGeocoder as the Geocoder shadow for every test in this class.
 */
@Config(shadows = HomeTest.CityGeocoder.class)
public class HomeTest extends AppTest {

	/** The geocoder of this test: it finds the city the test gives. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Shared by every geocoder instance. It starts empty, so a lookup finds nothing unless a
		 * test assigns a list before the location arrives.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	@Test
	public void theLauncherHasItsThreeTabsAndShowsTheRedPacketOnce() {
		// Set before start so the new menu sees a price of 5. The test expects that amount in the
		// dialog text and the field emptied afterwards, which is what keeps the packet from
		// showing a second time.
		TabMenu.price = "5";
		TabMenu menu = start(TabMenu.class);
		waitForDialog("恭喜您获得5元红包");
		assertEquals("", TabMenu.price);
		TabHost tabs = TabMenu.mth;
		// Each tab spec's content intent names the activity that tab hosts, looked up by the tab's
		// tag.
		assertEquals(Index_Page.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("首页")).getContentAsIntent().getComponent().getClassName());
		assertEquals(Businessman_Page.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("商家")).getContentAsIntent().getComponent().getClassName());
		assertEquals(Personal_Page.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("我的")).getContentAsIntent().getComponent().getClassName());

		menu.findViewById(R.id.radio_button2).performClick();
		assertEquals("商家", tabs.getCurrentTabTag());
		// Signed in with an empty id, the third button starts login_Page instead of switching
		// tabs. Signed in as "1", the same button selects the 我的 tab.
		signIn("");
		menu.findViewById(R.id.radio_button3).performClick();
		assertEquals(login_Page.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		signIn("1");
		menu.findViewById(R.id.radio_button0).performClick();
		menu.findViewById(R.id.radio_button3).performClick();
		assertEquals("我的", tabs.getCurrentTabTag());
	}

	@Test
	public void homeShowsAndStoresTheLocatedCityAndTheUserCount() {
		Context app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before the page starts, so it can receive the
		// simulated fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setSubLocality("南山区");
		// The shadow returns this address for any coordinates. The page must show the locality
		// 深圳市, not the province or the district.
		CityGeocoder.addresses = Collections.singletonList(address);
		Index_Page home = start(Index_Page.class);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(22.54);
		location.setLongitude(113.93);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		waitFor(() -> Index_Page.gps_name.getText().toString().equals("深圳市"));
		// The city is also stored under key "gps" in the "gps" preferences, the same entry
		// ShopTest's city helper writes to pick the located city.
		assertEquals("深圳市", app.getSharedPreferences("gps", Context.MODE_PRIVATE).getString("gps", ""));
		// The expected text is computed from the users table's row count at this moment, followed
		// by a fixed suffix.
		String count = server.rows("users").size() + "人已经注册车e族";
		waitFor(() -> text(home.getWindow().getDecorView(), R.id.ren).equals(count));
	}

	@Test
	public void homeIconsOpenTheirPages() {
		Index_Page home = start(Index_Page.class);
		// icons and pages are parallel arrays: the icon at index i must start pages[i].
		int[] icons = { R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4, R.id.icon_5, R.id.icon_6, R.id.icon_8 };
		Class<?>[] pages = { xiche_page.class, Illegal_Page.class, Drive_Page.class, rescue_Page.class,
				meirong_page.class, insurance_Page.class, yingji_page.class };
		for (int i = 0; i < icons.length; i++) {
			home.findViewById(icons[i]).performClick();
			// getNextStartedActivity consumes the intent, so each pass checks only the activity
			// its own click started.
			assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Signed out, the route entry also leads to login_Page.
		signIn("");
		home.findViewById(R.id.index_Route).performClick();
		assertEquals(login_Page.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		xiche_page wash = start(xiche_page.class);
		// The back control of the wash page finishes it.
		wash.findViewById(R.id.xiche_break).performClick();
		assertEquals(true, wash.isFinishing());
	}
}
