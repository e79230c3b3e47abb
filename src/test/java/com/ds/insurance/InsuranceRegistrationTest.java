/*
 * Registers a new insurance agent through the index, information and picture screens using the
 * driver registration helpers, then checks the stored agent row and the index screen shown once
 * the registration is pending. Position 1 on each spinner is expected to be stored as 不到1年 and 兼职.
 */
package com.ds.insurance;

import static com.ds.drive.DriveRegistrationTest.newUser;
import static com.ds.drive.DriveRegistrationTest.pick;
import static com.ds.drive.DriveRegistrationTest.submit;
import static com.ds.drive.DriveRegistrationTest.waitForPicture;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ds.AppTest;
import com.ds.myecar.R;

import java.util.Map;

import org.junit.Test;

public class InsuranceRegistrationTest extends AppTest {
	@Test
	public void aNewAgentRegistersWithAPhotoAndWaitsForReview() {
		String uid = newUser();
		insurance_add_index index = start(insurance_add_index.class);
		// An empty ids means no registration was found, so the button below opens the form.
		waitFor(() -> "".equals(index.ids));
		index.findViewById(R.id.insurance_drive_button).performClick();
		insurance_add_information info = start(insurance_add_information.class, next(index));
		((EditText) info.findViewById(R.id.add_insurance_name)).setText("王经理");
		((EditText) info.findViewById(R.id.add_insurance_tel)).setText("13812345678");
		((EditText) info.findViewById(R.id.add_insurance_js)).setText("车险理赔专家");
		((Spinner) info.findViewById(R.id.insurance_Spinner)).setSelection(1);
		((Spinner) info.findViewById(R.id.insurance_cy)).setSelection(1);
		info.findViewById(R.id.add_insurance_button).performClick();
		insurance_add_Head head = start(insurance_add_Head.class, next(info));
		pick(head, R.id.insurance_head_img);
		submit(head, R.id.insurance_head_button, info, index);

		Map<String, String> row = server.find("agents", "uid", uid);
		assertEquals("兼职", row.get("cy"));
		assertEquals("不到1年", row.get("nx"));
		// A new index screen is expected to load the pending registration, its uploaded picture
		// and the review message.
		insurance_add_index again = start(insurance_add_index.class);
		waitForPicture(again, R.id.insurance_index_img);
		View page = again.getWindow().getDecorView();
		assertEquals("王经理", text(page, R.id.insurance_index_name));
		assertEquals("女", text(page, R.id.insurance_index_sex));
		assertEquals("车险理赔专家", text(page, R.id.insurance_index_jj));
		assertEquals("审核中,3个工作日内与您联系，请保持手机通畅。", text(page, R.id.insurance_index_state));
	}
}
