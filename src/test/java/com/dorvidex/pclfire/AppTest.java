package com.dorvidex.pclfire;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.models.Section;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the tests: each test gets a fresh replacement server from stubs/ and the real
 * MainFragmentActivity started on it, as the app joins its parts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainFragmentActivity activity;

	@Before
	public void startServer() throws Exception {
		DatabaseConnector.serverURL = BackendServer.start(0);
	}

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	/** Starts the app as the launcher would and lets its first requests finish. */
	protected MainFragmentActivity start() {
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper for a while, so that background requests and their replies finish. */
	protected void idle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (or fails after 10 s). */
	protected void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** Opens the first section of this template as a side-menu tap does; returns the screen shown. */
	protected Fragment open(String templateId) {
		Section section = activity.findSectionFromTemplate(templateId);
		activity.pushToSectionFragment(section);
		idle();
		return current();
	}

	protected Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	}

	/** All the text that the view and its children show. */
	protected static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** What the screen shows, the current fragment's views. */
	protected String screen() {
		return text(current().getView());
	}

	/** The message of the latest alert, or "" when none was shown. */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}
