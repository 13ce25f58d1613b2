package com.dorvidex.pclfire;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.dorvidex.customclass.ScrollingCategoryFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class PeopleTest extends AppTest {

	private View editButton() {
		return current().getView().findViewById(R.id.editInfoButton);
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void listIsLetteredAndATapOpensTheProfileWithoutEditing() {
		start();
		open("12");
		assertTrue(screen().contains("D\nCy Dunn\nGamma\nL\nAnn Lee\nAcme\nR\nBob Ray\nBeta\n"));
		tap("Ann Lee");
		assertTrue(current() instanceof ScrollingCategoryFragment);
		assertTrue(screen().contains("Ann Lee\nAcme | CEO\n"));
		assertTrue(screen().contains("ann@example.org"));
		assertTrue(screen().contains("Keynote speaker."));
		assertFalse(editButton().isShown());
	}

	@Test
	public void addingToContactsWithOnlyTheWritePermissionAsksToReadThemToo() {
		start();
		open("12");
		tap("Ann Lee");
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
		waitFor(() -> ((EditText) current().getView().findViewById(R.id.jobTitleEditText)).getText().toString().equals("CEO"));
		((EditText) current().getView().findViewById(R.id.jobTitleEditText)).setText("Chair");
		activity.findViewById(R.id.topRightButton).performClick();
		waitFor(() -> alert().equals("This profile has been successfully updated"));
		idle();
		assertTrue(screen().contains("Ann Lee\nAcme | Chair\n"));
	}
}
