package com.example.view;

import android.content.Context;

/**
 * Working years of the insurance agents list; a pick only changes the tab title.
 */
public class insurance_ViewRight extends ViewRight {
	private static final String[] YEARS = { "年限不限", "不到1年", "1-3年", "3-5年", "5年以上" };

	public insurance_ViewRight(Context context) {
		super(context, YEARS, YEARS);
	}
}
