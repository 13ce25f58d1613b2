/*
 * Covers the people screen opened with "12" and the editor for the logged-in person's own profile.
 * jobTitle reads the editor's field, and save presses the top-right button. annLogsInWith asks the
 * server directly, with the password hashed by UniversalMethods.createSHA512, to find which
 * password the server now holds. The tests check the lettered list and the read-only profile, the
 * contacts permission request, saving an edited job title, that a new password needs the current
 * one, and that a profile whose load failed is not saved over the server's copy.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class PeopleTest extends AppTest {

	private View editButton() {
		return current().getView().findViewById(R.id.editInfoButton);
	}

	private String jobTitle() {
		return ((EditText) current().getView().findViewById(R.id.jobTitleEditText)).getText().toString();
	}

	private void save() {
		activity.findViewById(R.id.topRightButton).performClick();
		idle();
	}

	/** Whether the server takes this password for Ann's login. */
	private static boolean annLogsInWith(String password) throws Exception {
		// The reply counts as a successful login only when it has an id field.
		return server("loginPeople", "&email=ann@example.org&password=" + UniversalMethods.createSHA512(password)).has("id");
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void listIsLetteredAndATapOpensTheProfileWithoutEditing() {
		start();
		open("12");
		// Entries are sorted by surname (Dunn, Lee, Ray); each surname initial heads its group,
		// and each name is followed by its company.
		assertTrue(screen().contains("D\nCy Dunn\nGamma\nL\nAnn Lee\nAcme\nR\nBob Ray\nBeta\n"));
		tap("Ann Lee");
		assertTrue(current() instanceof ScrollingCategoryFragment);
		assertTrue(screen().contains("Ann Lee\nAcme | CEO\n"));
		assertTrue(screen().contains("ann@example.org"));
		assertTrue(screen().contains("Keynote speaker."));
		// With no one logged in, the profile keeps the edit button hidden.
		assertFalse(editButton().isShown());
	}

	@Test
	public void addingToContactsWithOnlyTheWritePermissionAsksToReadThemToo() {
		start();
		open("12");
		tap("Ann Lee");
		// Granting only WRITE_CONTACTS leaves READ_CONTACTS missing, so the click must request it.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		current().getView().findViewById(R.id.addressBookButton).performClick();
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
	}

	@Test
	public void ownProfileEditIsSavedAndShown() {
		start();
		login("ann@example.org", "demo");
		editButton().performClick();
		idle();
		assertTrue(current() instanceof EditProfile);
		// The job title arrives from the server after the editor opens. The test waits for CEO
		// before overwriting it, so the loaded value cannot replace the edit.
		waitFor(() -> ((EditText) current().getView().findViewById(R.id.jobTitleEditText)).getText().toString().equals("CEO"));
		((EditText) current().getView().findViewById(R.id.jobTitleEditText)).setText("Chair");
		activity.findViewById(R.id.topRightButton).performClick();
		waitFor(() -> alert().equals("This profile has been successfully updated"));
		idle();
		assertTrue(screen().contains("Ann Lee\nAcme | Chair\n"));
	}

	@Test
	public void aNewPasswordNeedsTheCurrentOne() throws Exception {
		start();
		login("ann@example.org", "demo");
		editButton().performClick();
		idle();
		waitFor(() -> jobTitle().equals("CEO"));
		fill(R.id.newPasswordEditText, "s3cret");
		fill(R.id.reenterNewPasswordEditText, "s3cret");
		save();
		waitFor(() -> alert().equals("This profile could not be updated. Please check your current password and internet connection and try again."));
		// The refused save must leave the server accepting the old password.
		assertTrue(annLogsInWith("demo"));

		fill(R.id.currentPasswordEditText, "demo");
		save();
		waitFor(() -> alert().equals("This profile has been successfully updated"));
		assertTrue(annLogsInWith("s3cret"));
	}

	@Test
	public void aProfileThatDidNotLoadIsNotSavedEmpty() throws Exception {
		start();
		login("ann@example.org", "demo");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored before saving.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		editButton().performClick();
		idle();
		// With no network the editor loads nothing, and the job title stays empty.
		assertEquals("", jobTitle());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		save();
		assertEquals("This profile could not be loaded, so it cannot be saved. Please check your internet connection and open it again.", alert());
		idle();
		// The server still holds CEO, so the empty form was not sent.
		assertEquals("CEO", server("getPeopleInfo", "&theId=pp1").get("jobTitle").getAsString());
	}
}
