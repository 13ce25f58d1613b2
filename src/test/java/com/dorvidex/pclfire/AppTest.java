package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.SmartFragmentStatePagerAdapter;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Base of the tests: each test gets a fresh replacement server from stubs/ and the real
 * MainFragmentActivity started on it, as the app joins its parts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainFragmentActivity activity;
	protected ActivityController<MainFragmentActivity> controller;

	@Before
	public void startServer() throws Exception {
		DatabaseConnector.serverURL = BackendServer.start(0);
		// The lead form posts to its own URL, so it is pointed at the same test server.
		OOTBContactFragment.leadURL = DatabaseConnector.serverURL + "oasiscrm/leadcapture_01.asp";
	}

	@After
	public void stopServer() {
		// The app's background work still queued finishes in this test: a task cut off by the
		// teardown (a preferences commit) would hold the serial executor in the next tests.
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		waitFor(() -> drained.getCount() == 0);
		// Destroyed, so its fragments let go of the broadcasts the next test sends.
		if (controller != null)
			controller.pause().stop().destroy();
		BackendServer.stop();
		// This is static state, so it is reset before the next test.
		UniversalMethods.setRefreshPeriod(0);
	}

	/** Starts the app as the launcher would and lets its first requests finish. */
	protected MainFragmentActivity start() {
		// setup() takes the activity through create, start and resume, as a launch does.
		controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/**
	 * Starts the app on the bundled business as changed by edit, cached by an earlier refresh
	 * that is still fresh (refreshPeriod one hour), so the start shows it without refreshing.
	 */
	protected MainFragmentActivity startCached(Consumer<JsonObject> edit) throws Exception {
		// Read from the app's own asset, so the tests follow the bundled data.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/businessData1001.txt")), StandardCharsets.UTF_8)).getAsJsonObject();
		// One hour in seconds, so the cached copy is still fresh when the app starts.
		data.getAsJsonArray("business").get(0).getAsJsonObject().addProperty("refreshPeriod", "3600");
		edit.accept(data);
		Context app = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = app.openFileOutput("businessData1001", Context.MODE_PRIVATE)) {
			out.write(data.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Sets the initialDelete1.3 flag and stamps the last refresh with the current time in
		// seconds, so the start reads the file above as fresh.
		app.getSharedPreferences("MainFragmentActivity", Context.MODE_PRIVATE).edit().putString("initialDelete1.3", "yes")
				.putString("LastBusinessDataRefresh:1001", "" + System.currentTimeMillis() / 1000).commit();
		return start();
	}

	/** Runs the main looper for a while, so that background requests and their replies finish. */
	protected void idle() {
		// Ten rounds with sleeps, about 300 ms, give background threads time to post replies to
		// the main looper; one idle alone would miss late replies.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Runs whatever the last sleep let arrive.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (or fails after 30 s). */
	protected void waitFor(BooleanSupplier condition) {
		// 1500 rounds of 20 ms make the 30 s limit.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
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

	/** The view of the tab at this position of the current paged screen. */
	protected View page(int position) {
		ViewPager pager = current().getView().findViewById(R.id.pager);
		return ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(position).getView();
	}

	/** The page that this pager shows now. */
	protected Fragment page(ViewPager pager) {
		// For a fragment pager, this returns the page already made for the current item.
		return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	/** All the text that the view and its children show. */
	protected static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Hidden subtrees add no text, as the user would not see it.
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

	/**
	 * Taps the shown text in the current screen as a finger would: the nearest view around it that
	 * listens to clicks, or the list row holding it.
	 */
	protected void tap(String shown) {
		View view = find(current().getView(), shown);
		assertTrue("not shown: " + shown, view != null);
		// Walks up from the text until the view root. A view with its own click listener wins over
		// the list row holding it. If nothing on the way handles clicks, the tap does nothing.
		for (; view.getParent() instanceof View; view = (View) view.getParent()) {
			if (view.hasOnClickListeners()) {
				view.performClick();
				break;
			}
			// List rows are clicked through their AdapterView, so the list's item listener runs.
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		idle();
	}

	private static View find(View view, String shown) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return null;
		// Only the whole text matches, not a part of it.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(shown))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), shown);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Sends the server this command of the business as another device would; returns its answer. */
	protected static JsonObject server(String command, String moreForm) throws Exception {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(DatabaseConnector.serverURL + command).openConnection();
		connection.setDoOutput(true);
		// The form is sent as is, so moreForm must start with "&" and be encoded already.
		connection.getOutputStream().write(("_command=" + command + "&business_id=" + DatabaseConnector.BusinessId + moreForm).getBytes(StandardCharsets.UTF_8));
		return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	protected void fill(int id, String text) {
		((EditText) current().getView().findViewById(id)).setText(text);
	}

	/** Taps OK on the latest alert. */
	protected void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Grants the storage permission that a tap on a document asked for, as the user would. */
	protected void grantAskedStoragePermission() {
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		// The app asks with request code 5; Robolectric records the request as a started activity
		// with this action.
		assertEquals(5, asked.requestCode);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
		// Robolectric does not deliver the result by itself, so it is handed to the activity here.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("Success! You can access downloaded documents. Please try again.", alert());
		ok();
	}

	/** Stores a visible login as of this person, as a login reply does. */
	protected void loggedInAs(String id) {
		UniversalMethods.storeStringForKey(activity, id, "loginID");
		UniversalMethods.storeBoolForKey(activity, true, "loginVisible");
	}

	/** The message of the latest alert, or "" when none was shown. */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Logs in on the Login section as the user would and waits until the reply is handled. */
	protected void login(String email, String password) {
		// "16" is the Login template.
		open("16");
		fill(R.id.loginEmailEditText, email);
		fill(R.id.loginPasswordEditText, password);
		current().getView().findViewById(R.id.loginImageView).performClick();
		// The app blocks touches while the login request runs; once the flag is cleared, the reply
		// has been handled.
		waitFor(() -> (activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
	}
}
