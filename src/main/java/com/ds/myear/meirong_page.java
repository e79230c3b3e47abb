package com.ds.myear;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ds.myecar.R;

/**
 * Only inflates the meirong_page layout, whose back control finishes it; it has no other behaviour.
 */
public class meirong_page extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meirong_page);
		findViewById(R.id.meirong_break).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
