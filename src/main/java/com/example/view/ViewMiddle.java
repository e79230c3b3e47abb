package com.example.view;

import android.content.Context;

/**
 * Shop categories, the first meaning all; the text picked is sent as "class".
 */
public class ViewMiddle extends ViewLeft {
	private static final String[] KINDS = { "全部分类", "洗车", "美容", "保养", "维修" };

	public ViewMiddle(Context context) {
		this(context, KINDS, KINDS);
	}

	protected ViewMiddle(Context context, String[] texts, String[] values) {
		super(context, texts, values);
	}
}
