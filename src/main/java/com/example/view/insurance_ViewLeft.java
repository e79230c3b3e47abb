package com.example.view;

import android.content.Context;

/**
 * Sort orders of the insurance agents list; a pick only changes the tab title.
 */
public class insurance_ViewLeft extends ViewLeft {

	public insurance_ViewLeft(Context context) {
		super(context);
	}
}
