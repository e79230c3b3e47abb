/*
 * Reuses Drive_add_Head's pick-and-submit flow for insurance adviser registration. The constructor
 * swaps in its own view ids, endpoint and "insurance" prefs file before onCreate reads them, and
 * finishForm closes the insurance form pages.
 */
package com.ds.insurance;

import com.ds.drive.Drive_add_Head;
import com.ds.myecar.R;

/**
* 保险顾问登记：选择头像并提交
*/
public class insurance_add_Head extends Drive_add_Head {

	public insurance_add_Head() {
		layout = R.layout.insurance_add_head;
		backId = R.id.insurance_head_back;
		imgId = R.id.insurance_head_img;
		buttonId = R.id.insurance_head_button;
		urlStr = "http://api.insurance.example/index.aspx?ds=chexian&cm=add";
		prefs = "insurance";
	}

	@Override
	protected void finishForm() {
		insurance_add_information.info.finish();
		insurance_add_index.index.finish();
	}
}
