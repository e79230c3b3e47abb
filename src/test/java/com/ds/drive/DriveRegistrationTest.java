/*
 * Walks a signed-in user through the three driver registration screens (index, information form,
 * picture screen), then checks the stored driver row, the uploaded image and the index screen
 * shown afterwards. newUser, pick, submit and waitForPicture are shared with the insurance
 * registration test. pick answers the picker with a stream registered on Robolectric's content
 * resolver; submit presses the final button and expects all three screens to close. A second test
 * checks the picture screen's own refusals: no picture chosen, and a submit for a user the server
 * doesn't have.
 */
package com.ds.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ds.AppTest;
import com.ds.myecar.R;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DriveRegistrationTest extends AppTest {
	/** A signed-in user of the server with no registration. */
	public static String newUser() {
		// nanoTime modulo 100000000 changes from call to call, so each new user gets a different
		// phone after 139.
		String uid = server.insert("users", "phone", "139" + System.nanoTime() % 100000000, "pwd", "1").get("id");
		signIn(uid);
		return uid;
	}

	/** Taps the picture view, checks it asks the system picker for an image and answers with the seed's red PNG. */
	public static void pick(Activity head, int imageId) {
		head.findViewById(imageId).performClick();
		Intent pick = shadowOf(head).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A fresh nanoTime in the uri gives each pick its own stream registration.
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		// The seed image "red" is stored as base64; its decoded bytes are what the picked uri
		// streams back.
		byte[] png = Base64.getDecoder().decode(server.find("images", "id", "red").get("data"));
		shadowOf(head.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		// receiveResult delivers the picker's answer to the screen as if the user had chosen the
		// uri.
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertNotNull(((ImageView) head.findViewById(imageId)).getDrawable());
	}

	/** Waits until the image view shows a downloaded picture. */
	public static void waitForPicture(Activity screen, int imageId) {
		// Polls until the view holds a BitmapDrawable; a null drawable or a drawable of another
		// type keeps it waiting.
		waitFor(() -> ((ImageView) screen.findViewById(imageId)).getDrawable() instanceof BitmapDrawable);
	}

	/** Submits the head screen and waits for the toast and for the three screens to close. */
	public static void submit(Activity head, int buttonId, Activity info, Activity index) {
		head.findViewById(buttonId).performClick();
		// Head finishing is polled first; once it has, the toast and the closing of info and index
		// are checked without further waiting.
		waitFor(() -> head.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing() && index.isFinishing());
	}

	@Test
	public void aNewDriverRegistersWithAPhotoAndWaitsForReview() {
		String uid = newUser();
		Drive_add_index index = start(Drive_add_index.class);
		// An empty ids means the index found no registration for this user; waiting for it ensures
		// the lookup finished before the add button is tapped.
		waitFor(() -> "".equals(index.ids));
		assertEquals("", text(index.getWindow().getDecorView(), R.id.del_index_name));
		index.findViewById(R.id.add_drive_button).performClick();
		Intent form = next(index);
		assertEquals(Drive_add_information.class.getName(), form.getComponent().getClassName());

		Drive_add_information info = start(Drive_add_information.class, form);
		info.findViewById(R.id.add_break_button).performClick();
		// Tapping next with every field empty raises a dialog instead of opening the picture
		// screen.
		assertEquals("请录入用户信息", dialogMessage());
		((EditText) info.findViewById(R.id.add_drive_name)).setText("李师傅");
		((EditText) info.findViewById(R.id.add_drive_tel)).setText("13912345678");
		((EditText) info.findViewById(R.id.add_fw_js)).setText("十年安全驾驶");
		((Spinner) info.findViewById(R.id.Spinnernx)).setSelection(3);
		((Spinner) info.findViewById(R.id.Spinnerdj)).setSelection(4);
		// Spinner positions 3 and 4 are expected to show later as 10年以上 and B2证; licheng is not
		// set on the form, yet the row is expected to hold 5万公里以下.
		info.findViewById(R.id.add_break_button).performClick();
		Intent headIntent = next(info);
		assertEquals(Drive_add_Head.class.getName(), headIntent.getComponent().getClassName());

		Drive_add_Head head = start(Drive_add_Head.class, headIntent);
		pick(head, R.id.drive_head_img);
		submit(head, R.id.add_head_button, info, index);

		Map<String, String> row = server.find("drivers", "uid", uid);
		// A new registration is stored with state 0, pending review.
		assertEquals("0", row.get("state"));
		assertEquals("13912345678", row.get("tel"));
		assertEquals("5万公里以下", row.get("licheng"));
		byte[] jpeg = Base64.getDecoder().decode(server.find("images", "id", row.get("img")).get("data"));
		// The first two bytes 0xFF 0xD8 are the JPEG start marker, so the picked PNG is expected
		// to reach the server as a JPEG.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		Drive_add_index again = start(Drive_add_index.class);
		waitForPicture(again, R.id.del_index_img);
		android.view.View page = again.getWindow().getDecorView();
		assertEquals("李师傅", text(page, R.id.del_index_name));
		assertEquals("B2证", text(page, R.id.del_index_ji));
		assertEquals("10年以上", text(page, R.id.del_index_nian));
		assertEquals("男", text(page, R.id.del_index_sex));
		assertEquals("十年安全驾驶", text(page, R.id.del_index_jj));
		assertEquals("审核中,3个工作日内与您联系，请保持手机通畅。", text(page, R.id.drive_index_state));
		// With a registration pending, the add button starts nothing.
		again.findViewById(R.id.add_drive_button).performClick();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void theHeadScreenWantsAPictureAndReportsARefusal() {
		// Signed in as an id the server has no user for, so the submit is refused.
		signIn("no-such-user");
		Drive_add_Head head = start(Drive_add_Head.class);
		head.findViewById(R.id.add_head_button).performClick();
		assertEquals("请选择头像", dialogMessage());
		pick(head, R.id.drive_head_img);
		head.findViewById(R.id.add_head_button).performClick();
		// The refusal arrives later, so the dialog text is polled; afterwards no driver row exists
		// and the screen stays open.
		waitFor(() -> "请稍后再试".equals(dialogMessage()));
		assertTrue(server.where("drivers", "uid", "no-such-user").isEmpty());
		assertFalse(head.isFinishing());
	}
}
