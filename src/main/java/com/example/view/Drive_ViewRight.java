package com.example.view;

import android.content.Context;

/**
 * Driving years of the drivers list; a pick only changes the tab title.
 */
public class Drive_ViewRight extends ViewRight {
	private static final String[] YEARS = { "驾龄不限", "1-3年", "4-6年", "5-10年", "10年以上" };

	public Drive_ViewRight(Context context) {
		super(context, YEARS, YEARS);
	}
}
