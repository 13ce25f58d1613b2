/*
 * Checks sign-up, login, logout and password reset. Section 22 sends a logged-out user through an
 * alert to the sign-up form, and the stored loginID in the activity's preferences shows who is
 * logged in. Replies to requests are awaited with waitFor, while other alerts are asserted right
 * after the click. BackendServer.stop and a null active network cover failures, and
 * BackendServer.mail shows what the server sent.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.ScrollingCategoryFragment;

import org.junit.Test;

import backend.BackendServer;

public class LoginTest extends AppTest {

	private String loginId() {
		// An empty string means no one is logged in.
		return activity.getPreferences(Context.MODE_PRIVATE).getString("loginID", "");
	}

	private void openSignUp() {
		start();
		open("22");
		assertEquals("You must login or sign up in order to use punch cards.", alert());
		ok();
		idle();
		assertTrue(current() instanceof SignUpFragment);
	}

	private void signUp(String email, String password, String confirm) {
		fill(R.id.firstNameEditText, "Dana");
		fill(R.id.lastNameEditText, "Fox");
		fill(R.id.emailEditText, email);
		fill(R.id.passwordEditText, password);
		fill(R.id.confirmPasswordEditText, confirm);
		fill(R.id.zipCodeEditText, "62701");
		current().getView().findViewById(R.id.signUpButton).performClick();
		idle();
	}

	private void tapSideMenu(String row) {
		activity.findViewById(R.id.topRightMenuButton).performClick();
		ListView menu = activity.rightMenu.findViewById(R.id.rightSideListView);
		// Scrolls to the last row first, because a ListView has child views only for the rows on
		// screen, and the wanted row must be among them to be clicked.
		menu.setSelection(menu.getCount() - 1);
		idle();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView title = menu.getChildAt(i).findViewById(R.id.titleTextView);
			// Rows without a titleTextView are skipped; every row whose title matches is clicked.
			if (title != null && title.getText().toString().equals(row))
				menu.getChildAt(i).performClick();
		}
		idle();
	}

	@Test
	public void signUpThenLogOutAndLogInAgain() {
		openSignUp();
		signUp("dana@example.org", "s3cret", "s3cret");
		waitFor(() -> alert().equals("You have created your account!"));
		ok();
		idle();
		assertTrue(current() instanceof PunchCardsFragment);
		// The new account's id is not known in advance, so only a non-empty value is checked.
		assertTrue(loginId().length() > 0);

		tapSideMenu("Logout");
		assertEquals("", loginId());
		assertTrue(current() instanceof HomeFragment);

		controller.pause().resume();
		idle();
		login("dana@example.org", "s3cret");
		assertTrue(current() instanceof ScrollingCategoryFragment);
		assertTrue(screen().contains("Dana Fox"));
	}

	@Test
	public void signUpRefusesMismatchedPasswordsAndATakenEmail() {
		openSignUp();
		// The mismatch alert is checked right after the click, without waiting.
		signUp("dana@example.org", "s3cret", "other");
		assertEquals("The passwords don't match.", alert());
		ok();
		signUp("ANN@example.org", "s3cret", "s3cret");
		waitFor(() -> alert().equals("There is already a user signed up with this email address. Please login."));
		ok();
		idle();
		assertTrue(current() instanceof LoginFragment);
		assertEquals("ANN@example.org", ((EditText) current().getView().findViewById(R.id.loginEmailEditText)).getText().toString());
		assertEquals("", loginId());
	}

	@Test
	public void signUpWithoutAReplyCanBeTriedAgain() {
		openSignUp();
		BackendServer.stop();
		signUp("dana@example.org", "s3cret", "s3cret");
		// With the backend stopped the request fails, and the sign-up button is enabled again so
		// the user can retry.
		waitFor(() -> alert().startsWith("Something went wrong."));
		assertTrue(current().getView().findViewById(R.id.signUpButton).isEnabled());
	}

	@Test
	public void onlyTheRightPasswordLogsIn() {
		start();
		// "Demo" differs from the right password "demo" only in case and is refused.
		login("ann@example.org", "Demo");
		assertEquals("The username or password is not correct. Please try again.", alert());
		assertEquals("", loginId());
		ok();
		login("ann@example.org", "demo");
		assertEquals("pp1", loginId());
		assertTrue(screen().contains("Ann Lee"));
	}

	@Test
	public void loginOfflineLeavesTheScreenUsable() {
		start();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login("ann@example.org", "demo");
		assertEquals("You are not connected to the internet", alert());
		// No FLAG_NOT_TOUCHABLE remains on the window, so the screen still takes touches after the
		// failed attempt.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Test
	public void forgottenPasswordIsMailed() {
		start();
		open("16");
		// "ann" is refused as an address, and the mail count of 1 below shows it sent no mail.
		fill(R.id.loginEmailEditText, "ann");
		current().getView().findViewById(R.id.forgotPasswordTextView).performClick();
		assertEquals("Please enter a valid email address into the email field and try again.", alert());
		ok();
		fill(R.id.loginEmailEditText, "ann@example.org");
		current().getView().findViewById(R.id.forgotPasswordTextView).performClick();
		// Dismisses the alert the tap shows before the success alert from the reply is awaited.
		ok();
		waitFor(() -> alert().startsWith("Success, your new password has been sent to your email."));
		// Exactly one mail, to the address typed, is recorded by the backend.
		assertEquals(1, BackendServer.mail.size());
		assertEquals("ann@example.org", BackendServer.mail.get(0).get("to").getAsString());
	}
}
