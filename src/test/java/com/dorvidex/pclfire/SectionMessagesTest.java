/*
 * Checks messages that appear once on opening a screen: a customizationMessage added to the cached
 * section with template_id 4, and the tutorials of the screens opened with "21" and "26".
 * Comparing the number of shown dialogs before and after reopening proves no second dialog
 * appeared.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SectionMessagesTest extends AppTest {

	@Test
	public void sectionMessageShowsOnlyTheFirstTime() throws Exception {
		startCached(data -> {
			for (JsonElement e : data.getAsJsonArray("section"))
				if (e.getAsJsonObject().get("template_id").getAsString().equals("4"))
					e.getAsJsonObject().addProperty("customizationMessage", "Read me first");
		});
		open("4");
		assertEquals("Read me first", alert());
		int shown = ShadowDialog.getShownDialogs().size();
		open("3");
		open("4");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void tutorialShowsOncePerTutorial() {
		start();
		open("21");
		assertEquals("Reviews\nWhat visitors say.", alert());
		int shown = ShadowDialog.getShownDialogs().size();
		open("21");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// A different screen's tutorial still shows, once, the first time it opens.
		open("26");
		assertEquals("Settings\nChoose your alerts.", alert());
	}
}
