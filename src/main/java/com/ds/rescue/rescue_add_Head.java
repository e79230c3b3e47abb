/*
 * Configures the Drive_add_Head picture-submit screen for rescue sign-up: its layout, control ids,
 * submit address and preferences name.
 */
package com.ds.rescue;

import com.ds.drive.Drive_add_Head;
import com.ds.myecar.R;

/**
* 救援登记：选择头像并提交
*/
public class rescue_add_Head extends Drive_add_Head {

	public rescue_add_Head() {
		layout = R.layout.rescue_add_head;
		backId = R.id.rescue_head_back;
		imgId = R.id.rescue_head_img;
		buttonId = R.id.rescue_head_button;
		urlStr = "http://api.service.example/index.aspx?ds=jiuyuan&cm=add";
		prefs = "rescue";
	}

	@Override
	protected void finishForm() {
		// Finishes both earlier rescue sign-up screens through their classes' static fields.
		rescue_add_information.info.finish();
		rescue_add_index.index.finish();
	}
}
