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
 * Areas: first the city in gps (value "": the whole city), then its districts, each with its name as value;
 * the value picked is sent as "qu".
 */
public class ViewTow extends RelativeLayout {
	/** The located city, set by the screen before it makes this view. */
	public static String gps = "";
	private static final String[] DISTRICTS = { "金水区", "二七区", "中原区", "管城回族区", "惠济区" };

	private static String[] cityAndDistricts() {
		String[] texts = new String[DISTRICTS.length + 1];
		texts[0] = gps.equals("") ? "全城" : gps;
		System.arraycopy(DISTRICTS, 0, texts, 1, DISTRICTS.length);
		return texts;
	}

	private static String[] districtValues() {
		String[] values = new String[DISTRICTS.length + 1];
		values[0] = "";
		System.arraycopy(DISTRICTS, 0, values, 1, DISTRICTS.length);
		return values;
	}

	private String[] texts;
	private String[] values;
	private String showText;
	private OnSelectListener mOnSelectListener;

	public ViewTow(Context context) {
		this(context, cityAndDistricts(), districtValues());
	}

	/** A list of other options, for subclasses: picking texts[i] hands on values[i]. */
	protected ViewTow(Context context, String[] texts, String[] values) {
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
				showText = ViewTow.this.texts[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(ViewTow.this.values[position], showText);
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
