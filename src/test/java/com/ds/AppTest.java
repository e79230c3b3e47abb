package com.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.server.AppServer;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of the app's tests: the replacement server (started once per JVM), a signed-in user, waiting for screens. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected static final AppServer server = AppServer.start();

	/** Stores user id as the signed-in user, as the log-in screen does. */
	protected static void signIn(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("id", id).commit();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Runs the main looper until condition holds, for 10 s at most. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until list shows count rows and lays them out. */
	protected static void waitForRows(final ListView list, final int count) {
		waitFor(() -> list.getAdapter().getCount() >= count);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/**
	 * Runs load, which starts loading list's rows, while the server holds its answers; then, without running the main
	 * looper, waits until the adapter changes its count or a message is posted to the main looper (2 s at most), and
	 * checks that list was told of the change: its getCount() is the count it was last told of. Answers list.
	 */
	protected static ListView assertToldOfRows(Callable<ListView> load) throws Exception {
		ListView list;
		synchronized (server) {
			list = load.call();
			shadowOf(Looper.getMainLooper()).idle();
		}
		long end = System.currentTimeMillis() + 2000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && list.getCount() == list.getAdapter().getCount()
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("rows changed without a notice to the list", list.getCount(), list.getAdapter().getCount());
		return list;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The next screen a screen starts, once it does. */
	protected static Intent next(Activity screen) {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** next(activity), checked to be of type. */
	protected static Intent next(Activity activity, Class<?> type) {
		Intent next = next(activity);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Checks that each "ds/cm" given was last asked over TLS. */
	protected static void assertSentOverTls(String... requests) {
		for (String request : requests) {
			assertEquals(request, "https", server.schemes.get(request));
		}
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog, once one shows. */
	protected static String dialogMessage() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Waits until the latest dialog shows message. */
	protected static void waitForDialog(final String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}
}
