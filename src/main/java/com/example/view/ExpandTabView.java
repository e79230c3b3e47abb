package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of filter tabs, one toggle per title. Tapping a toggle shows that tab's view in a popup under the bar;
 * tapping it again, tapping another tab or onPressBack closes it.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
	private ArrayList<ToggleButton> toggles = new ArrayList<ToggleButton>();
	private ArrayList<PopupWindow> popups = new ArrayList<PopupWindow>();
	/** The tab whose popup is showing, -1 when none. */
	private int open = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** One tab for each title, the view at the same index being its popup's content. */
	public void setValue(List<String> titles, List<View> views) {
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			ToggleButton toggle = new ToggleButton(getContext());
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int was = open;
					onPressBack();
					if (was != position) {
						open = position;
						toggles.get(position).setChecked(true);
						popups.get(position).showAsDropDown(ExpandTabView.this);
					}
				}
			});
			addView(toggle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			toggles.add(toggle);
			setTitle(titles.get(i), i);
			PopupWindow popup = new PopupWindow(views.get(i), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setOnDismissListener(this);
			popups.add(popup);
		}
	}

	public void setTitle(String title, int position) {
		ToggleButton toggle = toggles.get(position);
		toggle.setTextOn(title);
		toggle.setTextOff(title);
		toggle.setText(title);
	}

	public String getTitle(int position) {
		return toggles.get(position).getText().toString();
	}

	/** Closes the open popup; answers false when none was open. */
	public boolean onPressBack() {
		if (open < 0) {
			return false;
		}
		popups.get(open).dismiss();
		return true;
	}

	@Override
	public void onDismiss() {
		if (open >= 0) {
			toggles.get(open).setChecked(false);
			open = -1;
		}
	}
}
