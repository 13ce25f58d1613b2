/*
 * Tests the photo screen opened with "5": one grid per category page, the gallery that a tapped
 * photo starts, the upload form shown when the business allows uploads, and which bundled image
 * ReusedImageView ends up drawing. openGallery builds the gallery activity from the intent the app
 * started, and galleryTitle joins its title with the pager's page count. The upload tests pick a
 * file by feeding a chooser result back through pickPhoto, then press the top-right button through
 * send.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.PhotoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import backend.BackendServer;

public class PhotosTest extends AppTest {

	private GridView grid(int page) {
		return page(page).findViewById(R.id.gridView1);
	}

	/** Taps the photo and opens the gallery the app asked for; returns it. */
	private PhotoGalleryFragment openGallery(int page, int photo) {
		grid(page).getChildAt(photo).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric only records the started intent, so the gallery activity is built and set up
		// from it by hand.
		return Robolectric.buildActivity(PhotoGalleryFragment.class, intent).setup().get();
	}

	private static String galleryTitle(PhotoGalleryFragment gallery) {
		// Gives, for example, "Crowd of 3": the shown title, then the number of pages in the
		// pager.
		return ((TextView) gallery.findViewById(R.id.photoTitleTextView)).getText() + " of " + ((ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount();
	}

	@Test
	public void tappedPhotoOpensInTheGalleryOfItsCategoryAndNoUploadUnlessAllowed() {
		start();
		open("5");
		// Uploads are off in the unedited data, so the Upload button is not visible.
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.topLeftButton).getVisibility());
		// The first page's grid has three photos. The second photo (index 1) of each page opens a
		// gallery of that page only: three pages for page 0 and two for page 1.
		assertEquals(3, grid(0).getChildCount());
		assertEquals("Crowd of 3", galleryTitle(openGallery(0, 1)));
		assertEquals("Crowd of 2", galleryTitle(openGallery(1, 1)));
	}

	private void send() {
		activity.findViewById(R.id.topRightButton).performClick();
		idle();
	}

	private void pickPhoto() throws Exception {
		// Copies a bundled asset to a temporary file, so the picked Uri points at a real file.
		File file = File.createTempFile("pick", ".png");
		Files.copy(Paths.get("src/main/assets/photo2.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		current().getView().findViewById(R.id.chooseExistingButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Answers the chooser the app started with RESULT_OK and the file Uri, as a picker would.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	private void openUploadForm() throws Exception {
		// Sets allowPhotoUpload on the first business in the cached data, which turns the top-left
		// button into Upload.
		startCached(data -> data.getAsJsonArray("business").get(0).getAsJsonObject().addProperty("allowPhotoUpload", "yes"));
		open("5");
		assertEquals("Upload", ((TextView) activity.findViewById(R.id.topLeftButton)).getText().toString());
		activity.findViewById(R.id.topLeftButton).performClick();
		idle();
		assertTrue(current() instanceof PhotoUpload);
	}

	@Test
	public void uploadNeedsATitleAndAPhotoThenListsTheNewPhoto() throws Exception {
		openUploadForm();
		pickPhoto();
		send();
		// A picked photo alone is refused until a title is entered.
		assertEquals("You must enter in a title.", alert());

		((EditText) current().getView().findViewById(R.id.titleEditText)).setText("Backstage");
		send();
		waitFor(() -> alert().equals("You have successfully uploaded a photo!"));
		assertTrue(current() instanceof ScrollingCategoryFragment);
		// The upload appends the new photo to the business's photoItems, so the last entry is the
		// one just sent.
		PhotoItem last = activity.business.photoItems.get(activity.business.photoItems.size() - 1);
		assertEquals("Backstage", last.title);
		assertTrue(last.imageName.endsWith(".png"));
		// The grid now shows four photos where it had three.
		assertEquals(4, grid(0).getChildCount());
	}

	@Test
	public void aPickedPhotoWithoutAFileIsNotTaken() throws Exception {
		openUploadForm();
		Uri picked = Uri.parse("content://media.example/photos/1");
		// The provider knows the photo by name only, with no file path column.
		MatrixCursor rows = new MatrixCursor(new String[]{"_display_name"});
		// The content resolver returns this cursor for the picked Uri. It answers column lookups
		// from the one-column MatrixCursor, and moveToFirst on that empty cursor returns false.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			public int getColumnIndex(String column) { return rows.getColumnIndex(column); }
			public int getColumnIndexOrThrow(String column) { return rows.getColumnIndexOrThrow(column); }
			public boolean moveToFirst() { return rows.moveToFirst(); }
			public void close() { rows.close(); }
		});
		current().getView().findViewById(R.id.chooseExistingButton).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		((EditText) current().getView().findViewById(R.id.titleEditText)).setText("Backstage");
		send();
		// The pick that could not be resolved is not kept, so the send fails as if no photo had
		// been chosen.
		assertEquals("You must select a photo to upload.", alert());
	}

	@Test
	public void uploadWithoutAPhotoOrAServerIsRefused() throws Exception {
		openUploadForm();
		((EditText) current().getView().findViewById(R.id.titleEditText)).setText("Backstage");
		send();
		assertEquals("You must select a photo to upload.", alert());

		pickPhoto();
		// With the backend stopped the upload fails, and the form stays open with an error alert.
		BackendServer.stop();
		send();
		waitFor(() -> alert().startsWith("Something went wrong uploading your photo."));
		assertTrue(current() instanceof PhotoUpload);
	}

	@Test
	public void aCloudImageIsAskedForAtItsOwnAddress() {
		// Width 100, height 50 and "fill" add the suffix =w100-h50-c to the unchanged base
		// address.
		assertEquals("https://images.example.com/p1=w100-h50-c", UniversalMethods.setupImageURL("https://images.example.com/p1", 100, 50, "fill"));
	}

	/** Whether the view shows this bundled image. */
	private boolean shows(ImageView view, String asset) {
		// Compares pixels with the asset decoded at 96 by 64, the size the views are added with.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(ReusedImageView.createBitmapFromAsset(activity, asset, 96, 64));
	}

	/**
	 * Native graphics mode gives real bitmaps, so sameAs compares actual pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesBoundBeforeTheirFirstDrawShowTheNameBoundLast() {
		start();
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.fragmentHolder);
		ReusedImageView rebound = new ReusedImageView(activity);
		// Both names are set before the view is first attached; only the later one, photo2.png,
		// may show.
		rebound.setImageWithName("photo1.png");
		rebound.setImageWithName("photo2.png");
		holder.addView(rebound, 96, 64);
		ReusedImageView reattached = new ReusedImageView(activity);
		// This view is attached, bound, detached, attached again and bound again to the same name,
		// and it must still show photo1.png.
		holder.addView(reattached, 96, 64);
		reattached.setImageWithName("photo1.png");
		holder.removeView(reattached);
		holder.addView(reattached, 96, 64);
		reattached.setImageWithName("photo1.png");
		waitFor(() -> shows(rebound, "photo2.png") && shows(reattached, "photo1.png"));
	}
}
