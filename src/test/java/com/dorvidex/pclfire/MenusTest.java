/*
 * Checks menu sections. Section 18 has category tabs, and a search field appears only when section
 * 118 has the GlobalBeerMenu customization. The tests cover item detail with photos, like and
 * dislike buttons, sharing a gallery picture, and the likes/dislikes screen of section 25. Like
 * status is read back from the server's getBusiness reply. Helpers find rows by title among a
 * list's child views, which exist only for rows laid out on screen.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A 1000dp-high screen so each list lays out all the rows the tests look for as child views.
 */
@Config(qualifiers = "h1000dp")
public class MenusTest extends AppTest {

	/**
	 * Sets a fixed ANDROID_ID before each test, so Settings.Secure returns the same id in every
	 * test.
	 */
	@Before
	public void deviceWithAnId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
	}

	@Test
	public void searchLikeAndDetailOfAMenuItem() throws Exception {
		startGlobalMenu();
		search("ale");
		// shown() drops empty lines, so the expected text is the row and its details line by line
		// from Pale Ale on.
		assertEquals("Pale Ale\nPint $6\nPitcher $18\nHoppy.\nFind this at: \nNorth Hall\n", shown(page(0), "Pale Ale"));
		row("Pale Ale").findViewById(R.id.dislikeButton).performClick();
		// The dislike's stored status on the server is polled until it changes.
		waitFor(() -> serverStatus("m1").equals("dislike"));
		tap("Pale Ale");
		assertTrue(current() instanceof MenuItemDetailFragment);
		assertTrue(screen().contains("Pale Ale\nPint $6\nPitcher $18\nHoppy."));
		ViewPager photos = current().getView().findViewById(R.id.photoSlider);
		// Two photos give two pages in the slider and two dots in the page control.
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) current().getView().findViewById(R.id.pageControlHolder)).getChildCount());
	}

	/**
	 * Native graphics mode, so the decoded picture has real pixels to compare.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareOfAGalleryItemSendsThePictureShown() {
		start();
		shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		open("18");
		row("Pale Ale").performClick();
		idle();
		current().getView().findViewById(R.id.shareLayout).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The share opens a chooser whose wrapped intent carries the picture's URI in
		// EXTRA_STREAM.
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap picture = BitmapFactory.decodeFile(shared.getPath());
		// menu.png, the gallery's first picture, is brown; menu2.png is a lighter grey-brown.
		assertEquals(0xff6d4c41, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
	}

	@Test
	public void searchFindsItemsByTheirLocationAndClearShowsAll() throws Exception {
		startGlobalMenu();
		search("north hall");
		// "north hall" matches items by their location, and five items are listed.
		assertEquals(5, ((ListView) page(0).findViewById(R.id.menuListView)).getAdapter().getCount());
		current().getView().findViewById(R.id.clearButton).performClick();
		idle();
		assertEquals("", ((EditText) current().getView().findViewById(R.id.searchEditText)).getText().toString());
		// Clearing also hides the clear button, which keeps its space as INVISIBLE.
		assertEquals(View.INVISIBLE, current().getView().findViewById(R.id.clearButton).getVisibility());
	}

	@Test
	public void tabsFilterByCategoryAndAnItemWithoutPictureHasNoDetail() {
		start();
		open("18");
		// Without the GlobalBeerMenu customization, section 18 has no search field.
		assertNull(current().getView().findViewById(R.id.searchEditText));
		((ViewPager) current().getView().findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		// Page 2 is the third tab; an item with one price shows it after its title, as in "Fries -
		// $4", while one with several lists each size, as in "Small $5" and "Large $8".
		assertEquals("Fries - $4\nSalted.\nSalad\nSmall $5\nLarge $8\nGreen.\n", shown(page(2), "Fries"));
		assertTrue(text(page(1)).contains("On tap\nPale Ale"));
		row("Salad").performClick();
		idle();
		// The tap on Salad leaves the menu current, as a ScrollingCategoryFragment, since the next
		// row lookup still finds its pager; Fries instead opens its detail.
		assertTrue(current() instanceof ScrollingCategoryFragment);
		row("Fries - $4").performClick();
		idle();
		assertTrue(current() instanceof MenuItemDetailFragment);
	}

	@Test
	public void tappingTheChosenLikeAgainClearsIt() throws Exception {
		start();
		open("18");
		row("Stout - $7").findViewById(R.id.likeButton).performClick();
		// Stout starts out liked; tapping like again clears its stored status to an empty string.
		waitFor(() -> serverStatus("m2").isEmpty());
	}

	@Test
	public void aDislikedItemMovesToTheDislikes() {
		start();
		open("25");
		// The likes list starts with three items, each titled as in the menu.
		assertEquals("Pale Ale|Stout - $7|Fries - $4|", likesTitles());
		likesRow("Stout - $7").findViewById(R.id.dislikeButton).performClick();
		idle();
		// The disliked Stout leaves the likes at once, before the server's status is checked.
		assertEquals("Pale Ale|Fries - $4|", likesTitles());
		tap("Dislikes");
		assertEquals("Stout - $7|Lager - $5|Salad|", likesTitles());
		// The server's status is polled last, after the lists have been checked.
		waitFor(() -> "dislike".equals(serverStatus("m2")));
	}

	@Test
	public void tappingTheChosenDislikeAgainLeavesBothLists() {
		start();
		open("25");
		tap("Dislikes");
		likesRow("Salad").findViewById(R.id.dislikeButton).performClick();
		idle();
		// Tapping dislike on a disliked item clears it: Salad leaves the dislikes and does not
		// join the likes.
		assertEquals("Lager - $5|", likesTitles());
		tap("Likes");
		assertEquals("Pale Ale|Stout - $7|Fries - $4|", likesTitles());
	}

	/**
	 * Adds a GlobalBeerMenu customization to section 118 in the cached data, then opens section
	 * 18.
	 */
	private void startGlobalMenu() throws Exception {
		startCached(data -> {
			for (JsonElement section : data.getAsJsonArray("section"))
				if (section.getAsJsonObject().get("id").getAsString().equals("118")) {
					JsonObject global = new JsonObject();
					global.addProperty("customization", "GlobalBeerMenu");
					section.getAsJsonObject().getAsJsonArray("sectionCustomizations").add(global);
				}
		});
		open("18");
	}

	private void search(String text) {
		((EditText) current().getView().findViewById(R.id.searchEditText)).setText(text);
		idle();
	}

	/** The row of the shown menu tab whose title reads so. */
	private View row(String title) {
		// Looks only in the tab the pager shows and only among its laid-out children; a missing
		// title fails with an AssertionError that names it.
		ViewPager pager = current().getView().findViewById(R.id.pager);
		ViewGroup list = page(pager.getCurrentItem()).findViewById(R.id.menuListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.menuTitleTextView)).getText().toString().equals(title))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	/** The titles the likes/dislikes screen lists. */
	private String likesTitles() {
		// Each title is followed by '|', as in "Pale Ale|Fries - $4|", so an empty list gives an
		// empty string.
		StringBuilder out = new StringBuilder();
		ViewGroup list = current().getView().findViewById(R.id.likesDislikesListView);
		for (int i = 0; i < list.getChildCount(); i++)
			out.append(((TextView) list.getChildAt(i).findViewById(R.id.menuTitleTextView)).getText()).append('|');
		return out.toString();
	}

	private View likesRow(String title) {
		ViewGroup list = current().getView().findViewById(R.id.likesDislikesListView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.menuTitleTextView)).getText().toString().equals(title))
				return list.getChildAt(i);
		throw new AssertionError("no row " + title);
	}

	/** The page's text from its first item on, without empty lines. */
	private static String shown(View page, String first) {
		// Collapses each run of newlines into one, so "A\n\nB" becomes "A\nB"; the first item must
		// be present, since indexOf would give -1 and substring(-1) throws.
		String text = text(page).replaceAll("\n+", "\n");
		return text.substring(text.indexOf(first));
	}

	private static String serverStatus(String menuItemId) {
		try {
				// Reads the business from the server's getBusiness call; checked exceptions are
				// wrapped so the method can be used inside waitFor lambdas.
				for (JsonElement item : server("getBusiness", "").getAsJsonArray("menuItem"))
				if (item.getAsJsonObject().get("id").getAsString().equals(menuItemId))
					return item.getAsJsonObject().getAsJsonObject("menuItemLikeDislike").get("status").getAsString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Reached when no menu item has the id.
		return null;
	}
}
