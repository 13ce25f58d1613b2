/*
 * Uploads a video through the upload section. A file is written to the public Movies folder, with
 * its metadata and a frame registered in Robolectric's media retriever, then handed to the upload
 * fragment, and the done button posts it. The tests check the new video in the videos list and in
 * its section. They also check the alerts for a missing title or video, and a retry after the
 * server was down.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.titleboxingspecific.UploadFragment;
import com.dorvidex.titleboxingspecific.VideosFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

@Config(qualifiers = "h1000dp")
public class UploadTest extends AppTest {

	@Test
	public void aRecordedVideoWithItsFormIsAddedToTheVideos() throws Exception {
		start();
		record((UploadFragment) open("14"));
		((EditText) activity.findViewById(R.id.titleEditText)).setText("Footwork");
		((Spinner) activity.findViewById(R.id.sectionSpinner)).setSelection(1);
		// The spinner was set to position 1 above, and the later Panels tap finds the video there,
		// so that position is expected to be the Panels section.
		activity.findViewById(R.id.topRightButton).performClick();
		waitFor(() -> current() instanceof VideosFragment);
		assertEquals("The video has been successfully added.", alert());
		assertTrue(screen().contains("Footwork"));
		tap("Panels");
		assertTrue(screen().contains("Footwork"));
	}

	@Test
	public void theTitleAndTheVideoAreRequired() {
		start();
		open("14");
		activity.findViewById(R.id.topRightButton).performClick();
		// The title is checked before the video, so with neither given only the title alert shows.
		assertEquals("You must enter a title.", alert());
		((EditText) activity.findViewById(R.id.titleEditText)).setText("Footwork");
		activity.findViewById(R.id.topRightButton).performClick();
		assertEquals("You must record a video.", alert());
	}

	@Test
	public void aFailedUploadCanBeSentAgain() throws Exception {
		start();
		record((UploadFragment) open("14"));
		((EditText) activity.findViewById(R.id.titleEditText)).setText("Footwork");
		// Stopping the backend makes the first upload fail. The done button becoming enabled again
		// marks the end of the attempt, with the refreshing view gone.
		BackendServer.stop();
		View done = activity.findViewById(R.id.topRightButton);
		done.performClick();
		waitFor(done::isEnabled);
		assertEquals(View.GONE, activity.findViewById(R.id.refreshingView).getVisibility());
		// The new server listens on a new free port, so the base URL has to be set again before
		// the retry.
		DatabaseConnector.serverURL = BackendServer.start(0);
		done.performClick();
		waitFor(() -> current() instanceof VideosFragment);
		assertTrue(screen().contains("Footwork"));
	}

	/** A movie as the camera writes it, handed over as the activity's video result does. */
	private void record(UploadFragment upload) throws Exception {
		File movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "MP4_20250101_1.mp4");
		movie.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(movie)) {
			out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		}
		// Robolectric answers for this path with these registered values: 320 by 240 pixels, 2000
		// ms long, and a frame at 1,000,000 microseconds, which is one second in.
		ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(movie.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		// Passes the path under the "UploadVideo" request name, as the activity's video result
		// would.
		upload.userMovieResponse("UploadVideo", movie.getPath());
	}
}
