package com.ds.myear;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ds.myecar.R;

/**
 * Only inflates the yingji_page layout, whose back control finishes it; it has no other behaviour.
 */
public class yingji_page extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingji_page);
		findViewById(R.id.yingji_break).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
