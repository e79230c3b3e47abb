/*
 * The class-level native graphics mode makes drawing produce real pixels, so the saved picture
 * shows the actual screen. The launcher is resolved through the package manager rather than named
 * directly, so the manifest's launcher entry is tested along with the activity.
 */
package com.ds.myear;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ds.AppTest;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start run: launches the manifest's launcher activity and saves a picture of its screen as target/launcher.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTest {

	@Test
	public void theLauncherStartsAndShowsItsScreen() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Only the first resolved entry is checked, so with several launcher activities the order
		// of resolution would matter.
		assertEquals(TabMenu.class.getName(), found.get(0).activityInfo.name);
		Activity launcher = Robolectric.buildActivity(TabMenu.class, main).setup().get();
		waitFor(() -> true);
		View screen = launcher.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480 by 800 by hand, the bitmap's
		// size, so the whole screen fits the picture.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory. FileOutputStream throws if the target
		// folder does not exist.
		try (OutputStream out = new FileOutputStream("target/launcher.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
