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
 * Sort orders of the shop list; the text picked is sent as "paixu".
 * The other filter views are lists of their own options built the same way.
 */
public class ViewLeft extends RelativeLayout {
	private static final String[] SORTS = { "默认排序", "评分最高" };
	private String[] texts;
	private String[] values;
	private String showText;
	private OnSelectListener mOnSelectListener;

	public ViewLeft(Context context) {
		this(context, SORTS, SORTS);
	}

	/** A list of other options, for subclasses: picking texts[i] hands on values[i]. */
	protected ViewLeft(Context context, String[] texts, String[] values) {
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
				showText = ViewLeft.this.texts[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(ViewLeft.this.values[position], showText);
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
