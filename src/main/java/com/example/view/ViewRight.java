package com.example.view;

import android.content.Context;

/**
 * A few more shop options; a pick only changes the tab title.
 */
public class ViewRight extends ViewLeft {
	private static final String[] MORE = { "全部商家", "认证商家", "优惠商家" };

	public ViewRight(Context context) {
		this(context, MORE, MORE);
	}

	protected ViewRight(Context context, String[] texts, String[] values) {
		super(context, texts, values);
	}
}
