/*
 * Checks the services screen opened with "8". A document row first asks for storage permission,
 * then downloads its file to external storage and opens it with ACTION_VIEW. Other rows open a
 * link in the browser or a photo gallery. The downloaded file must match the bundled plan.pdf byte
 * for byte.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ServicesTest extends AppTest {

	@Test
	public void serviceDocumentAsksForStorageThenIsDownloadedAndOpened() throws Exception {
		start();
		open("8");
		tap("Floor plan");
		// The first tap only asks for storage permission; after granting, a second tap starts the
		// download.
		grantAskedStoragePermission();
		tap("Floor plan");
		// The viewer intent appears only after the download, so the test waits for it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		File file = new File(Environment.getExternalStorageDirectory(), "plan.pdf");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(file.getPath(), intent.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/plan.pdf")), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void serviceLinksOpenTheBrowserAndPhotosTheirGallery() {
		start();
		open("8");
		ListView list = current().getView().findViewById(R.id.servicesListView);
		list.setSelection(1);
		idle();
		// Scrolls so the link row is the last child laid out, then clicks the button found in it
		// by the id 100 * 10000.
		list.getChildAt(list.getChildCount() - 1).findViewById(100 * 10000).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://example.org/wifi", intent.getAction() + " " + intent.getDataString());

		list.setSelection(0);
		idle();
		tap("Photos");
		assertEquals("Photos", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
		// The gallery's first page shows two photos.
		assertEquals(2, ((GridView) page(0).findViewById(R.id.gridView1)).getChildCount());
	}
}
