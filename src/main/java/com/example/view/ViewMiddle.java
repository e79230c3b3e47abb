package com.example.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ds.myecar.R;

/**
 * Shop categories, the first meaning all; the text picked is sent as "class".
 */
public class ViewMiddle extends RelativeLayout {
	private static final String[] KINDS = { "全部分类", "洗车", "美容", "保养", "维修" };
	private String[] texts;
	private String[] values;
	private String showText;
	private OnSelectListener mOnSelectListener;

	public ViewMiddle(Context context) {
		this(context, KINDS, KINDS);
	}

	/** A list of other options, for subclasses: picking texts[i] hands on values[i]. */
	protected ViewMiddle(Context context, String[] texts, String[] values) {
		super(context);
		this.texts = texts;
		this.values = values;
		showText = texts[0];
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showText = ViewMiddle.this.texts[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(ViewMiddle.this.values[position], showText);
				}
			}
		});
	}

	/** The text of the option picked last, the first option's before any pick. */
	public String getShowText() {
		return showText;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String distance, String showText);
	}
}
