/*
 * Checks the documents of section 17. A first tap asks for storage permission, a second tap
 * downloads the file to external storage and starts a view intent for it, and a later tap reuses
 * the saved file while the backend is stopped. The second test adds a category-restricted document
 * and a document hidden from the main section to the cached data. It then changes the stored
 * loginID to see which documents are listed. waitForStarted polls the application's queue of
 * started activities and consumes one entry per call.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

public class DocumentsTest extends AppTest {

	@Test
	public void aTappedDocumentAsksForStorageThenIsDownloadedAndOpened() throws Exception {
		start();
		open("17");
		// The first tap only raises the permission request; the download starts on the tap after
		// the grant.
		tap("Floor plan");
		grantAskedStoragePermission();
		tap("Floor plan");
		Intent view = waitForStarted();
		File saved = new File(Environment.getExternalStorageDirectory(), "plan.pdf");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("application/pdf", view.getType());
		// A non-empty file shows that bytes were written, not just that a file name was chosen.
		assertTrue(Files.readAllBytes(saved.toPath()).length > 0);

		// With the backend stopped, opening the document again can only succeed from the plan.pdf
		// already saved.
		BackendServer.stop();
		tap("Floor plan");
		assertEquals(Uri.fromFile(saved), waitForStarted().getData());
		assertTrue(screen().contains(" MB\n"));
	}

	@Test
	public void aRestrictedDocumentShowsOnlyToAPersonOfItsCategory() throws Exception {
		startCached(data -> {
			JsonObject restricted = new JsonObject();
			restricted.addProperty("id", "d3");
			restricted.addProperty("title", "Contract");
			restricted.addProperty("file", "plan.pdf");
			// Restricted to people of category c112; the assertions below expect pp1 to see it and
			// pp3 not to.
			restricted.addProperty("isRestricted", "yes");
			JsonArray categories = new JsonArray();
			categories.add("c112");
			restricted.add("peopleCategoryRestriction", categories);
			JsonObject hidden = new JsonObject();
			hidden.addProperty("id", "d4");
			hidden.addProperty("title", "Hidden");
			hidden.addProperty("file", "plan.pdf");
			hidden.addProperty("hideFromMainSection", "yes");
			data.getAsJsonArray("document").add(restricted);
			data.getAsJsonArray("document").add(hidden);
			for (int i = 0; i < data.getAsJsonArray("section").size(); i++) {
				JsonObject section = data.getAsJsonArray("section").get(i).getAsJsonObject();
				if (section.get("id").getAsString().equals("117")) {
					// Links both new documents into the first category of section 117, next to the
					// documents already listed there.
					JsonArray links = section.getAsJsonArray("category").get(0).getAsJsonObject().getAsJsonArray("objectLink");
					links.add("d3");
					links.add("d4");
				}
			}
		});
		open("17");
		// With no login, the listing from Floor plan to the end must be exactly the two existing
		// documents, so neither new document appears.
		assertEquals("Floor plan\n\nSchedule\n\n", screen().substring(screen().indexOf("Floor plan")));
		UniversalMethods.storeStringForKey(activity, "pp3", "loginID");
		open("17");
		assertFalse(screen().contains("Contract"));
		UniversalMethods.storeStringForKey(activity, "pp1", "loginID");
		open("17");
		assertTrue(screen().contains("Contract"));
		assertFalse(screen().contains("Hidden"));
	}

	private Intent waitForStarted() {
		// peekNextStartedActivity leaves the intent queued, so polling does not consume it;
		// getNextStartedActivity then removes it, so the next call waits for a newer start.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
