/*
 * Hosts the main screen as three tabs (home, shops and personal), switched from a RadioGroup.
 * Choosing the personal button opens the login page when the "test" prefs hold no user id, and
 * otherwise shows the personal tab. A non-empty static price set before this activity starts is
 * shown once in a red-packet dialog, then cleared so it does not show again.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.ds.myecar.R;

public class TabMenu extends TabActivity implements OnCheckedChangeListener {
	/**
	 * Static so other classes can reach the tab host; it refers to the TabHost of the most
	 * recently created instance.
	 */
	public static TabHost mth;
	public static RadioButton button3;
	public static String price = "";// 注册获得的红包金额
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mth = getTabHost();
		mth.addTab(mth.newTabSpec("首页").setIndicator("首页")
				.setContent(new Intent(this, Index_Page.class)));
		mth.addTab(mth.newTabSpec("商家").setIndicator("商家")
				.setContent(new Intent(this, Businessman_Page.class)));
		// Uses Index_Page.TAB_PAGE as the tag, so the switch in onCheckedChanged finds the same
		// tab.
		mth.addTab(mth.newTabSpec(Index_Page.TAB_PAGE).setIndicator(Index_Page.TAB_PAGE)
				.setContent(new Intent(this, Personal_Page.class)));
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(this);
		button3 = (RadioButton) findViewById(R.id.radio_button3);
		if (!price.equals("")) {
			new AlertDialog.Builder(this).setTitle("红包")
					.setMessage("恭喜您获得" + price + "元红包")
					.setPositiveButton("确定", null).show();
			price = "";
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			mth.setCurrentTabByTag("首页");
			break;
		case R.id.radio_button2:
			mth.setCurrentTabByTag("商家");
			break;
		case R.id.radio_button3:
			SharedPreferences sharedPreferences = getSharedPreferences("test",
					Activity.MODE_PRIVATE);
			// An empty stored id means no one is signed in.
			if (sharedPreferences.getString("id", "").equals("")) {
				Intent in = new Intent(this, login_Page.class);
				startActivity(in);
			} else {
				mth.setCurrentTabByTag(Index_Page.TAB_PAGE);
			}
			break;
		default:
			break;
		}
	}
}
