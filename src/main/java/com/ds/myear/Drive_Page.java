/*
 * Shows the drive_page layout when created; it keeps no state and handles no input.
 */
package com.ds.myear;

import android.app.Activity;
import android.os.Bundle;

import com.ds.myecar.R;

public class Drive_Page extends Activity {

	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.drive_page);
	    }
}
