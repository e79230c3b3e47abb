package com.example.view;

import android.content.Context;

/**
 * Sort orders of the drivers list; a pick only changes the tab title.
 */
public class Drive_ViewLeft extends ViewLeft {

	public Drive_ViewLeft(Context context) {
		super(context);
	}
}
