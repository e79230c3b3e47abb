package com.example.view;

import android.content.Context;

/**
 * Areas: first the city in gps (value "": the whole city), then its districts, each with its name as value;
 * the value picked is sent as "qu".
 */
public class ViewTow extends ViewLeft {
	/** The located city, set by the screen before it makes this view. */
	public static String gps = "";
	private static final String[] DISTRICTS = { "金水区", "二七区", "中原区", "管城回族区", "惠济区" };

	private static String[] cityAndDistricts() {
		String[] texts = new String[DISTRICTS.length + 1];
		texts[0] = gps.equals("") ? "全城" : gps;
		System.arraycopy(DISTRICTS, 0, texts, 1, DISTRICTS.length);
		return texts;
	}

	private static String[] districtValues() {
		String[] values = new String[DISTRICTS.length + 1];
		values[0] = "";
		System.arraycopy(DISTRICTS, 0, values, 1, DISTRICTS.length);
		return values;
	}

	public ViewTow(Context context) {
		super(context, cityAndDistricts(), districtValues());
	}
}
