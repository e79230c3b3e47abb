package com.example.view;

import android.content.Context;

/**
 * Job types of the insurance agents list; a pick only changes the tab title.
 */
public class insurance_ViewMiddle extends ViewMiddle {
	private static final String[] TYPES = { "全部类型", "专职", "兼职" };

	public insurance_ViewMiddle(Context context) {
		super(context, TYPES, TYPES);
	}
}
