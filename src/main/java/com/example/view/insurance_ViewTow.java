package com.example.view;

import android.content.Context;

/**
 * Areas of the insurance agents list; a pick only changes the tab title.
 */
public class insurance_ViewTow extends ViewTow {

	public insurance_ViewTow(Context context) {
		super(context);
	}
}
