package com.ds.rescue;

import static com.ds.drive.DriveRegistrationTest.newUser;
import static com.ds.drive.DriveRegistrationTest.pick;
import static com.ds.drive.DriveRegistrationTest.submit;
import static com.ds.drive.DriveRegistrationTest.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.ds.AppTest;
import com.ds.myecar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RescueRegistrationTest extends AppTest {
	@Test
	public void aNewProviderRegistersWithAPhotoAndWaitsForReview() {
		String uid = newUser();
		rescue_add_index index = start(rescue_add_index.class);
		waitFor(() -> "".equals(index.ids));
		index.findViewById(R.id.rescue_drive_button).performClick();
		rescue_add_information info = start(rescue_add_information.class, next(index));
		((EditText) info.findViewById(R.id.add_rescue_name)).setText("快捷救援");
		((EditText) info.findViewById(R.id.add_rescue_tel)).setText("13712345678");
		((EditText) info.findViewById(R.id.add_rescue_js)).setText("24小时拖车");
		info.findViewById(R.id.add_rescue_button).performClick();
		rescue_add_Head head = start(rescue_add_Head.class, next(info));
		pick(head, R.id.rescue_head_img);
		submit(head, R.id.rescue_head_button, info, index);

		assertEquals("13712345678", server.find("providers", "uid", uid).get("tel"));
		rescue_add_index again = start(rescue_add_index.class);
		waitForPicture(again, R.id.rescue_index_img);
		View page = again.getWindow().getDecorView();
		assertEquals("快捷救援", text(page, R.id.rescue_index_name));
		assertEquals("24小时拖车", text(page, R.id.rescue_index_jj));
		assertEquals("审核中,3个工作日内与您联系，请保持手机通畅。", text(page, R.id.rescue_index_state));
	}

	@Test
	public void afterAFailedLoadTheRegisterButtonDoesNothing() {
		server.down = true;
		try {
			rescue_add_index index = start(rescue_add_index.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			index.findViewById(R.id.rescue_drive_button).performClick();
			assertNull(shadowOf(index).getNextStartedActivity());
		} finally {
			server.down = false;
		}
	}
}
