package com.example.view;

import android.content.Context;

/**
 * Areas of the drivers list; a pick only changes the tab title.
 */
public class Drive_ViewTow extends ViewTow {

	public Drive_ViewTow(Context context) {
		super(context);
	}
}
