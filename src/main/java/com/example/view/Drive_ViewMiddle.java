package com.example.view;

import android.content.Context;

/**
 * Licence levels of the drivers list; a pick only changes the tab title.
 */
public class Drive_ViewMiddle extends ViewMiddle {
	private static final String[] LEVELS = { "全部驾照", "A1", "A2", "A3", "B1", "B2", "C1", "C2", "C3", "C4" };

	public Drive_ViewMiddle(Context context) {
		super(context, LEVELS, LEVELS);
	}
}
